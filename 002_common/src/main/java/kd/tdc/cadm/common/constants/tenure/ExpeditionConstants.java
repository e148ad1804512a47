/*
 * Holds string keys for the expedition code. The keys name fields, operations, page controls and
 * close callbacks. Most values are lowercase, some are camelCase, and some are built from other
 * keys joined by a dot, an underscore or a prefix.
 */
package kd.tdc.cadm.common.constants.tenure;

/**
 * Interface fields are implicitly public static final, and these compile-time constants are copied
 * into the classes that read them, so a changed value only takes effect once those classes are
 * recompiled.
 */
public interface ExpeditionConstants {

    /**
     * COOP_STATUS is also the tail of EXPED_COOP_STATUS, "expedcoop.coopstatus", and EXPED_COOP
     * supplies its head, so changing either one alone leaves the dotted path out of step.
     */
    String COOP_STATUS = "coopstatus";

    /**
     * FIELD_PLAN_NAME is this value with "_name" appended, giving "expedplan_name".
     */
    String FIELD_PLAN = "expedplan";

    /**
     * 催办状态
     */
    String EXPED_STATUS = "expedstatus";

    /**
     * 催办协作比例
     */
    String EXPED_COOP_RATIO = "expedcoopratio";

    /**
     * 催办单据
     */
     String EXPED_BILL = "expedbill";

    /**
     * 催办时间
     */
    String URGE_TIME = "urgetime";

    /**
     * 催办项分组
     */
    String ITEM_GROUP = "itemgroup";

    /**
     *采取措施
     */
    String EXPED_WAY = "expedway";

    /**
     *协办时限
     */
    String EXPED_SLA = "cooptaketime";

    /**
     * 协作任务
     */
    String EXAM_ITEM = "examitem";

    /**
     * 协办人
     */
    String COOP_HANDLER = "coophandler";

    /**
     *协办结果
     */
    String COOP_RESULT = "coopresult";

    /**
     * 剩余天数
     */
    String REMAINING_DAYS = "remainingdays";

    /**
     * 终结人
     */
    String TERMINATOR = "terminator";

    /**
     * 终结时间
     */
    String TERMINATE_DATE = "terminatedate";

    /**
     * 终结原因
     */
    String TERMINATE_REASON = "terminatereason";

    /**
     * 处理人
     */
    String HANDLER = "handler";

    /**
     * 处理时间
     */
    String HANDLER_TIME = "handlertime";

    /**
     * 催办结果
     */
    String EXPED_RESULT = "expedresult";

    /**
     * 催办备注
     */
    String EXPED_COMMENT = "expedcomment";

    /**
     * 附件
     */
    String ATTACHMENT = "attachment";


    /**
     * 催办协作
     */
    String EXPED_COOP = "expedcoop";

    /**
     * 协作备注
     */
    String COOP_COMMENT = "coopcomment";

    /**
     * 操作列
     */
    String OPERATION_COLUM_NAP = "operationcolumnap";

    /**
     * 无用户催办
     */
    String DONOTHING_URGE = "donothing_urge";

    String COOP_TYPE = "coop_type";

    String ADJUST_EXAM_PLAN = "adjustexamplan";

    String SHOW_EXAM_HISTORY = "showexamhistory";

    /**
     * 启动考察协作
     */
    String START_COOP = "start_coop";

    /**
     * DONOTHING_START_COOP is START_COOP's value behind the "donothing_" prefix, the same pairing
     * as DONOTHING_URGE with URGE.
     */
    String DONOTHING_START_COOP = "donothing_start_coop";

    /**
     * 重启考察协作
     */
    String RESTART_COOP = "restart_coop";

    /**
     * Follows the same prefix pairing with RESTART_COOP, giving "donothing_restart_coop".
     */
    String DONOTHING_RESTART_COOP = "donothing_restart_coop";

    /**
     * 调整任职人员操作
     */
    String ADJUST_PERSON = "adjust_person";

    /**
     * 催办协作实体主表ID
     */
    String EXPED_COOP_ID = "expedcoop.id";

    /**
     * 催办协作实体主表状态（协作状态）
     */
    String EXPED_COOP_STATUS = "expedcoop.coopstatus";

    /**
     * 催办协办人
     */
    String EXPED_COOPHANDLER = "expedcoop.coophandler";

    /**
     * 考察对象名称
     */
    String EXPED_COOP_INTERVIEWEE = "expedcoop.interviewee";

    /**
     * 列表要传递的是否重新发起协作参数
     */
    String IS_RESTART_EXAM_COOP = "isRestartExamCoop";

    /**
     * Unlike IS_RESTART_EXAM_COOP, this key is all lowercase, and String.equals compares case, so
     * callers must use the exact spelling.
     */
    String EXPED_BILL_ID = "expedbillid";

    /**
     * The two close-callback keys differ in case ("CallBack" against "Callback"), so each matches
     * only its own exact value.
     */
    String EXPED_ADJUST_PERSON_CLOSE_CALLBACK = "expedAdjustPersonCloseCallBack";

    String EXPED_HIS_CLOSE_CALLBACK = "expedHisCloseCallback";

    /**
     * 考察详情挂件
     */
    String EXAM_DETAILS_FLEX = "examdetailsflex";

    /**
     * 考察详情标签页容器
     */
    String EXAM_DETAILS_TAB_AP_KEY = "examdetailstabap";

    /**
     * The trailing hyphen makes this a prefix that forms a full key only with text appended; for
     * example, appending 1 gives "examdetailstabpageap-1".
     */
    String TAB_PAGE_AP_PRE_KEY = "examdetailstabpageap-";

    /**
     * 结果统计
     */
    String RESULT_STATISTICS = "resultstatistics";

    /**
     * 时间跨度
     */
    String TIME_USED = "timeused";

    /**
     * 确认并开始协作
     */
    String SAVE_START_EXAM = "save_startexam";

    /**
     * 催办
     */
    String URGE = "urge";

    /**
     * 考察对象
     */
    String FIELD_INTERVIEWEE = "interviewee";

    /**
     * This is OPERATION_COLUM_NAP's value with a "list" prefix, so the two keys never compare
     * equal.
     */
    String LIST_OPERATION_COLUM_NAP = "listoperationcolumnap";

    String  FIELD_PLAN_NAME= "expedplan_name";
}
