/*
 * Holds the string keys for the issuing task as compile-time constants of an interface, so every
 * user reads the same literal. Java inlines constant strings into their use sites, so a changed
 * value reaches only the classes that are recompiled.
 */
package kd.tdc.cadm.common.constants.issue;

/**
 * 任免发文任务常量集合
 */
public interface IssueConstants {

    public static final String FIELD_NOMINATE_BILL = "nominatebill";
    public static final String FIELD_MATCH_ACTV = "matchactv";
    public static final String FIELD_ISSUE_STATUS = "issuestatus";
    public static final String FIELD_BILL_STATUS = "billstatus";
    public static final String FIELD_AUDIT_STATUS = "auditstatus";

    public static final String FIELD_ISSUETYPE = "issuetype";
    public static final String FIELD_ISSUERESULT = "issueresult";
    /**
     * Holds the same value as ISSUE_TIME below, since both resolve to "issuetime"; changing one
     * without the other makes lookups through the two names disagree.
     */
    public static final String FIELD_ISSUE_TIME = "issuetime";
    public static final String FIELD_SUB_HANDLER = "subhandler";
    public static final String FIELD_ISSUE_HANDLER = "issuehandler";
    public static final String FIELD_BILLNO = "billno";
    public static final String FIELD_APPNOTICEDOC = "appnoticedoc";
    public static final String FIELD_SUBMIT_DATE = "submitdate";
    public static final String OP_REFRESH = "refresh";

    public static final String BATCH_SUBMIT = "batchsubmit";
    public static final String FIELD_ISSUE_OPTIONS = "issueoptions";
    public static final String BTN_PREVIEW_FILE = "previewfile";
    public static final String BTN_DOWNLOAD_FILE = "downloadfile";


    public static final String BATCH_ISSUE_PARAMS = "batchIssueParams";
    public static final String ISSUE_TIME = "issuetime";
    /**
     * 发文批次
     */
    public static final String ISSUE_BATCH_NUM = "issuebatchnum";




}
