/*
 * Declares control keys, field names, callback names and button keys for the examine bill form.
 * The prefixes rateap-, labelAp- and examdetailstabpageap- end in a hyphen, and a suffix appended
 * to each builds a rating card, title or tab page key. LabelAp- keeps its upper-case A, so keys
 * built from it must keep that case. RATE_AP_LOCK and RATE_AP_VIEW_LOCK are comma-separated lists,
 * and the second is the last three entries of the first: view, submit and audit. Most callback
 * names end in CallBack, but examHisCloseCallback uses a lower-case b, so each must be matched
 * exactly.
 */
package kd.tdc.cadm.common.constants;

/**
 * The examinecoop. values (id, coopstatus, coophandler, interviewee) are property paths into the
 * cooperation record, whose own keys coopstatus, coophandler and interviewee sit in
 * ExamCoopConstants. TAB_PAGE_AP, TAB_PAGE_AP1, SCORE, REMAINING_DAYS, FIELD_INTERVIEWEE and
 * ITEM_GROUP share names and values with ExamCoopConstants. EXAM_PLAN_ENTRY does the same with
 * ExamPlanConstants. A class implementing two of these interfaces must qualify those names. Paired
 * button keys such as start_coop and donothing_start_coop differ only by the donothing_ prefix.
 */
public interface ExamineConstants {

    /**
     *   前端控件key
     */
    /** 考察状态 */
    String FIELD_EXAMINE_STATUS = "examinestatus";
    /** 提名单 */
    String FIELD_NOMINATE_BILL = "nominatebill";
    /** 个人信息卡片 */
    String PERSON_CARD_FLEX = "personcardflex";
    /** 选项卡 */
    String HEAD_BILL_INFO = "headbillinfo";
    /** 基本信息Ap */
    String TAB_PAGE_AP = "tabpageap";
    /** 附件Ap */
    String TAB_PAGE_AP1 = "tabpageap1";
    /** 考察时间 */
    String FIELD_EXAMINE_TIME = "examinetime";
    /** 考察结论 */
    String EXAMINE_RESULT = "examineresult";
    /** 备注说明 */
    String EXAM_COMMENT = "examcomment";
    /** 处理流程环节 */
    String FIELD_MATCH_ACTV = "matchactv";
    /** 处理人 */
    String FIELD_HANDLER = "handler";
    /** 助理经办 */
    String FIELD_SUB_HANDLER = "subhandler";
    /** 考察项目表 */
    String FIELD_EXAM_PLAN = "examplan";
    /** 考察详情容器 */
    String EXAM_DETAILS_FLEX = "examdetailsflex";
    /** 评分 */
    String SCORE = "score";
    /** 考察详情评分卡Key前缀*/
    String RATE_AP_PRE_KEY = "rateap-";
    /** 考察详情标题Key前缀*/
    String LABEL_AP_PRE_KEY = "labelAp-";
    /** 考察详情选项卡Key值*/
    String EXAM_DETAILS_TAB_AP_KEY = "examdetailstabap";
    /** 考察详情选项卡分组Key前缀*/
    String TAB_PAGE_AP_PRE_KEY = "examdetailstabpageap-";
    /** 描述 */
    String DESCRIPTION = "description";
    /** 锁定按钮集合*/
    String RATE_AP_LOCK =  "new,edit,view,submit,audit";
    /** 锁定按钮集合*/
    String RATE_AP_VIEW_LOCK =  "view,submit,audit";
    /** 考察现状容器 */
    String EXAM_COOP_RATIO = "examcoopratio";
    /** 考察计划分录 */
    String EXAM_PLAN_ENTRY = "examplanentry";
    /** 面板容器 */
    String FLEX_PANEL_AP2 = "flexpanelap2";
    /** 统计面板 */
    String RESULT_STATISTICS = "resultstatistics";
    /** 考察协作统计 */
    String EXAMINE_COOP = "examinecoop";
    /** 考察协作ID */
    String EXAMINE_COOP_ID = "examinecoop.id";
    /** 考察协作状态 */
    String EXAMINE_COOP_STATUS = "examinecoop.coopstatus";
    /** 考察协作处理人 */
    String EXAMINE_COOPHANDLER = "examinecoop.coophandler";
    /**被考察人 */
    String EXAMINE_COOP_INTERVIEWEE = "examinecoop.interviewee";
    /** 考察协作剩余天数 */
    String REMAINING_DAYS = "remainingdays";
    /** 考察协作已用时间 */
    String TIME_USED = "timeused";
    /** 考察协作结果 */
    String COOP_RESULT_VALUE = "coopresultvalue";
    /** 催办 */
    String URGE = "urge";
    /** 考察计划项目字段 */
    String PLAN_EXAM_ITEM = "planexamitem";
    /** 项目分组字段 */
    String ITEM_GROUP = "itemgroup";
    /** 保存按钮标识 */
    String SAVE_START_EXAM = "save_startexam";
    /** 空操作按钮 */
    String DONOTHING_START_EXAM = "donothing_startexam";
    /** 列表操作列 */
    String OPERATION_COLUM_NAP = "operationcolumnap";
    /** 考察协作催办 */
    String DONOTHING_URGE = "donothing_urge";
    /** 考察协作页签状态字段 */
    String COOP_TYPE = "coop_type";
    /** 调整考察计划按钮 */
    String ADJUST_EXAM_PLAN = "adjustexamplan";
    /** 查看考察历史按钮 */
    String SHOW_EXAM_HISTORY = "showexamhistory";
    /** 协作按钮 */
    String START_COOP = "start_coop";
    /** 空操作协作按钮 */
    String DONOTHING_START_COOP = "donothing_start_coop";
    /** 重启协作按钮 */
    String RESTART_COOP = "restart_coop";
    /** 空操作重启协作按钮 */
    String DONOTHING_RESTART_COOP = "donothing_restart_coop";
    /** 调整人员按钮 */
    String ADJUST_PERSON = "adjust_person";
    /** 开始考察弹框回调 */
    String START_EXAM_CONFIRM_CALLBACK = "startExamConfirmCallBack";
    /** 开始考察按钮容器 */
    String BAR_START_EXAM = "bar_startexam";
    /** 附件面板 */
    String FLEX_PANEL_AP1 = "flexpanelap1";
    /** 无考察协作面板 */
    String EXAM_COOP_IS_EMPTY_FLEX = "examcoopisemptyflex";
    /** 是否重新开始考察协作 */
    String IS_RESTART_EXAM_COOP = "isRestartExamCoop";
    /** 开始考察弹框关闭回调 */
    String START_EXAM_CLOSE_CALL_BACK = "startExamCloseCallBack";
    /** 无数据容器 */
    String NO_DATA_FLEX = "nodataflex";
    /** 未开始考察容器 */
    String NON_START_EXAM_FLEX = "nonstartexamflex";
    /** 提交操作前审核 */
    String BEFORE_SUBMIT = "before_submit";
    /** 附件面板Ap */
    String ATTACHMENT_PANEL_AP = "attachmentpanelap";
    /** 被考察人 */
    String FIELD_INTERVIEWEE = "interviewee";
    /** 考察调整人员回调 */
    String EXAM_ADJUST_PERSON_CLOSE_CALLBACK = "examAdjustPersonCloseCallBack";
    /** 考察调整记录回调 */
    String EXAM_HIS_CLOSE_CALLBACK = "examHisCloseCallback";
}
