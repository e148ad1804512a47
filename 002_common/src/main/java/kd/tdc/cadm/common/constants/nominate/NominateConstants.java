/*
 * Gathers the string keys for the appointment and dismissal bill as interface constants, which
 * Java makes implicitly public, static and final. Plain keys name a single value. Dotted keys such
 * as "org.id" pair a base key with a property after the dot. Several of these literals reappear
 * inside dotted keys of other constant sets, so a renamed value must be renamed there by hand as
 * well.
 */
package kd.tdc.cadm.common.constants.nominate;

/**
 * @description: 任免单常量值
 */
public interface NominateConstants {
    String ORG_ID = "org.id";
    /**
     * PERSON_ID is FIELD_PERSON's value with ".id" appended, so the two must change together.
     */
    String PERSON_ID = "person.id";
    String FIELD_PERSON = "person";
    /**
     * Holds the same literal "billno" as IssueConstants.FIELD_BILLNO; the two constants are
     * independent, so renaming one leaves the other as it was.
     */
    String FIELD_BILLNO = "billno";
    String FIELD_NOMINATESTATUS = "nominatestatus";
    /**
     * "appointstatus" is also embedded in RejectConstants.FIELD_APPOINT_STATUS as
     * "nominatebill.appointstatus".
     */
    String FIELD_APPOINTSTATUS = "appointstatus";
    String FIELD_NOMINATEDATE = "nominatedate";
    String FIELD_NOMINATEPER = "nominateper";
    String FIELD_ACTVPLANHIS = "actvplanhis";
    String FIELD_ACOMPANY = "acompany";
    String FIELD_AADMINORG = "aadminorg";
    /**
     * "aposition" is also embedded in RejectConstants.APPOINT_POSITION_NAME as
     * "nominatebill.aposition.name", so a new value here must be mirrored there; the same holds
     * for "ajob" on the next line and for "astandardposition" further down.
     */
    String FIELD_APOSITION = "aposition";
    String FIELD_AJOB = "ajob";

    String FIELD_APPOINTDATE = "appointdate";
    String FIELD_APPOINTTYPE = "appointtype";
    String FIELD_ISPRIMAPPOINT = "isprimappoint";
    String FIELD_APPLYTYPE = "applytype";
    String TBL_NEW = "tblnew";

    String TBL_QUICK_NEW = "tblquicknew";
    String FIELD_DEPEMP = "depemp";
    String FIELD_EMPLOYEE = "employee";
    String FIELD_CMPEMP = "cmpemp";
    String FIELD_PERRECOMMENDENTRY = "perrecommendentry";
    String FIELD_DEPTRECOMMENDENTRY = "deptrecommendentry";
    String FIELD_BPOSITIONHIS = "bpositionhis";
    String FIELD_BJOBHIS = "bjobhis";
    String FIELD_BADMINORGHIS = "badminorghis";
    String FIELD_BCOMPANYHIS = "bcompanyhis";
    String FIELD_BSTANDARDPOSITIONHIS = "bstandardpositionhis";
    /**
     * NOMINATEPER_ID is FIELD_NOMINATEPER's value with ".id" appended, following the same pattern
     * as ADMIN_ORG_ID for ADMIN_ORG.
     */
    String NOMINATEPER_ID = "nominateper.id";

    String FIELD_REVOKEREASON = "revokereason";
    String FIELD_IS_FROM_BREW_BILL = "isfrombrewbill";
    String FIELD_BREWING_BILL = "brewingbill";
    String FIELD_APPLY_KIND = "applykind";
    String HEAD_FLEX_VIEW = "headflexview";
    String HEAD_FLEX_EDIT = "headflexedit";
    String PERSON_INFO_CARD_EDIT = "personinfocardedit";
    String PERSON_INFO_CARD_VIEW = "personinfocardview";
    //拷贝任免数据的字段
    String FIELD_BILL_NO_COPY = "billnocopy";
    String FIELD_ORG_COPY = "orgcopy";
    String FIELD_CREATOR_COPY = "creatorcopy";
    String FIELD_CREATE_TIME_COPY = "createtimecopy";
    /**
     * "dposition" also appears inside RejectConstants.DISMISS_POSITION_NAME, so the two must stay
     * in step.
     */
    String FIELD_DPOSITION = "dposition";
    String FIELD_DADMINORG = "dadminorg";
    String FIELD_DCOMPANY = "dcompany";

    String COMPANY = "company";

    String ADMIN_ORG = "adminorg";

    String ADMIN_ORG_ID = "adminorg.id";

    /** 任免开始时间 **/
    String FIELD_APPOINT_STARTDATE = "appointstartdate";
    /** 任免结束日期 **/
    String FIELD_APPOINT_ENDDATE = "appointenddate";
    /** 终止免职理由 **/
    String FIELD_TERMINATION_REASON = "terminationidea";
    /** 任职缘由分组 **/
    String FIELD_APPT_REASON_GROUP = "apptreasongroup";
    /** 免去原因分组 **/
    String FIELD_DISMISS_REASON_GROUP = "dismissreasongroup";
    /** 任免缘由 **/
    String FIELD_APPOINT_REASON ="appointreason";
    /** 编制分类 **/
    String FIELD_POSITION_TYPE ="positiontype";
    
    /** 拟任标准岗位 **/
    String FIELD_A_STANDARD_POSITION ="astandardposition";

    /** 推荐来源 **/
    String RECOMMEND_SOURCE ="recommendsource";

    /** 推荐人 **/
    String REFERRER ="mulitreferrer";

    /** 推荐方部门中文逗号隔开 **/
    String RECOMMEND_DEPT ="muiltrecdept";

    /** 免职任期 **/
    String FIELD_DISMISS_TENURE ="dismisstenure";

    /** 任期 **/
    String FIELD_A_TENURE ="atenure";

    /**
    * 拟任职位编码
    */
    String A_WILL_POSITION ="awillposition";

    /**
     * 被免职团队岗位
     */
    String FIELD_DJOB = "djob";

    /**
     * 被免岗位标准职位
     */
    String FIELD_DSTANDARD_POSITION = "dstandardposition";

    String APPOINT_EFFECT_STATUS = "appointeffectstatus";

    String DISMISS_EFFECT_STATUS = "dismisseffectstatus";

    String IS_PRIM_DISMISS = "isprimdismiss";

    String PLAN_NUMBER = "plannumber";

    String PLAN_UNIT = "planunit";

    String PRE_POSITIVE_DATE = "prepositivedate";

    String FIELD_PLAN_END_DATE = "planenddate";

    /**
     * 职位类型
     */
    String FIELD_POSITION_CLASS = "positionclass";

    /**
     * 多选编制分类
     */
    String FIELD_MULTI_POSITION_TYPE = "multipositiontype";

    /**
     * 免职岗位
     */
    String DISMISS_POSITION = "dismissposition";

}
