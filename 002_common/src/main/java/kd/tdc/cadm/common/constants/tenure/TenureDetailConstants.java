/*
 * Holds string keys for the tenure detail code. They cover form identifiers, tab label keys, field
 * names, operation keys and camelCase parameter names.
 */
package kd.tdc.cadm.common.constants.tenure;

/**
 * These are compile-time constants inlined into their readers. Values such as REAL_START_DATE,
 * TENURE_STATUS, PLAN_START_DATE, PLAN_END_DATE, START_DATE, REAL_END_DATE and
 * TENURE_EX_TENURE_DATE equal ProbationConstants values, so keep both sides in step.
 */
public interface TenureDetailConstants {

    /**
     * TENURE and LABEL_TENURE share the value "tenure", so a check against either constant matches
     * the same key.
     */
    String TENURE = "tenure";

    /**
     * 任免审批申请单
     */
    String CADM_TENURE = "cadm_tenure";

    /**
     * 考察期继承表单
     */
    String CADM_PROBATION = "cadm_probation";

    /**
     * 监督信息继承表单
     */
    String CADM_SUPERVISORYINFO = "cadm_supervisoryinfo";

    /**
     * 干部基本信息
     */
    String CADM_PERBASEINFO = "cadm_perbaseinfo";

    /**
     * 人员档案
     */
    String TDCS_PERSONALINFO = "tdcs_personalinfo";

    /**
     * 催办详情继承表单
     */
    String CADM_EXPLORE_INFO = "cadm_expedbill_tenureinfo";

    /**
     * 因私出国境备案表
     */
    String TDCS_OUTREPRECORDLIST = "tdcs_outreprecordlist";

    /**
     * 分录
     */
    String ENTRY_DO = "entryDO";

    /**
     * 任免信息 单据状态
     */
    String TENURE_DO = "tenureDO";

    /**
     * 操作字段
     */
    String OPERATION = "operation";

    /**
     * 标签页
     */
    String LABEL_BASE_INFO = "personalinfo";

    /**
     * The tab label keys from LABEL_BASE_INFO through LABEL_PER_RP_RECORD all hold distinct
     * values, so no two of them compare equal.
     */
    String LABEL_PRO_PERIOD = "properiod";

    String LABEL_PERFORMANCE_BILL = "performancebill";

    String LABEL_TENURE = "tenure";

    String LABEL_SUPV_INFO = "supvinfo";

    /**
     * This value is TDCS_OUTREPRECORDLIST's value without its "tdcs_" prefix.
     */
    String LABEL_OUT_REP_RECORD = "outreprecordlist";

    String LABEL_AVOID_INFO = "avoidinfomation";

    /**
     * 任免标签页
     */
    String LABEL_APPOINT = "appointinfo";

    /**
     * 任职信息
     */
    String LABEL_EMP_POS_REL= "empposorgrel";

    /**
     * 教育标签页
     */
    String LABEL_EDUCATION = "pereduexp";

    /**
     * 成员关系信息
     */
    String LABEL_MEMBER = "memberlabel";

    /**
     * 项目经历
     */
    String LABEL_PROJECT = "empproexp";

    /**
     * 培训记录
     */
    String LABEL_EMP_TRAIN = "emptrainfile";

    /**
     * 绩效评估记录
     */
    String LABEL_PER_RP_RECORD = "perrprecord";

    /**
     * 任职信息字段
     */
    String TENURE_EX_TENURE_DATE = "extenuredate";

    String TENURE_ASSESS_DATE = "assessdate";

    String TENURE_ASSESS_RESULT = "assessresult";

    String TENURE_ASSESS_CONTENT = "assesscontent";

    String TENURE_ATTACHMENT = "tenureattachment";

    /**
     * 操作标识
     */
    String OP_SAVE_MANAGE = "savemanage";

    /**
     * The six operation keys pair save, cancel and update with the suffixes "manage" and "exam".
     */
    String OP_CANCEL_MANAGE = "cancelmanage";

    String OP_UPDATE_MANAGE = "updatemanage";

    String OP_UPDATE_EXAM = "updateexam";

    String OP_CANCEL_EXAM = "cancelexam";

    String OP_SAVE_EXAM = "saveexam";

    String CLOSE_CALL_BACK_SUPERVISORY = "supervisory";

    /**
     * 上级单据考察期字段
     */
    String TENURE_REAL_START_TIME = "tenurerealstarttime";

    /**
     * REAL_START_DATE and PLAN_START_DATE are separate keys from TENURE_REAL_START_TIME and
     * TENURE_PLAN_START_TIME, whose values carry a "tenure" prefix and end in "time".
     */
    String REAL_START_DATE = "realstartdate";

    String TENURE_STATUS = "tenurestatus";

    String TENURE_PLAN_START_TIME = "tenureplanstarttime";

    String PLAN_START_DATE = "planstartdate";

    String PLAN_END_DATE = "planenddate";

    String START_DATE = "startdate";

    /**
     * The keys from PK_ID to APPOINT_ID are camelCase, unlike the lowercase field names above
     * them.
     */
    String PK_ID = "pkId";

    String EMPLOYEE_ID = "employeeId";

    String DEPEMP_ID = "depempId";

    String PERSON_ID = "personId";

    /**
     * ProbationConstants.APPOINT_ID holds "appointid", which differs from this value only in case.
     * String.equals treats the two as different, so the interface a caller imports decides which
     * key it matches.
     */
    String APPOINT_ID = "appointId";

    /**
     * 是否任免离任
     */
    String IS_TENURE_LEAVE = "isTenureLeave";

    /**
     * 实际结束时间
     */
    String REAL_END_DATE = "realenddate";


}
