/*
 * Declares field names for the appointment editor's basic data: education, party, work history,
 * rewards, personal details and positions. Members are implicitly public, static and final. Dotted
 * values such as jobclass.name are property paths. The a-prefixed paths (acompany.name,
 * aposition.name, ajob.name, astandardposition.name) stand beside unprefixed company.name,
 * position.name and job.name entries further down.
 */
package kd.tdc.cadm.common.constants;

/*
* @description: 任免通用基础资料常量类
*
*/
public interface AppointEditorConstants {

    // 毕业院校
    String GRADUATE_SCHOOL = "graduateschool";
    String SCHOOL_RECORD = "schoolrecord";
    String COLLEGE_DEPARTMENT = "collegedepartment";
    String ITEM_NAME = "Item";
    // 学历
    String EDUCATION = "education";
    // 学位
    String DEGREE = "degree";
    // 学历性质
    String EDU_NATURE_ID = "edunature_id";
    // 专业
    String MAJOR = "major";
    // 是否最高学位
    String IS_HIGHEST_DEGREE = "ishighestdegree";
    // 入学年月
    String ADMISSION_DATE = "admissiondate";
    //毕业年月
    String GRADUATION_DATE = "gradutiondate";
    /**
     * Exactly seven space characters, unlike a single space or an empty string. String.trim on it
     * returns an empty string.
     */
    String EMPTY_7 = "       ";
    String GRADUATE_SCHOOL_ID = "graduateschool_id";
    // 政治面貌 党派
    String PARTY_ID = "party_id";
    /**
     * A code held as text, so it must be matched with String.equals. A numeric comparison or ==
     * against a string read at run time will not match it reliably.
     */
    String RANGE_TYPE_YEAR = "40";
    String RANGE_TYPE = "rangetype";
    String CHECK_START_DATE = "check_startdate";
    String SCORE = "score";
    // 奖惩字段
    String LEVEL = "level";
    String FAMILY_MEMBER_SHIP = "familymembship";
    /**
     * Shares its name with AppointCommonConstants.FORM_PLUGIN but holds tdc-tdcs-formplugin
     * instead of tdc-cadm-formplugin. A class implementing both interfaces must qualify which one
     * it means.
     */
    String FORM_PLUGIN = "tdc-tdcs-formplugin"; //表单插件
    String START_DATE = "startdate";
    String HTTP_STR = "http";
    String END_DATE = "enddate";
    /**
     * Has the same value as AppointCommonConstants.COMPANY. Even so, a class implementing both
     * interfaces cannot refer to it by its bare name, because Java treats any inherited field name
     * from two interfaces as ambiguous.
     */
    String COMPANY = "company";
    String POSITION = "position";
    String JOB = "job";
    String STDPOSITION = "stdposition";
    String IS_PRIMARY = "isprimary";
    String REWARD_DATE = "rewarddate";
    String CONTENT = "content";
    String TYPE = "type";
    String NAME = "name";
    String WORK_UNIT = "workunit";
    String GENDER = "gender";
    String HEAD_SCULPTURE = "headsculpture";
    String BIRTHDAY = "birthday";
    String FOLK = "folk";

    String BEGIN_SERVICE_DATE = "beginservicedate";
    String HEALTH_STATUS = "healthstatus";
    String CREDENTIALS_TYPE_ID = "credentialstype_id";
    String NUMBER = "number";
    String IS_HIGH = "ishigh";
    String PROFESSIONAL = "professional";
    String JOB_CLASS_NAME = "jobclass.name";
    String NATIVE_PLACE = "nativeplace";
    String BIRTH_PLACE = "birthplace";
    String PARTY = "party";
    String JOIN_PARTY_DATE = "joinpartydate";
    String POSITION_TYPE = "positiontype";
    String A_COMPANY_NAME = "acompany.name";
    String A_STANDARD_POSITION_NAME = "astandardposition.name";
    String A_POSITION_NAME = "aposition.name";
    String A_JOB_NAME = "ajob.name";
    String A_POSITION_TYPE = "apositiontype";
    String COMPANY_NAME = "company.name";
    String POSITION_NAME = "position.name";
    String JOB_NAME = "job.name";
    String STANDARD_POST_NAME = "standardpost.name";
    String APPOINT_REASON = "appointreason";
    String SECOND_MAJOR = "secondmajor";

}
