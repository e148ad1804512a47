/*
 * Keeps the string keys for a cadre resume as interface constants, which Java makes implicitly
 * public, static and final and inlines into callers, so a changed value reaches only recompiled
 * classes. Near-identical keys stay distinct: "positionname", "position" and "workunitposition"
 * are three separate values, as are "sysupdatetime" and "businessupdatetime". The parent entries
 * carry their own keys with an "s" prefix, such as "sname" and "sbirthday", instead of reusing the
 * person's "birthday" and similar keys. Constant names use two prefixes, FILED_ and FIELD_, and
 * each constant is reached only by its exact name.
 */
package kd.tdc.cadm.common.constants.resume;

/**
 * @description: 干部简历常量接口
 */
public interface CadreResumeConstants {
    
    /**
     * "person" is the same literal as NominateConstants.FIELD_PERSON, but the two constants are
     * independent, so renaming the key in one interface leaves the other unchanged.
     */
    String FILED_PERSON = "person";
    /**
     * "employee" likewise matches NominateConstants.FIELD_EMPLOYEE.
     */
    String FILED_EMPLOYEE = "employee";
    /**
     * "depemp" matches NominateConstants.FIELD_DEPEMP. The company, adminorg and positiontype keys
     * further down also share their values with NominateConstants.COMPANY, ADMIN_ORG and
     * FIELD_POSITION_TYPE.
     */
    String FILED_DEPEMP = "depemp";
    /**
     * Holds the key "headsculpture"; any code that looks the value up by text rather than through
     * this constant must use that exact literal.
     */
    String FILED_HEAD_PICTURE = "headsculpture";

    /** 性别 **/
    String FILED_GENDER = "gender";
    /** 年龄 **/
    String FILED_AGE = "age";
    /** 工作单位 **/
    String FILED_COMPANY = "company";
    /** 行政组织 **/
    String FILED_ADMINORG = "adminorg";

    /** 编制分类 **/
    String FILED_POSITION_TYPE = "positiontype";

    /** 岗位名称 **/
    String FILED_POSITION_NAME = "positionname";

    /** 干部分级 **/
    String FILED_CADRE_CATEGORY = "cadrecategory";

    /** 在岗状态 **/
    String FILED_POSTSTATUS = "poststatus";

    /** 职级等级 **/
    String FILED_JOB_LEVEL = "joblevel";

    /** 职等 **/
    String FILED_JOB_GRADE = "jobgrade";

    /** 用工类型 **/
    String FILED_LABOR_RELTYPE = "laborreltype";

    /** 劳动关系状态 **/
    String FILED_LABOR_RELSTATUS = "laborrelstatus";

    /** 工作年限 **/
    String FILED_SERVICE_LEN = "servicelen";


    /** 入职年限 **/
    String FILED_ENTSERVICE_LEN = "entservicelen";

    /** 岗龄 **/
    String FILED_MANPOST_SERVICELEN = "manpostservicelen";

    /** 民族 **/
    String FILED_FOLK = "folk";

    /** 曾用名 **/
    String FILED_FORMER_NAME = "formername";

    /** 出生日期 **/
    String FILED_BIRTHDAY = "birthday";

    /** 籍贯 **/
    String FILED_NATIVE_PLACE = "nativeplace";

    /** 出生地 **/
    String FILED_BIRTH_PLACE = "birthplace";

    /** 婚姻状况 **/
    String FILED_MARRIAGE_STATUS = "marriagestatus";

    /** 健康状况 **/
    String FILED_HEALTH_STATUS = "healthstatus";

    /** 身份证件号码 **/
    String FILED_ID_NUMBER = "idnumber";

    /** 全日制学历  **/
    String FILED_FT_DEGREE = "ftdegree";

    /** 全日制院系及专业  **/
    String FILED_FTCOLLEGE_DEPTMAJOR = "ftcollegedeptmajor";

    /** 在职学历  **/
    String FILED_INSERVICE_DEGREE = "inservicedegree";

    /** 在职院系及专业  **/
    String FILED_ISCOLLEGE_DEPTMAJOR = "iscollegedeptmajor";

    /** 工作单位 **/
    String FILED_WORK_UNIT = "workunit";

    /** 岗位 **/
    String FIELD_POSITION = "position";

    /** 组织中的岗位 **/
    String FIELD_WORKUNIT_POSITION = "workunitposition";

    /** 政治面貌 **/
    String FIELD_POLITICAL_STATUS="politicalstatus";

    /** 是否为用户 **/
    String FIELD_USER_SAVED="usersaved";

    /** 首次工作时间 **/
    String FIELD_FIRST_WORKTIMEUNIT="firstworktimeunit";
    
    /** 党团信息 **/
    String FIELD_PARTY_INFO = "partyinfo";

    /** 层主类信息 **/
    String FIELD_YCLINFO = "yclinfo";

    /** 民主党派 **/
    String FIELD_DEMOCRATIC_PARTY = "democraticparty";

    /** 职称称号 **/
    String FIELD_DUTY_TITLE = "dutytitle";

    /** 军衔 **/
    String FIELD_MILITARY_RANK = "militaryrank";

    /** 有何专利或成果 **/
    String FIELD_PATENT = "patent";

    /** 参加宗教状况 **/
    String FIELD_RELIGION = "religion";

    /** 掌握语种及能力 **/
    String FIELD_LANG_SKILL = "langskill";

    /** 外出情况 **/
    String FIELD_ABROAD = "abroad";

    /** 奖励 **/
    String FIELD_REWARD = "reward";

    /** 惩罚 **/
    String FIELD_PUNISHMENT = "punishment";

    /** 反动会道门 **/
    String FIELD_REACTIONARY = "reactionary";

    /** 父母-姓名 **/
    String FIELD_SNAME = "sname";
    /** 父母-民族 **/
    String FIELD_SFLOK = "sflok";
    /** 父母-籍贯 **/
    String FIELD_SNATIVEPLACE = "snativeplace";
    /** 父母-出生地 **/
    String FIELD_SBIRTHPLACE = "sbirthplace";
    /** 父母-工作单位及职务 **/
    String FIELD_SWORKUNIT_POSITION = "sworkunitposition";
    /** 父母-政治面貌 **/
    String FIELD_SPOLITICALSTATUS = "spoliticalstatus";
    /** 父母-出生日期 **/
    String FIELD_SBIRTHDAY = "sbirthday";
    /** 父母-参加工作时间 **/
    String FIELD_SJOINWORKTIME = "sjoinworktime";

    /**
     * 职称（编码）
     * */
    String FIELD_SPROFTECH_POSITION = "sproftechposition";
    /**
     * 全脱产毕业学校及院系专业
     * */
    String FIELD_SCOLLEGEDEOTNAJOR = "scollegedeptmajor";

    /**
     * 全脱产学历
     * */
    String FIELD_SEDUCATION = "seducation";

    /**
     * 是否参加过中共代表大会
     * */
    String FIELD_INVOLVING_CONGRESS = "involvingcongress";

    /**
     * 系统更新时间
     */
    String FIELD_SYS_UPDATE_TIME = "sysupdatetime";

    /**
     * 业务更新时间
     */
    String FIELD_BUSINESS_UPDATE_TIME = "businessupdatetime";
    
}
