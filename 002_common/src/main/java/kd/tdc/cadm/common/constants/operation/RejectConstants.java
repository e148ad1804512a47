/*
 * Holds the string keys for the reject flow. Three values are dotted paths that start at
 * "nominatebill", the value of IssueConstants.FIELD_NOMINATE_BILL, and reach into that bill's
 * fields such as aposition and appointstatus.
 */
package kd.tdc.cadm.common.constants.operation;

/**
 * 打回常量值
 */
public interface RejectConstants {
    String REJECT = "reject";
    String REJECT_ALL = "reject_all";

    String REJECT_PART = "reject_part";

    String APPOINT_POSITION_NAME = "nominatebill.aposition.name";
    
    String APPOINT_JOB_NAME = "nominatebill.ajob.name";
    
    String APPOINT_STANDARD_NAME = "nominatebill.astandardposition.name";

    String DISMISS_POSITION_NAME = "nominatebill.dposition.name";

    String FIELD_APPOINT_STATUS = "nominatebill.appointstatus";

    String ACT_STATUS = "actstatus";

    String REJECT_REASON = "textedittitle";
}
