/*
 * Declares field and tab keys for the exam cooperation form. Several values repeat ones in
 * ExamineConstants: tabpageap, tabpageap1, score, remainingdays and interviewee are identical
 * there. Coopstatus, coophandler and interviewee also appear there behind the examinecoop. path
 * prefix.
 */
package kd.tdc.cadm.common.constants;

public interface ExamCoopConstants {

    String TAB_PAGE_AP = "tabpageap";
    String TAB_PAGE_AP1 = "tabpageap1";
    String COOP_STATUS = "coopstatus";
    String RATE_FLEX = "rateflex";
    String COOP_STATUS_LAB = "coopstatuslab";
    String EXAM_PLAN = "examplan";
    String EXAM_RESULT_PLAN = "examresultplan";
    String COOP_RESULT = "coopresult";
    String RESULT = "result";
    String REMAINING_DAYS = "remainingdays";
    String EXAM_SLA = "examsla";
    String EXAM_ITEM = "examitem";
    String SCORE = "score";
    String ITEM_GROUP = "itemgroup";
    String COOP_TAKE_TIME = "cooptaketime";
    /**
     * The urge flag and urge time are separate fields.
     */
    String IS_URGE = "isurge";
    String URGE_TIME = "urgetime";
    String HANDLER = "handler";
    String HANDLE_TIME = "handletime";
    String EXAMINE_BILL_ID = "examinebillid";
    String COOP_HANDLER = "coophandler";
    String COOP_EXAM_WAY = "coopexamway";
    String COOP_COMMENT = "coopcomment";
    String COOPHANDLER_NAME = "coophandler.name";
    String FIELD_INTERVIEWEE = "interviewee";
}
