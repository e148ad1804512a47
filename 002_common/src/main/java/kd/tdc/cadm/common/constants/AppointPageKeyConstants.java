/*
 * Declares the identifiers of the appointment module's forms, bills and pop-up windows. Members
 * are implicitly public, static and final. Constant names vary in whether they repeat the cadm_
 * prefix, as with NOMINATE_BILL versus CADM_DISMISS_BILL. So the value, not the name, is what
 * identifies a form.
 */
package kd.tdc.cadm.common.constants;

public interface AppointPageKeyConstants {

    /**
     * Publicity and appointment release follow the same three-part set: a bill, a base bill and a
     * window.
     */
    String PUBLICITY_BILL = "cadm_publicity";
    String PUBLICITY_BASE_BILL = "cadm_publicitybasebill";
    String PUBLICITY_WINDOW = "cadm_pubwindow";
    String TERMINATION = "cadm_termination";
    /**
     * The value differs from AppointCommonConstants.NOMINATE_BILL, which is the bare field name
     * nominatebill. Qualify the interface whenever both are in scope.
     */
    String NOMINATE_BILL = "cadm_nominatebill";
    String EXAMINE_BILL = "cadm_examinebill";
    String REVIEW_BILL = "cadm_reviewbill";
    String REVIEW_HELP_BILL = "cadm_reviewhelpbill";
    String APPOINT_CONFIG = "cadm_config";
    String PERSON_RESUME = "cadm_personresume";
    String APPOINT_RELEASE = "cadm_appointrelease";
    String APPOINT_RELEASE_BASE = "cadm_releasebasebill";
    String APPOINT_RELEASE_WINDOW = "cadm_releasewindow";
    String CADM_APPOINT_BASE_INFO = "cadm_appointbaseinfo";
    String CADM_HEAD_BILL_INFO = "cadm_headbillinfo";
    /**
     * The only value here with the tdcs_ prefix rather than cadm_, despite its CADM_ name.
     */
    String CADM_APPOINT_RECORD = "tdcs_appointrecord";
    /**
     * Review has a bill, a help bill and this window. Unlike the publicity and release windows,
     * its key does not end in window.
     */
    String REVIEW_WINDOW = "cadm_areview";
    String CADM_MSG_MAINTAIN = "cadm_msgmaintain";
    String CADM_APPOINT_ISSUE = "cadm_appointissue";
    String APPOINT_AUDIT = "cadm_appointaudit";
    String AUDIT_SCHEME = "cadm_auditscheme";
    String CADM_REJECT = "cadm_reject";
    String PUBLICITY_WITHDRAW = "cadm_pubwithdraw";
    String CADM_WITHDRAW = "cadm_withdraw";
    String CADM_EXAM_PLAN = "cadm_examplan";
    String CADM_EXAM_ITEM = "cadm_examitem";
    /**
     * The examine and exped groups run in parallel, each with its own history, adjust-person,
     * dynamic-history and cooperate keys.
     */
    String CADM_EXAMINE_COOPERATE = "cadm_examinecooperate";
    String CADM_EXAMINEHIS = "cadm_examinehis";
    String CADM_EXPEDHIS = "cadm_expedhis";
    String CADM_EXAM_RESULT_PLAN = "cadm_examresultplan";
    String CADM_EXAM_PLAN_ADD_ITEM = "cadm_examplanadditem";
    /**
     * The brew group's keys all begin cadm_brew, so a search on that prefix finds them together.
     */
    String CADM_BREW_BILL = "cadm_brewbill";
    String CADM_BREW_CANDIDATEENTRY = "cadm_brewcandidateentry";
    String CADM_BREWMATCH = "cadm_brewmatch";
    String CADM_UNSUBMIT_BREW = "cadm_unsubmitbrew";
    String CADM_BREW_MATCHDETAIL = "cadm_brewmatchdetail";
    String CADM_POSITIONMATCH = "cadm_positionmatch";
    String CADM_START_EXAM = "cadm_startexam";
    String CADM_INPUT_CONCLUSION = "cadm_inputconclusion";
    String CADM_BREWCANDIDATECOMP = "cadm_brewcandidatecomp";
    String CADM_CANDIDATE_POSITION = "cadm_candidateposition";
    String NOMINATE_DATE = "cadm_nominatedata";
    String CADM_BATCH_ISSUE_DLG = "cadm_batchissuedlg";
    String CADM_DISMISS_BILL = "cadm_dismissbill";
    String CADM_EXAMITEMREMARK = "cadm_examitemremark";
    String CADM_EXAMADJUSTPERSON = "cadm_examadjustperson";
    String CADM_EXAMINEHISDYNAMIC = "cadm_examinehisdynamic";
    String CADM_EXPEDADJUSTPERSON = "cadm_expedadjustperson";
    String CADM_EXPEDHISDYNAMIC = "cadm_expedhisdynamic";
    String CADM_EXPED_COOPERATE = "cadm_expedcooperate";
    String CADM_RESUME = "cadm_resume";
    String CADM_TENURE = "cadm_tenure";
    String CADM_PROBATION = "cadm_probation";
}
