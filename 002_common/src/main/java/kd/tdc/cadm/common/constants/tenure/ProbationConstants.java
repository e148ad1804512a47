/*
 * Holds string keys for the probation code. Most operation keys carry a "donothing_" prefix, and
 * the rest are lowercase date, status and flag field names.
 */
package kd.tdc.cadm.common.constants.tenure;

/**
 * Several values here match other interfaces. URGE and DONOTHING_URGE equal the like-named
 * ExpeditionConstants members, and OPERATION, TENURE_STATUS, the plan, real and start dates and
 * EXTENURE_DATE equal values in TenureDetailConstants. A key matched against one interface
 * therefore matches the other, and editing one side alone splits them.
 */
public interface ProbationConstants {
    /**
     * 申请
     */
    String APPLY = "donothing_apply";

    /**
     * 催办
     */
    String EXPED = "donothing_exped";

    /**
     * 启动考察
     */
    String START_EXPED = "donothing_startexped";

    /**
     * 停止考察
     */
    String STOP_EXPED = "donothing_stopexped";

    /**
     * 完成考察
     */
    String FINISH_EXPED = "donothing_finishexped";

    /**
     * 确认意向完成考察
     */
    String CONFIRM = "donothing_confirm";

    /**
     * Unlike the other operation keys here, this one starts with "save_" rather than "donothing_",
     * as does ExpeditionConstants.SAVE_START_EXAM.
     */
    String SAVE_START_EXPED = "save_startexped";

    String URGE = "urge";

    String OPERATION = "operation";

    /**
     * 无用户催办
     */
    String DONOTHING_URGE = "donothing_urge";

    /**
     * 拟议转正日期
     */
    String PRE_POSITIVE_DATE = "prepositivedate";

    /**
     * 拟设单位
     */
    String PLAN_UNIT = "planunit";

    /**
     * 拟设总人数
     */
    String PLAN_NUMBER = "plannumber";

    /**
     * 拟任命日期
     */
    String APPOINT_DATE = "appointdate";

    /**
     * 考察期计划开始日期
     */
    String PLAN_START_DATE = "planstartdate";

    /**
     * 考察期计划结束时间
     */
    String PLAN_END_DATE = "planenddate";

    /**
     * 延期前计划结束时间
     */
    String DELAY_PRE_DATE = "delaypreposdate";

    /**
     * 实际转正日期
     */
    String REAL_POSITIVE_DATE = "realpositivedate";

    /**
     * 实际开始时间
     */
    String REAL_START_DATE = "realstartdate";

    /**
     * 实际结束时间
     */
    String REAL_END_DATE = "realenddate";

    /**
     * 开始时间
     */
    String START_DATE = "startdate";

    /**
     * 结束时间
     */
    String END_DATE = "enddate";

    /**
     * 延期时间
     */
    String EXTENURE_DATE = "extenuredate";

    /**
     * 转正状态
     */
    String POSITIVE_STATUS = "positivestatus";

    /**
     * 作废日期
     */
    String OPERATION_DATE = "operationdate";

    /**
     * 考察期状态
     */
    String TENURE_STATUS = "tenurestatus";

    /**
     * 试用结束任职状态
     */
    String END_PROBATION = "endprobation";

    /**
     * 是否存在考察期
     */
    String IS_EXIST_PROBATION = "isexistprobation";

    /**
     * 人员类别
     */
    String CADRECAT = "cadrecat";

    /**
     * 该字段若为空，说明此人转正未生成新人员，反之，则是转情
     */
    String IS_PULL = "ispull";

    /**
     * 转情日期
     */
    String PULL_TIME = "pulltime";

    /**
     * 是否存在任免申请单
     */
    String IS_EXIST_APPOINT = "isexistappoint";

    /**
     * 任命单Id
     */
    String APPOINT_ID = "appointid";

    /**
     * 任命单表单标识
     */
    String APPOINT = "appoint";

    /**
     * 查看详情
     */
    String SEE_MORE_DETAILS = "donothing_seemoredetails";

    /**
     * 完成考察列表操作
     */
    String LIST_FINISH_EXPED = "donothing_list_finishexped";

    /**
     * 停止考察列表操作
     */
    String LIST_STOP_EXPED = "donothing_list_stopexped";
}
