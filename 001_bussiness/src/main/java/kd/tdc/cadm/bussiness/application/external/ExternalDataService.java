/*
 * Reads HR person master data (persons, employees, assignments, superiors, job experience,
 * education, political status, credentials, service length) through one HRBaseServiceHelper per
 * entity, and writes appointment and removal change records. Most queries keep only the current
 * version with datastatus "1". Queries that must return one assignment sort by startdate
 * descending and take the first row, so the latest start wins. Rows become maps through toMap, and
 * getRefName and getName read the localized names of base-data references. Batch lookups by person
 * go through queryByPerson, which keeps one row per person, and callers then build a map or
 * CommissionPersonBo for each requested id.
 */
package kd.tdc.cadm.bussiness.application.external;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.common.bo.CommissionPersonBo;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;

/**
 * @Description 人员主数据（人员、员工、任职、学历、政治面貌、证件等）查询及任免变动记录维护
 * <p>
 * Rows handed back as maps follow one shape: a plain field keeps its value under its own name; a
 * base-data field gives its name (or its id when it has no name) under its own name and its id
 * under "field_id". Every map also holds the row's "id".
 */
public class ExternalDataService {
    /**
     * Used only by getEmpPosOrgRel, which hands the call straight to it.
     */
    private static final ExternalService EXTERNAL_SERVICE = new ExternalService();
    /**
     * One shared helper per entity number. getHrpiCommonInfoByFilter builds a new helper for any
     * other entity number it is given.
     */
    private static final HRBaseServiceHelper EMP_POS_ORG_REL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");
    private static final HRBaseServiceHelper DEP_EMP_HELPER = new HRBaseServiceHelper("hrpi_depemp");
    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");
    private static final HRBaseServiceHelper EMP_JOB_REL_HELPER = new HRBaseServiceHelper("hrpi_empjobrel");
    private static final HRBaseServiceHelper EMP_SUP_REL_HELPER = new HRBaseServiceHelper("hrpi_empsuprel");
    private static final HRBaseServiceHelper EMP_ENT_REL_HELPER = new HRBaseServiceHelper("hrpi_empentrel");
    private static final HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");
    private static final HRBaseServiceHelper PER_NONTS_PROP_HELPER = new HRBaseServiceHelper("hrpi_pernontsprop");
    private static final HRBaseServiceHelper PER_EDU_EXP_HELPER = new HRBaseServiceHelper("hrpi_pereduexp");
    private static final HRBaseServiceHelper PER_REGION_HELPER = new HRBaseServiceHelper("hrpi_perregion");
    private static final HRBaseServiceHelper PER_SER_LEN_HELPER = new HRBaseServiceHelper("hrpi_perserlen");
    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("hbpm_positionhr");
    private static final HRBaseServiceHelper STANDARD_POSITION_HELPER = new HRBaseServiceHelper("hbpm_stposition");
    private static final HRBaseServiceHelper JOB_HELPER = new HRBaseServiceHelper("hbjm_jobhr");
    private static final HRBaseServiceHelper APPOINT_REMOVE_REL_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");

    /**
     * Same entity number as EMP_POS_ORG_REL_HELPER; passed to getHrpiCommonInfoByFilter when
     * assignment rows are needed as maps.
     */
    private static final String EMP_POS_ORG_REL = "hrpi_empposorgrel";
    /**
     * Fields of every assignment row map. Through toMap the base-data fields also gain "_id" keys,
     * which is where callers read person_id, position_id, job_id and stdposition_id.
     */
    private static final String EMP_POS_SELECT = "person,employee,depemp,cmpemp,company,adminorg,apositiontype,position,job,"
            + "stdposition,isprimary,postype,businessstatus,startdate,enddate";
    /**
     * getEmpJobRelObj reads every one of these fields with getLong, so the values it returns are
     * numbers, not names.
     */
    private static final String EMP_JOB_REL_SELECT = "person,employee,joblevel,jobgrade,job,company,adminorg,position";
    private static final String CURRENT_VERSION = "iscurrentversion";
    private static final String DATA_STATUS = "datastatus";
    /**
     * Value used in the isprimary, iscurrentversion, datastatus and businessstatus filters.
     */
    private static final String YES = "1";
    /**
     * One weight for each of the first 17 digits. The array length of 17 sets the loop bound in
     * validateIdNumber.
     */
    private static final int[] ID_NUMBER_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11. For example, remainder 0 expects '1' and remainder 2
     * expects 'X'.
     */
    private static final String ID_NUMBER_CHECK_CODES = "10X98765432";

    /**
     * 公民身份证号校验：18位（出生日期及校验位）或15位（出生日期）
     */
    public static boolean validateIdNumber(String idNumber) {
        // The 15-digit form has no check digit. Digits 7 to 12 are yyMMdd, so "19" is prefixed to
        // make the yyyyMMdd string that isDate expects.
        if (idNumber.matches("\\d{15}")) {
            return isDate("19" + idNumber.substring(6, 12));
        }
        // The 18-digit form is 17 digits plus a digit or X, and digits 7 to 14 must be a real
        // date. The parse is non-lenient, so the 30th of February fails.
        if (!idNumber.matches("\\d{17}[\\dXx]") || !isDate(idNumber.substring(6, 14))) {
            return false;
        }
        // charAt(i) - '0' turns each character into its digit before weighting. Index 17, the
        // check character, is left out of the sum.
        int sum = 0;
        for (int i = 0; i < ID_NUMBER_WEIGHTS.length; i++) {
            sum += (idNumber.charAt(i) - '0') * ID_NUMBER_WEIGHTS[i];
        }
        // toUpperCase lets a lowercase x match the 'X' in the check codes.
        return ID_NUMBER_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idNumber.charAt(17));
    }

    /**
     * 人员当前有效的主任职（在职、当前版本、当天在起止日期内），无则为空map
     */
    public static Map<String, Object> queryPrimaryEmpposorgrel(long personId) {
        // One instant is taken so that the startdate and enddate bounds are compared against the
        // same moment.
        Date now = new Date();
        QFilter[] filters = {new QFilter("person", "=", personId), new QFilter("isprimary", "=", YES),
                new QFilter(CURRENT_VERSION, "=", YES), new QFilter(DATA_STATUS, "=", YES),
                new QFilter("businessstatus", "=", YES), new QFilter("startdate", "<=", now),
                new QFilter("enddate", ">=", now)};
        return queryPrimaryEmpPos(filters);
    }

    /**
     * 员工最近开始的主任职（当前版本），不限任职状态和起止日期，无则为空map
     */
    public static Map<String, Object> queryPrimaryEmpposorgrelUnlimited(long employeeId) {
        QFilter[] filters = {new QFilter("employee", "=", employeeId), new QFilter("isprimary", "=", YES),
                new QFilter(CURRENT_VERSION, "=", YES), new QFilter(DATA_STATUS, "=", YES)};
        return queryPrimaryEmpPos(filters);
    }

    /**
     * Shared by both primary-assignment queries. When several rows match, the one with the latest
     * startdate is used.
     */
    private static Map<String, Object> queryPrimaryEmpPos(QFilter[] filters) {
        DynamicObject[] rows = EMP_POS_ORG_REL_HELPER.query(withId(EMP_POS_SELECT), filters, "startdate desc");
        if (rows == null || rows.length == 0) {
            // An empty map rather than null, so callers can read keys without a null check.
            return new HashMap<>(16);
        }
        Map<String, Object> result = toMap(rows[0], EMP_POS_SELECT);
        // Adds keys such as "companyname" and "positionname" with the localized reference name. An
        // empty reference gives a null value.
        for (String field : new String[]{"company", "adminorg", "position", "job", "stdposition"}) {
            result.put(field + "name", getRefName(rows[0], field));
        }
        return result;
    }

    /**
     * 任职的直接上级，key为任职id，值的key为superior.name、superior.number、superior.headsculpture；
     * 无上级的任职不在结果中
     */
    public static Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepEmpId(List<Long> depEmpIds) {
        QFilter[] filters = {new QFilter("depemp", "in", depEmpIds), new QFilter(CURRENT_VERSION, "=", YES),
                new QFilter(DATA_STATUS, "=", YES)};
        DynamicObject[] rows = EMP_SUP_REL_HELPER.query("id,depemp,superior,superior.name,superior.number,superior.headsculpture", filters);
        Map<Long, List<Map<String, Object>>> result = new HashMap<>(16);
        for (DynamicObject row : rows) {
            Map<String, Object> superior = new HashMap<>(4);
            superior.put("superior.name", row.getString("superior.name"));
            superior.put("superior.number", row.getString("superior.number"));
            superior.put("superior.headsculpture", row.getString("superior.headsculpture"));
            // Groups by "depemp.id". An assignment with several superior rows gets all of them, in
            // query order.
            result.computeIfAbsent(row.getLong("depemp.id"), key -> new ArrayList<>()).add(superior);
        }
        return result;
    }

    public static DynamicObject getDepempByPkVal(Long depEmpId) {
        return DEP_EMP_HELPER.queryOne("id,person,employee,cmpemp", depEmpId);
    }

    /**
     * 员工当前版本的任职经历（职级、职等等）
     */
    public static DynamicObject getEmpJobRelByEmployee(long employeeId, String selectProperties) {
        QFilter[] filters = {new QFilter("employee", "=", employeeId), new QFilter(CURRENT_VERSION, "=", YES),
                new QFilter(DATA_STATUS, "=", YES)};
        // withId makes sure id is selected even when the caller's field list leaves it out.
        return EMP_JOB_REL_HELPER.queryOne(withId(selectProperties), filters);
    }

    /**
     * 员工当前版本的任职经历，值均为id（key person为人员id）
     */
    public static List<Map<String, Object>> getEmpJobRelObj(List<Long> employeeIds) {
        QFilter[] filters = {new QFilter("employee", "in", employeeIds), new QFilter(CURRENT_VERSION, "=", YES),
                new QFilter(DATA_STATUS, "=", YES)};
        String selectProperties = withId(EMP_JOB_REL_SELECT);
        DynamicObject[] rows = EMP_JOB_REL_HELPER.queryOriginalArray(selectProperties, filters);
        List<Map<String, Object>> result = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            Map<String, Object> map = new HashMap<>(16);
            // Each selected field, "id" included, is read with getLong. The map therefore holds
            // numbers under the plain field names instead of the name and "_id" pair that toMap
            // produces.
            for (String field : selectProperties.split(",")) {
                map.put(field, row.getLong(field));
            }
            result.add(map);
        }
        return result;
    }

    /**
     * 人员证件（credentialstype_id、number）
     */
    public static List<Map<String, Object>> getPerCre(Long personId) {
        return getHrpiCommonInfoByFilter("person,credentialstype,number", new QFilter("person", "=", personId), "hrpi_percre");
    }

    /**
     * 按条件查询人员主数据实体，返回行map（见类说明）
     */
    public static List<Map<String, Object>> getHrpiCommonInfoByFilter(String selectProperties, QFilter filter, String entityNumber) {
        // Builds a helper for the given entity number on every call. withId adds id to the select
        // list only when the caller did not ask for it.
        DynamicObject[] rows = new HRBaseServiceHelper(entityNumber).query(withId(selectProperties), new QFilter[]{filter});
        List<Map<String, Object>> result = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            // toMap is given the caller's list without the added id, but it puts "id" itself, so
            // every map still carries it.
            result.add(toMap(row, selectProperties));
        }
        return result;
    }

    /**
     * 人员的全部任职（当前版本），按人员id分组
     */
    public static Map<Long, List<Map<String, Object>>> queryEmpposorgrels(List<Long> personIds) {
        // A null flag adds no businessstatus filter, so both active and inactive assignments come
        // back.
        return queryEmpposorgrels(personIds, null);
    }

    /**
     * 人员的任职（当前版本），按人员id分组；flag为"1"时只取在职任职
     */
    public static Map<Long, List<Map<String, Object>>> queryEmpposorgrels(List<Long> personIds, String flag) {
        QFilter filter = new QFilter("person", "in", personIds);
        filter.and(CURRENT_VERSION, "=", YES);
        filter.and(DATA_STATUS, "=", YES);
        if (YES.equals(flag)) {
            filter.and("businessstatus", "=", YES);
        }
        List<Map<String, Object>> rows = getHrpiCommonInfoByFilter(EMP_POS_SELECT, filter, EMP_POS_ORG_REL);
        // Rows without a person reference are dropped first, because Collectors.groupingBy rejects
        // a null key.
        return rows.stream().filter(map -> map.get("person_id") != null)
                .collect(Collectors.groupingBy(map -> (Long) map.get("person_id")));
    }

    /**
     * 最高学历名称：标记为最高学历的取毕业时间最晚的一条，没有标记的取毕业时间最晚的一条；无学历为空串
     */
    public static String getHighestEdu(long personId) {
        // Uses the batch query for a single person. A person with no education rows gives "".
        String education = queryHighestEdu(Collections.singletonList(personId)).get(personId);
        return education == null ? "" : education;
    }

    /**
     * 人员基本信息：birthday、age（周岁，有出生日期时）
     */
    public static Map<String, Object> getPersonBaseInfo(long personId) {
        Map<String, Object> result = new HashMap<>(16);
        // Uses only the first non-time-series property row found for the person. With no row, the
        // result is an empty map.
        DynamicObject nontsProp = queryByPerson(PER_NONTS_PROP_HELPER, "person,birthday",
                Collections.singletonList(personId)).get(personId);
        if (nontsProp == null) {
            return result;
        }
        Date birthday = nontsProp.getDate("birthday");
        result.put("birthday", birthday);
        if (birthday != null) {
            // Age is computed against the current date at call time.
            result.put("age", getAge(birthday));
        }
        return result;
    }

    /**
     * 公示打印用人员信息：姓名、工号、性别、出生日期、民族；每个人员都有一项
     */
    public static Map<Long, CommissionPersonBo> getPersonBaseInfo(Set<Long> personIds) {
        // Indexes person rows by id. The merge function keeps the first row if an id appears
        // twice.
        Map<Long, DynamicObject> persons = Arrays.stream(PERSON_HELPER.query("id,name,number,gender",
                        new QFilter[]{new QFilter("id", "in", personIds)}))
                .collect(Collectors.toMap(person -> person.getLong("id"), person -> person, (v1, v2) -> v1));
        Map<Long, DynamicObject> nontsProps = queryByPerson(PER_NONTS_PROP_HELPER, "person,birthday,folk", personIds);
        Map<Long, CommissionPersonBo> result = new HashMap<>(personIds.size());
        // Every requested id gets an entry. If there is no person row or property row, the entry
        // carries only the person id.
        for (Long personId : personIds) {
            CommissionPersonBo bo = new CommissionPersonBo();
            bo.setPersonId(personId);
            DynamicObject person = persons.get(personId);
            if (person != null) {
                bo.setPersonName(person.getString("name"));
                bo.setNumber(person.getString("number"));
                bo.setPersonGender(getRefName(person, "gender"));
            }
            DynamicObject nontsProp = nontsProps.get(personId);
            if (nontsProp != null) {
                Date birthday = nontsProp.getDate("birthday");
                // The birthday is stored as a "yyyy-MM-dd" string, not as a Date.
                bo.setBirthDay(birthday == null ? null : HRDateTimeUtils.format(birthday, "yyyy-MM-dd"));
                bo.setNation(getRefName(nontsProp, "folk"));
            }
            result.put(personId, bo);
        }
        return result;
    }

    /**
     * 人员最高学历（highLeve），无学历的人员不在结果中
     */
    public static Map<Long, CommissionPersonBo> getEducationInfoList(Set<Long> personIds) {
        Map<Long, CommissionPersonBo> result = new HashMap<>(personIds.size());
        // Only persons who have at least one education row are added to the result.
        queryHighestEdu(personIds).forEach((personId, education) -> {
            CommissionPersonBo bo = new CommissionPersonBo();
            bo.setPersonId(personId);
            bo.setHighLeve(education);
            result.put(personId, bo);
        });
        return result;
    }

    /**
     * 人员政治面貌（politic），无记录的人员不在结果中
     */
    public static Map<Long, CommissionPersonBo> getPoliticInfoList(Set<Long> personIds) {
        Map<Long, CommissionPersonBo> result = new HashMap<>(personIds.size());
        // Uses the first region row found for each person.
        queryByPerson(PER_REGION_HELPER, "person,politicalstatus", personIds).forEach((personId, region) -> {
            CommissionPersonBo bo = new CommissionPersonBo();
            bo.setPersonId(personId);
            bo.setPolitic(getRefName(region, "politicalstatus"));
            result.put(personId, bo);
        });
        return result;
    }

    /**
     * 候选人对比用人员信息，按入参顺序每人一项：id、name、number、headsculpture、age、servicelen（工龄）、
     * entservicelen（司龄）
     */
    public static List<Map<String, Object>> listPersonInfos(List<Long> personIds) {
        // Same person index as in getPersonBaseInfo(Set), keyed by id with the first row kept.
        Map<Long, DynamicObject> persons = Arrays.stream(PERSON_HELPER.query("id,name,number,headsculpture",
                        new QFilter[]{new QFilter("id", "in", personIds)}))
                .collect(Collectors.toMap(person -> person.getLong("id"), person -> person, (v1, v2) -> v1));
        Map<Long, DynamicObject> nontsProps = queryByPerson(PER_NONTS_PROP_HELPER, "person,birthday", personIds);
        Map<Long, DynamicObject> serviceLens = queryByPerson(PER_SER_LEN_HELPER, "person,socialworkage,servicelength", personIds);
        List<Map<String, Object>> result = new ArrayList<>(personIds.size());
        // Follows the input list, so output order matches input order, and a repeated id produces
        // a repeated entry.
        for (Long personId : personIds) {
            Map<String, Object> map = new HashMap<>(16);
            map.put("id", personId);
            DynamicObject person = persons.get(personId);
            if (person != null) {
                map.put("name", person.getString("name"));
                map.put("number", person.getString("number"));
                map.put("headsculpture", person.getString("headsculpture"));
            }
            DynamicObject nontsProp = nontsProps.get(personId);
            if (nontsProp != null && nontsProp.getDate("birthday") != null) {
                map.put("age", getAge(nontsProp.getDate("birthday")));
            }
            DynamicObject serviceLen = serviceLens.get(personId);
            if (serviceLen != null) {
                // Raw stored values are copied without formatting: socialworkage becomes
                // servicelen and servicelength becomes entservicelen.
                map.put("servicelen", serviceLen.get("socialworkage"));
                map.put("entservicelen", serviceLen.get("servicelength"));
            }
            result.add(map);
        }
        return result;
    }

    /**
     * 人员信息卡：name、number、gender（名称）、headsculpture；无人员为空map
     */
    public static Map<String, Object> getPersonInfo(long personId) {
        Map<String, Object> result = new HashMap<>(16);
        // Loaded by primary key. The null check covers an id with no person.
        DynamicObject person = PERSON_HELPER.queryOne("id,name,number,gender,headsculpture", personId);
        if (person == null) {
            return result;
        }
        result.put("name", person.getString("name"));
        result.put("number", person.getString("number"));
        result.put("gender", getRefName(person, "gender"));
        result.put("headsculpture", person.getString("headsculpture"));
        return result;
    }

    /**
     * 员工当前劳动关系：laborreltype、laborrelstatus（名称）；无则为空map
     */
    public static Map<String, Object> getEmpEntrel(long employeeId) {
        Map<String, Object> result = new HashMap<>(4);
        QFilter[] filters = {new QFilter("employee", "=", employeeId), new QFilter(CURRENT_VERSION, "=", YES),
                new QFilter(DATA_STATUS, "=", YES)};
        DynamicObject empEntRel = EMP_ENT_REL_HELPER.queryOne("id,employee,laborreltype,laborrelstatus", filters);
        if (empEntRel == null) {
            return result;
        }
        result.put("laborreltype", getRefName(empEntRel, "laborreltype"));
        result.put("laborrelstatus", getRefName(empEntRel, "laborrelstatus"));
        return result;
    }

    /**
     * 员工在该岗位（或职位、标准岗位，按此顺序取第一个非0的id）上任职的任职类型名称；无则为空串
     */
    public static String getEmpPosPosTypeName(long employeeId, long stdPositionId, long jobId, long positionId) {
        // Priority is position, then job, then standard position, and 0 means not given. For
        // example, stdPositionId 5 with the other two at 0 filters on stdposition = 5. When all
        // three are 0, no query is run.
        QFilter postFilter;
        if (positionId != 0L) {
            postFilter = new QFilter("position", "=", positionId);
        } else if (jobId != 0L) {
            postFilter = new QFilter("job", "=", jobId);
        } else if (stdPositionId != 0L) {
            postFilter = new QFilter("stdposition", "=", stdPositionId);
        } else {
            return "";
        }
        QFilter[] filters = {new QFilter("employee", "=", employeeId), postFilter,
                new QFilter(CURRENT_VERSION, "=", YES), new QFilter(DATA_STATUS, "=", YES)};
        // If the employee has several assignments on the same post, the type of the
        // latest-starting one is used.
        DynamicObject empPos = EMP_POS_ORG_REL_HELPER.queryOne("id,postype", filters, "startdate desc");
        if (empPos == null) {
            return "";
        }
        String posTypeName = getRefName(empPos, "postype");
        // A missing postype reference becomes "" rather than null.
        return posTypeName == null ? "" : posTypeName;
    }

    /**
     * 任职对应的人员任职（当前版本，开始日期最晚的一条）
     */
    public static DynamicObject getEmpPosOrgRelByDepEmpId(long depEmpId) {
        QFilter[] filters = {new QFilter("depemp", "=", depEmpId), new QFilter(CURRENT_VERSION, "=", YES),
                new QFilter(DATA_STATUS, "=", YES)};
        // If several rows match, the one with the latest startdate is returned.
        return EMP_POS_ORG_REL_HELPER.queryOne("id,depemp,startdate,enddate", filters, "startdate desc");
    }

    /**
     * 只保留管理类岗位、职位、标准岗位上的任职（行需有apositiontype及position_id/job_id/stdposition_id）
     */
    public static List<Map<String, Object>> filterManagerEmpPos(List<Map<String, Object>> empPosList) {
        // Runs one query per post type, using only the ids of rows of that type. Ids are kept as
        // boxed Longs so that contains() matches the Long values that toMap stores under the "_id"
        // keys.
        Set<Object> managePositionIds = Arrays.stream(queryManagePosition(getIdsOfType(empPosList, PositionTypeEnum.POSITION, "position_id")))
                .map(position -> (Object) position.getLong("id")).collect(Collectors.toSet());
        Set<Object> manageJobIds = new HashSet<>(queryManageJob(getIdsOfType(empPosList, PositionTypeEnum.JOB, "job_id")));
        Set<Object> manageStdPositionIds = new HashSet<>(queryManageStandardPosition(
                getIdsOfType(empPosList, PositionTypeEnum.STANDER_POSITION, "stdposition_id")));
        // Rows whose apositiontype is missing or not one of the three types are dropped.
        return empPosList.stream().filter(map -> {
            Object positionType = map.get("apositiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                return managePositionIds.contains(map.get("position_id"));
            }
            if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                return manageJobIds.contains(map.get("job_id"));
            }
            if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                return manageStdPositionIds.contains(map.get("stdposition_id"));
            }
            return false;
        }).collect(Collectors.toList());
    }

    private static List<Object> getIdsOfType(List<Map<String, Object>> empPosList, PositionTypeEnum positionType, String idKey) {
        // Takes rows of the given type whose id key is present, keeping duplicates and input
        // order.
        return empPosList.stream().filter(map -> positionType.getNumber().equals(map.get("apositiontype")) && map.get(idKey) != null)
                .map(map -> map.get(idKey)).collect(Collectors.toList());
    }

    /**
     * 管理类标准岗位（岗位类型为管理类）的id
     */
    public static List<Object> queryManageStandardPosition(List<Object> standardPositionIds) {
        // Keeps only the standard positions whose position type has ismanagetype "1".
        QFilter[] filters = {new QFilter("id", "in", standardPositionIds), new QFilter("positiontype.ismanagetype", "=", YES)};
        return Arrays.stream(STANDARD_POSITION_HELPER.query("id", filters))
                .map(standardPosition -> (Object) standardPosition.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 管理类岗位（岗位类型为管理类）
     */
    public static DynamicObject[] queryManagePosition(List<Object> positionIds) {
        QFilter[] filters = {new QFilter("id", "in", positionIds), new QFilter("positiontype.ismanagetype", "=", YES)};
        return POSITION_HELPER.query("id", filters);
    }

    /**
     * 管理类职位（标准职位序列为1010）的id
     */
    public static List<Object> queryManageJob(List<Object> jobIds) {
        QFilter[] filters = {new QFilter("id", "in", jobIds), new QFilter("jobseq.standardjobseq.id", "=", 1010L)};
        return Arrays.stream(JOB_HELPER.query("id", filters))
                .map(job -> (Object) job.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 按岗位查询人员任职（当前版本）。param：sign 人员任职上的岗位字段（position/job/stdposition），
     * signList 其id，dateOne 不为空时只取开始日期不晚于它的任职。返回 success、data（行map列表）
     */
    public static Map<String, Object> listEmpOrgRelByPos(Map<String, Object> param) {
        // The value of "sign" is used directly as the field name and "signList" as the in-list.
        // The result always reports success true.
        QFilter filter = new QFilter((String) param.get("sign"), "in", param.get("signList"));
        filter.and(CURRENT_VERSION, "=", YES);
        filter.and(DATA_STATUS, "=", YES);
        if (param.get("dateOne") != null) {
            filter.and("startdate", "<=", param.get("dateOne"));
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        // Each row is shaped by toMap with the assignment fields.
        result.put("data", getHrpiCommonInfoByFilter(EMP_POS_SELECT, filter, EMP_POS_ORG_REL));
        return result;
    }

    /**
     * 人员社保工龄（person、socialworkage）
     */
    public static DynamicObject[] queryPersonServiceAge(List<Long> personIds) {
        // Reads the same entity as queryPersonServiceLength; only the selected field differs.
        return PER_SER_LEN_HELPER.query("id,person,socialworkage", new QFilter[]{new QFilter("person", "in", personIds)});
    }

    /**
     * 人员司龄（person、servicelength）
     */
    public static DynamicObject[] queryPersonServiceLength(List<Long> personIds) {
        return PER_SER_LEN_HELPER.query("id,person,servicelength", new QFilter[]{new QFilter("person", "in", personIds)});
    }

    /**
     * 按人员编码查员工（id为员工id，person为人员）
     */
    public static DynamicObject getPersonBaseInfoByNumber(String number) {
        // Matches the employee through its person's number. The returned id is the employee id.
        return EMPLOYEE_HELPER.queryOne("id,person", new QFilter[]{new QFilter("person.number", "=", number)});
    }

    /**
     * 维护人员任免变动记录。datatype为update时更新appointrecordid相同的记录（没有则新增），
     * insert、reappointment时新增；param的每个key都按同名字段写入。返回 success、id
     */
    public static Map<String, Object> insertOrUpdateAppointRemoveRel(Map<String, Object> param) {
        DynamicObject record = null;
        // For "update", the newest record (highest id) with the same appointrecordid is reused.
        if ("update".equals(param.get("datatype"))) {
            DynamicObject[] records = APPOINT_REMOVE_REL_HELPER.query(
                    new QFilter[]{new QFilter("appointrecordid", "=", param.get("appointrecordid"))}, "id desc");
            if (records != null && records.length > 0) {
                record = records[0];
            }
        }
        // A new record is created when the datatype is not "update" or when no matching record is
        // found. This covers insert, reappointment and any other value.
        if (record == null) {
            record = APPOINT_REMOVE_REL_HELPER.generateEmptyDynamicObject();
        }
        // Each param key is written as a field of the same name, including datatype and
        // appointrecordid.
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            record.set(entry.getKey(), entry.getValue());
        }
        APPOINT_REMOVE_REL_HELPER.save(new DynamicObject[]{record});
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        // The primary key is read after the save, for both new and reused records.
        result.put("id", record.getPkValue());
        return result;
    }

    /**
     * 同宿主 ExternalService.getEmpPosOrgRel：按人员任职id取人员任职
     */
    public static Map<Long, DynamicObject> getEmpPosOrgRel(String selectProperties, List<Long> ids) {
        return EXTERNAL_SERVICE.getEmpPosOrgRel(selectProperties, ids);
    }

    /**
     * 员工当前版本的全部人员任职
     */
    public static DynamicObject[] getCurrentVersionEmpPosOrgRelByEmpId(long employeeId, String selectProperties) {
        // Filters only on employee and current version, so rows with any datastatus are included.
        QFilter[] filters = {new QFilter("employee", "=", employeeId), new QFilter(CURRENT_VERSION, "=", YES)};
        return EMP_POS_ORG_REL_HELPER.query(withId(selectProperties), filters);
    }

    /**
     * 人员最高学历名称，无学历的人员不在结果中
     */
    private static Map<Long, String> queryHighestEdu(Collection<Long> personIds) {
        // Sorted by graduation date descending, so the first row seen for each person is that
        // person's latest.
        DynamicObject[] rows = PER_EDU_EXP_HELPER.query("id,person,education,ishighestdegree,gradutiondate",
                new QFilter[]{new QFilter("person", "in", personIds)}, "gradutiondate desc");
        Map<Long, String> latest = new HashMap<>(16);
        Map<Long, String> highest = new HashMap<>(16);
        for (DynamicObject row : rows) {
            long personId = row.getLong("person.id");
            String education = getRefName(row, "education");
            // Keeps the latest education of each person.
            if (!latest.containsKey(personId)) {
                latest.put(personId, education);
            }
            // Keeps the latest education that is flagged as highest degree.
            if (row.getBoolean("ishighestdegree") && !highest.containsKey(personId)) {
                highest.put(personId, education);
            }
        }
        // A flagged education replaces the latest one. For example, a flagged bachelor's degree
        // that ends before an unflagged master's degree still gives bachelor's.
        latest.putAll(highest);
        return latest;
    }

    /**
     * 按人员查询，每个人员取第一条
     */
    private static Map<Long, DynamicObject> queryByPerson(HRBaseServiceHelper helper, String selectProperties, Collection<Long> personIds) {
        // No sort order is given, so "first" means the first row the query returns.
        DynamicObject[] rows = helper.query(withId(selectProperties), new QFilter[]{new QFilter("person", "in", personIds)});
        Map<Long, DynamicObject> result = new LinkedHashMap<>(16);
        for (DynamicObject row : rows) {
            // putIfAbsent keeps the first row seen for each person and ignores later ones.
            result.putIfAbsent(row.getLong("person.id"), row);
        }
        return result;
    }

    private static Map<String, Object> toMap(DynamicObject row, String selectProperties) {
        Map<String, Object> map = new HashMap<>(16);
        // "id" is always filled. If the select list also has id, the loop writes the same value
        // again.
        map.put("id", row.getLong("id"));
        for (String property : selectProperties.split(",")) {
            String field = property.trim();
            Object value = row.get(field);
            // For a reference, "_id" holds its id and the plain key holds its name. If the
            // reference has no name property, the plain key holds the id as well.
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                map.put(field + "_id", ref.getLong("id"));
                map.put(field, ref.containsProperty("name") ? getName(ref) : ref.getLong("id"));
            } else if (value instanceof ILocaleString) {
                map.put(field, ((ILocaleString) value).getLocaleValue());
            } else {
                map.put(field, value);
            }
        }
        return map;
    }

    /**
     * Returns null when the reference field is empty.
     */
    private static String getRefName(DynamicObject row, String field) {
        DynamicObject ref = row.getDynamicObject(field);
        return ref == null ? null : getName(ref);
    }

    /**
     * The name may be localized text or a plain value, and both are returned as a String. A
     * missing name gives null.
     */
    private static String getName(DynamicObject ref) {
        Object name = ref.get("name");
        if (name instanceof ILocaleString) {
            return ((ILocaleString) name).getLocaleValue();
        }
        return name == null ? null : name.toString();
    }

    /**
     * Looks for an exact "id" item. For example, "person,birthday" becomes "id,person,birthday",
     * while "id,postype" is returned unchanged.
     */
    private static String withId(String selectProperties) {
        for (String property : selectProperties.split(",")) {
            if ("id".equals(property.trim())) {
                return selectProperties;
            }
        }
        return "id," + selectProperties;
    }

    /**
     * Counts completed years: the year difference minus one if this year's birthday has not been
     * reached. For example, a birthday on the 15th, checked on the 14th of the same month 34 years
     * later, gives 34 - 1 = 33.
     */
    private static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible month or day values instead of rolling them into
        // the next month.
        format.setLenient(false);
        try {
            format.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
