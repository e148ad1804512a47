/*
 * Builds the text pieces of a cadre resume from person-archive records and writes them into resume
 * entries, labels and entry grids. Records arrive as maps keyed by field name, usually grouped per
 * person id by toPersonMap or getTargetResult; each formatter filters and sorts them, picks the
 * record it needs, and fills missing parts with localized bracketed placeholders, returning an
 * empty string when only placeholders are left. The update* methods rebuild entry collections on a
 * resume object, while getNewData fetches one current archive value and writes it to the "newdata"
 * label and to the page cache under a shared key. Entry-copy helpers must call beginCreateEntry
 * before endCreateEntry around a TableValueSetter. End dates that are missing or fall in 2199 are
 * moved to 2999-12-31 and shown as the localized "to now" text.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.application.service.CadreResumeApplicationService;
import kd.tdc.cadm.bussiness.util.DateUtil;
import kd.tdc.cadm.common.bo.TimePeriodBo;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 * Holds no mutable per-instance state, so callers can create it wherever needed; each construction
 * re-puts the same seven entries into the shared static FIELD_MAPPING, which leaves its contents
 * unchanged.
 */
public class CadreResumeCommonService {
    private static final Log LOG = LogFactory.getLog(CadreResumeCommonService.class);

    /**
     * Maps a getNewData target key to the key read from the person record map. Values ending in
     * "_id" are read as base-data ids, and their part before "_" is the key of the display name.
     * Only the five keys routed to getPersonInfo are looked up here; nativeplace and birthplace
     * are dispatched to setReligion instead.
     */
    private static final Map<String, String> FIELD_MAPPING = Maps.newLinkedHashMap();

    /**
     * Permission item id checked by windowUpdatePer against the cadm_resume entity of the cadm
     * app.
     */
    private static final String UPDATE_LIMIT = "4715a0df000000ac";
    /**
     * Permission item id checked by windowPrintPer against the same entity.
     */
    private static final String PRINT_LIMIT = "4730fc9e000000ac";

    /**
     * Cache key under which each getNewData helper stores the bare new value, without the
     * localized "current value" prefix that goes on the label.
     */
    private final String TIPS_NEW_DATA_KEY = "tips_newdata";

    private static final String YES = "Yes";

    /**
     * Application service that supplies emptied entry collections for a resume: newEducationEntry,
     * newWorkEntry, newFamilyEntry and emptyEntry.
     */
    private static final CadreResumeApplicationService CADRE_RESUME_APPLICATION_SERVICE = ServiceFactory.getService(CadreResumeApplicationService.class);


    /**
     * Fills the static map; the keys are strings in a LinkedHashMap, so building several instances
     * overwrites the same keys with the same values and keeps the first insertion order.
     */
    public CadreResumeCommonService() {
        // 民族
        FIELD_MAPPING.put("folk", "folk_id");
        FIELD_MAPPING.put("formername", "formername");
        FIELD_MAPPING.put("birthday", "birthday");
        FIELD_MAPPING.put("nativeplace", "nativeplace");
        FIELD_MAPPING.put("birthplace", "birthplace");
        FIELD_MAPPING.put("marriagestatus", "marriagestatus_id");
        FIELD_MAPPING.put("healthstatus", "healthstatus_id");
    }

    /**
     * 获取主任职岗位名称
     *
     * @param empMap
     * @param personId
     * @return
     */
    public String getMainPosition(Map<Long, List<Map<String, Object>>> empMap, Long personId) {
        // Returns "" when there is no primary record or it has no position type. For example, a
        // primary record with apositiontype equal to the JOB number and job "Engineer" yields
        // "Engineer".
        Map<String, Object> primaryMap = getMainPos(empMap, personId);
        if (null == primaryMap) {
            return "";
        }
        // The position type decides which of position, job or stdposition is read, so it has to be
        // checked before looking up the name.
        Object positionType = primaryMap.get("apositiontype");
        if (null == positionType) {
            return "";
        }
        return getPositionName(primaryMap, positionType);
    }

    /**
     * 获取主任职单位
     *
     * @param empMap
     * @param personId
     * @return
     */
    public String getMainCompany(Map<Long, List<Map<String, Object>>> empMap, Long personId) {
        // Uses the same primary-record choice as getMainPosition, so the company and position
        // shown always come from one record.
        Map<String, Object> primaryMap = getMainPos(empMap, personId);
        if (null == primaryMap) {
            return "";
        }
        // The company value is shown through toString, so whatever object the query returned under
        // "company" becomes its display text.
        return primaryMap.get("company") == null ? "" : primaryMap.get("company").toString();
    }

    /**
     * Returns null, not an empty map, when the map, the person's list or the primary subset is
     * empty, and callers check for null.
     */
    public Map<String, Object> getMainPos(Map<Long, List<Map<String, Object>>> empMap, Long personId) {
        if (null == empMap) {
            return null;
        }
        // The list is looked up by the boxed person id, so the map keys must be Long values equal
        // to it.
        List<Map<String, Object>> currentEmpPos = empMap.get(personId);

        // An empty or missing position list for the person means there is nothing to choose from.
        if (CollectionUtils.isEmpty(currentEmpPos)) {
            return null;
        }
        // 主任职，按开始时间倒序
        List<Map<String, Object>> primaryList = currentEmpPos.stream()
                .filter(map -> "1".equals(map.get("isprimary")))
                .sorted(Comparator.comparing(map -> (Date) map.get("startdate"), Comparator.reverseOrder()))
                .collect(Collectors.toList());

        // 没有主任职则返回空
        if (CollectionUtils.isEmpty(primaryList)) {
            return null;
        }

        // Only records whose isprimary is exactly the string "1" take part, and the startdate
        // values must already be Date objects for the comparator's cast. For example, two primary
        // records starting 2015-03-01 and 2020-07-01 sort with 2020 first, so the 2020 record is
        // returned.
        return primaryList.get(0);
    }

    /**
     * 根据岗位类型获取岗位名称
     *
     * @param posMap
     * @param positionType
     * @return
     */
    public String getPositionName(Map<String, Object> posMap, Object positionType) {
        // A type that matches none of the three enum numbers leaves the name empty. The comparison
        // uses equals, so positionType must be the same kind of object that getNumber returns.
        String positionName = "";
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            positionName = posMap.get("position") == null ? "" : posMap.get("position").toString();
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            positionName = posMap.get("job") == null ? "" : posMap.get("job").toString();
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            positionName = posMap.get("stdposition") == null ? "" : posMap.get("stdposition").toString();
        }
        return positionName;
    }

    /**
     * 获取工作任职信息，拼接规则：单位+岗位名称，同一单位多个岗位用【、】拼接
     * @param empMap
     * @param personId
     * @return
     */
    public String appendWorkUnitAndPosition(Map<Long, List<Map<String, Object>>> empMap, Long personId) {
        // Text is built in stages: keep records with businessstatus "1", sort them by postype id,
        // group them by company plus adminOrg, collect position names per company, then join. For
        // example, records B(X, P2, postype 1), C(Y, job J, postype 1) and A(X, P1, postype 2)
        // give "XP2、P1，YJ".
        if (null == empMap) {
            return "";
        }

        // As in getMainPos, a missing or empty list for the person ends the method with "".
        List<Map<String, Object>> currentEmpPos = empMap.get(personId);

        if (CollectionUtils.isEmpty(currentEmpPos)) {
            return "";
        }

        // 任职状态是在职
        List<Map<String, Object>> inUsedEmpPosList = currentEmpPos.stream()
                .filter(map -> "1".equals(map.get("businessstatus")))
                .collect(Collectors.toList());

        // 按岗位类型排序
        List<Map<String, Object>> sortEmpPosList = inUsedEmpPosList
                .stream()
                .sorted(Comparator.comparing(map -> map.get("postype_id") == null ? 0L : Long.parseLong(map.get("postype_id").toString())))
                .collect(Collectors.toList());
        // 按照单位分组
        Map<String, List<Map<String, Object>>> sortEmpPosMap = Maps.newLinkedHashMap();
        // The grouping key joins the company and adminOrg values with a comma, and each missing
        // value becomes "". The LinkedHashMap keeps groups in the order first met in the
        // postype-sorted list, and that order is the output order.
        sortEmpPosList.forEach(map -> {
            Object company = map.get("company") == null ? "" : map.get("company");
            Object adminOrg = map.get("adminOrg") == null ? "" : map.get("adminOrg");
            String key = company + "," + adminOrg;
            // A new list is made for the first record of a key, and the put then stores or
            // re-stores that same list.
            List<Map<String, Object>> maps = sortEmpPosMap.get(key);
            if (CollectionUtils.isEmpty(maps)) {
                maps = Lists.newArrayList();
            }
            maps.add(map);
            sortEmpPosMap.put(key, maps);
        });

        // 按单位汇总岗位名称
        Map<String, List<String>> workUnitMap = Maps.newLinkedHashMap();
        // Converts each company/adminOrg group into a company name with its ordered position
        // names.
        sortEmpPosMap.forEach((org, empPosList) -> {

            // A key of "," means both company and adminOrg were missing, and such groups are
            // dropped. The company part is taken before the comma, so a key like ",a" gives an
            // empty company that is later replaced by the company placeholder.
            if (!HRStringUtils.isBlank(org) && !org.equals(",") && !CollectionUtils.isEmpty(empPosList)) {
                String company = org.split(",")[0];
                List<String> unitList = Lists.newArrayList();
                // workUnitMap is keyed by company alone, so when two groups share a company but
                // differ in adminOrg, the group met later replaces the earlier list.
                workUnitMap.put(company, unitList);

                // Orders positions inside one company by postype id, and a missing postype counts
                // as 0 and sorts first. The id must parse as a long.
                empPosList = empPosList.stream()
                        .sorted(Comparator.comparing(map -> map.get("postype_id") == null ? 0L : Long.parseLong(map.get("postype_id").toString())))
                        .collect(Collectors.toList());

                empPosList.forEach(map -> {
                    // A record without a position type adds nothing, so its company can end up
                    // with an empty name list.
                    Object positionType = map.get("apositiontype");

                    if (null == positionType) {
                        return;
                    }

                    // A type matching no known kind, or a record whose name field is missing,
                    // yields "" here, which the next step turns into the placeholder.
                    String positionName = getPositionName(map, positionType);

                    if (HRStringUtils.isBlank(positionName)) {
                        // 岗位名称为空，也要拼接上默认值
                        positionName = defaultPositionName();
                    }
                    // Rows are kept even with a placeholder name, so the count of positions shown
                    // matches the count of records with a type.
                    unitList.add(positionName);
                });
            }
        });

        List<String> resultList = Lists.newArrayList();
        // Localized company placeholder used for blank company names and in the all-placeholder
        // check below.
        String defaultCompany = ResManager.loadKDString("【所属公司】", "CadreResumeCommonService_0", "tdc-cadm-formplugin", new Object[0]);
        workUnitMap.forEach((companyName, positionNameList) -> {
            // 如果没有取到单位
            if (HRStringUtils.isBlank(companyName)) {
                companyName = defaultCompany;
            }
            // 一个岗位
            String positionName = positionNameList.size() == 1 ? positionNameList.get(0) : String.join("、", positionNameList);
            // 多岗位(多个岗位使用【、】拼接)
            String result = companyName + positionName;
            // Drops an entry only when its company is the placeholder and its single position is
            // the placeholder. Two joined placeholder names no longer equal defaultPositionName,
            // so that entry is still kept.
            if (defaultCompany.equals(companyName) && defaultPositionName().equals(positionName)) {
                return;
            }
            resultList.add(result);
        });

        if (CollectionUtils.isEmpty(resultList)) {
            // No usable company entries gives an empty result, which getNewData callers replace
            // with "-".
            return "";
        }
        // 逗号拼接
        return String.join("，", resultList);
    }


    /**
     * 第一次任职信息，解析工作经历信息
     *
     * @param empMap            员工任职信息，人员在之前无工作经历时使用
     * @param perWorkExpList
     * @param personId
     * @return
     */
    public String getFirstPos(Map<Long, List<Map<String, Object>>> empMap, List<Map<String, Object>> perWorkExpList, Long personId) {
        // 取工作经历的第一条工作开始时间，解析出单位
        // hrpi_preworkexp 工作经历没有数据，取员工任职信息来判断
        if (CollectionUtils.isEmpty(perWorkExpList)) {
            // With no work-experience records, the first job is read from the person's position
            // records using their "company" field. In this branch empMap has to be non-null.
            List<Map<String, Object>> currentPosList = empMap.get(personId);
            return fistPosName(currentPosList, "company");
        }
        // 初始化date
        perWorkExpList.stream().filter(map -> map.get("startdate") != null).forEach(map -> {
            Date startdate = parseDate(map, "startdate");
            map.put("startdate", startdate);
        });

        // Work-experience records name their employer under "unitname" instead of "company".
        return fistPosName(perWorkExpList, "unitname");
    }

    /**
     * 解析学历信息
     *
     * @param educationalInfoList
     * @return
     */
    public String getEducationInfo(List<Map<String, Object>> educationalInfoList) {
        // Handles a null or empty education list before filtering, so the helpers below never see
        // null.
        if (CollectionUtils.isEmpty(educationalInfoList)) {
            return "";
        }

        // No full-time record means no degree text, because other education natures are not used
        // here.
        if (CollectionUtils.isEmpty(getFullTimeEducationList(educationalInfoList))) {
            return "";
        }

        // 全日制教育経历
        List<Map<String, Object>> fullTimeEducationList = getFullTimeEducationList(educationalInfoList);

        // 获取最高学历
        Map<String, Object> highestEducationMap = getHighestEducationInfo(fullTimeEducationList);

        // The chosen record's education and degree names are joined, and a record missing both
        // yields "".
        return highestEducation(highestEducationMap);
    }

    /**
     * Keeps records whose edunature_id equals 1010 as a number. The id may be a number or a
     * numeric string, because it is read through toString and parseLong.
     */
    private List<Map<String, Object>> getFullTimeEducationList(List<Map<String, Object>> educationalInfoList) {
        // 全日制教育经历
        List<Map<String, Object>> fullTimeEducationList = Lists.newArrayList();

        educationalInfoList.forEach(map -> {
            Object edunatureId = map.get("edunature_id");
            // A missing or zero nature id means the nature is unset, so the record belongs to
            // neither the full-time nor the other list.
            if (null == edunatureId || Long.parseLong(edunatureId.toString()) == 0) {
                return;
            }

            // 1010  全日制
            if (1010 == Long.parseLong(edunatureId.toString())) {
                fullTimeEducationList.add(map);
            }
        });
        // Returns a new list holding the same map objects, so later date normalization still
        // changes the caller's records.
        return fullTimeEducationList;
    }

    /**
     * 非全日制毕业院校专业信息
     *
     * @param educationalInfoList
     * @return
     */
    public String commonGraduateInfo(List<Map<String, Object>> educationalInfoList) {

        // When the input is null or empty the list stays empty, getHighestEducationInfo returns an
        // empty map, and schoolMajorInfo then turns every part into its placeholder and returns
        // "". A non-empty input with no matching records returns "" at once.
        List<Map<String, Object>> commonEducationList = Lists.newArrayList();
        if (!CollectionUtils.isEmpty(educationalInfoList)) {
            commonEducationList = getCommonEducationList(educationalInfoList);
            if (CollectionUtils.isEmpty(commonEducationList)) {
                return "";
            }
        }
        // 获取最高学历
        Map<String, Object> commonHighestEducationInfo = getHighestEducationInfo(commonEducationList);

        return schoolMajorInfo(commonHighestEducationInfo);
    }

    /**
     * 非全日制获取学历
     *
     * @param educationalInfoList
     * @return
     */
    public String commonEducationInfo(List<Map<String, Object>> educationalInfoList) {
        // Same flow as getEducationInfo, but over records whose nature is set and is not
        // full-time.
        if (CollectionUtils.isEmpty(educationalInfoList)) {
            return "";
        }

        // A list holding only full-time records, or only records with unset nature, filters to
        // empty here.
        List<Map<String, Object>> commonEducationList = getCommonEducationList(educationalInfoList);

        if (CollectionUtils.isEmpty(commonEducationList)) {
            return "";
        }

        // 最高学历基本信息
        Map<String, Object> highestEducationInfo = getHighestEducationInfo(commonEducationList);

        return highestEducation(highestEducationInfo);
    }

    /**
     * 根据基础数据获取院校专业信息
     *
     * @param highestEducationInfo
     * @return
     */
    public String schoolMajorInfo(Map<String, Object> highestEducationInfo) {
        // 毕业院校+所在院系+专业
        String defaultSchool = ResManager.loadKDString("【毕业院校】", "CadreResumeCommonService_1", "tdc-cadm-formplugin", new Object[0]);
        String defaultCollegeDepartment = ResManager.loadKDString("【所在院系】", "CadreResumeCommonService_2", "tdc-cadm-formplugin", new Object[0]);
        String defaultMajor = ResManager.loadKDString("【专业】", "CadreResumeCommonService_3", "tdc-cadm-formplugin", new Object[0]);

        String school;
        // 毕业院校：在无院校选项中选择其他 需要取schoolrecord值
        Object graduateSchoolIdObj = highestEducationInfo.get("graduateschool_id");
        // graduateschool_id is compared only when it is a Long, and any other type goes straight
        // to graduateschool_name. When the id equals the specific value marked "no option", the
        // free text in schoolrecord is used and a missing schoolrecord becomes "".
        if (graduateSchoolIdObj instanceof Long) {
            Long graduateSchoolId = (Long) graduateSchoolIdObj;
            // 无选项
            if (1386848073895945216L == graduateSchoolId) {
                school = highestEducationInfo.get("schoolrecord") == null ? "" : highestEducationInfo.get("schoolrecord").toString();
            } else {
                school = highestEducationInfo.get("graduateschool_name") == null ? defaultSchool : highestEducationInfo.get("graduateschool_name").toString();
            }
        } else {
            school = highestEducationInfo.get("graduateschool_name") == null ? defaultSchool : highestEducationInfo.get("graduateschool_name").toString();
        }

        // Covers both an empty schoolrecord and a blank school name, so the school part is never
        // empty.
        if (HRStringUtils.isBlank(school)) {
            school = defaultSchool;
        }

        // 所在院系
        String collegeDepartment = highestEducationInfo.get("collegedepartment") == null ? defaultCollegeDepartment : highestEducationInfo.get("collegedepartment").toString();

        // A blank department string is treated the same as a missing one.
        if (HRStringUtils.isBlank(collegeDepartment)) {
            collegeDepartment = defaultCollegeDepartment;
        }
        // 专业
        String major = highestEducationInfo.get("major") == null ? defaultMajor : highestEducationInfo.get("major").toString();

        if (HRStringUtils.isBlank(major)) {
            major = defaultMajor;
        }

        // 双专业
        Object secondMajor = highestEducationInfo.get("secondmajor");

        // The second major is added only when it is a non-empty String, with a localized
        // separator. Because major then differs from its placeholder, such a result is never
        // blanked by the all-placeholder check.
        if (secondMajor instanceof String && HRStringUtils.isNotEmpty(secondMajor.toString())) {
            major = major + ResManager.loadKDString("；", "CadreResumeCommonService_4", "tdc-cadm-formplugin", new Object[0]) + highestEducationInfo.get("secondmajor");
        }

        String result = school + collegeDepartment + major;
        // school,collegeDepartment,major 全为默认值
        if (defaultSchool.equals(school) && defaultCollegeDepartment.equals(collegeDepartment) && defaultMajor.equals(major)) {
            result = "";
        }

        return result;
    }

    /**
     * 非全日制教育学历信息
     *
     * @param educationalInfoList
     * @return
     */
    private List<Map<String, Object>> getCommonEducationList(List<Map<String, Object>> educationalInfoList) {
        // 非全日制教育経历
        List<Map<String, Object>> notFullTimeEducationList = Lists.newArrayList();

        // Keeps records whose nature id is set, non-zero and not 1010. Together with
        // getFullTimeEducationList, every record with a set nature lands in exactly one of the two
        // lists.
        educationalInfoList.forEach(map -> {
            if (null == map.get("edunature_id") || Long.parseLong(map.get("edunature_id").toString()) == 0) {
                return;
            }

            // 1010  全日制
            if (1010 != Long.parseLong(map.get("edunature_id").toString())) {
                notFullTimeEducationList.add(map);
            }
        });
        // Returns a new list that shares the record maps with the input.
        return notFullTimeEducationList;
    }


    /**
     * 返回最高学历，学历+学位
     *
     * @param highestEducationMap
     * @return
     */
    private String highestEducation(Map<String, Object> highestEducationMap) {
        // 学历，学位是基础数据
        String defaultEducation = ResManager.loadKDString("【学历】", "CadreResumeCommonService_5", "tdc-cadm-formplugin", new Object[0]);
        // Localized degree placeholder, the counterpart of the education placeholder above.
        String defaultDegree = ResManager.loadKDString("【学位】", "CadreResumeCommonService_6", "tdc-cadm-formplugin", new Object[0]);

        String education = highestEducationMap.get("education_name") == null ? defaultEducation : highestEducationMap.get("education_name").toString();
        String degree = highestEducationMap.get("degree_name") == null ? defaultDegree : highestEducationMap.get("degree_name").toString();

        // Only null names count toward this early return. Blank strings are replaced with
        // placeholders only after the check, so a record with both names blank returns both
        // placeholders joined.
        if (defaultEducation.equals(education) && defaultDegree.equals(degree)) {
            return "";
        }

        if (HRStringUtils.isBlank(degree)) {
            degree = defaultDegree;
        }
        if (HRStringUtils.isBlank(education)) {
            education = defaultEducation;
        }
        // The result has no separator, for example education "Bachelor" and degree "Master" give
        // "BachelorMaster".
        return education + degree;
    }

    /**
     * 获取最高学历 学历（hrpi_pereduexp）
     * 先取最高学历【ishighestdegree】字段为true的
     * 如果有多条最高学历，取毕业时间最新的一条
     * 如果没有最高学历，则取毕业时间最大的一条
     *
     * @param educationList
     * @return
     */
    private Map<String, Object> getHighestEducationInfo(List<Map<String, Object>> educationList) {
        // An empty map, not null, is returned, so callers such as schoolMajorInfo can read keys
        // from it without a null check.
        if (CollectionUtils.isEmpty(educationList)) {
            return Maps.newHashMap();
        }

        // Rewrites gradutiondate in the caller's maps as a Date. Missing or 2199 dates become
        // 2999-12-31, so ongoing studies sort as the newest. If parsing the 2999 date throws, the
        // put is skipped and the original value stays.
        educationList.forEach(map -> {
            Date endDate = parseDate(map, "gradutiondate");
            // 毕业时间为空或为2199年时，按2999-12-31处理
            try {
                if (null == endDate || "2199".equals(HRDateTimeUtils.format(endDate, "yyyy"))) {
                    endDate = HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd");
                }
                map.put("gradutiondate", endDate);
            } catch (ParseException e) {
                LOG.error("getHighestEducationInfo parse date error ", e);
            }
        });

        // 最高学历：1.毕业时间倒序 2.按照【ishighestdegree】最高学历字段过滤
        List<Map<String, Object>> orderFullTimeEducationList = educationList.stream()
                .sorted(Comparator.comparing(map -> (Date) map.get("gradutiondate"), Comparator.reverseOrder())).collect(Collectors.toList());

        List<Map<String, Object>> highestDegreeList = Lists.newArrayList();

        // Keeps only records whose ishighestdegree is the string "1", in date order. For example,
        // 2010 marked highest and 2016 unmarked return the 2010 record, while 2012 and ongoing,
        // both marked, return the ongoing record.
        orderFullTimeEducationList.forEach(map -> {
            Object isHighestDegree = map.get("ishighestdegree");
            if ("1".equals(isHighestDegree)) {
                highestDegreeList.add(map);
            }
        });

        // 没有最高学历，取毕业时间最大的一条
        if (CollectionUtils.isEmpty(highestDegreeList) && !CollectionUtils.isEmpty(orderFullTimeEducationList)) {
            // With no marked record, the latest graduation wins, for example 2016 over 2010.
            highestDegreeList.add(orderFullTimeEducationList.get(0));
        }

        if (CollectionUtils.isEmpty(highestDegreeList)) {
            return Maps.newHashMap();
        }

        return highestDegreeList.get(0);
    }

    /**
     * 获取证件号码
     *
     * @param personId
     * @return
     */
    public String getCredentialNumber(Long personId) {
        // Returns the first number whose credentialstype_id is 1010, in the order the external
        // service returns records, or "-" when there is none. A missing type counts as 0 and is
        // never chosen.
        List<Map<String, Object>> perCre = ExternalDataService.getPerCre(personId);

        List<String> numberList = Lists.newArrayList();

        if (null != perCre) {
            perCre.forEach(map -> {
                // 证件类型：身份证 ，取证件号码
                long credentialsType = map.get("credentialstype_id") == null ? 0 : Long.parseLong(map.get("credentialstype_id").toString());
                // 1010  身份证
                if (1010 == credentialsType) {
                    // An ID-type record without a number is skipped, so a later record of the same
                    // type can still supply one.
                    if (null != map.get("number")) {
                        numberList.add(map.get("number").toString());
                    }
                }
            });
        }

        // 只取一个证件号码的情况
        return numberList.size() > 0 ? numberList.get(0) : "-";
    }


    /**
     * 解析职称信息，如：评审职称
     *
     * @return
     */
    public String getWorkTitle(List<Map<String, Object>> workTitleList) {
        // Each entry reads as date, "经", unit, "认定为", title name and level, with placeholders for
        // missing parts. For example, awardtime 2019-06-10, unit "X", name "Engineer" and level
        // "Senior" give "2019年06月经X认定为EngineerSenior".
        String getDate = ResManager.loadKDString("【授予时间】", "CadreResumeCommonService_14", "tdc-cadm-formplugin", new Object[0]);
        String by = ResManager.loadKDString("经", "CadreResumeCommonService_15", "tdc-cadm-formplugin", new Object[0]);
        String unit = ResManager.loadKDString("【评定单位】", "CadreResumeCommonService_16", "tdc-cadm-formplugin", new Object[0]);
        String sure = ResManager.loadKDString("认定为", "CadreResumeCommonService_17", "tdc-cadm-formplugin", new Object[0]);
        String name = ResManager.loadKDString("【职称名称】", "CadreResumeCommonService_18", "tdc-cadm-formplugin", new Object[0]);
        String level = ResManager.loadKDString("【职称等级】", "CadreResumeCommonService_19", "tdc-cadm-formplugin", new Object[0]);

        // 格式：【授予时间】经【评定单位】认定为【职称名称】【职称等级】，缺失的字段显示默认值，多条以分号换行分隔，全为默认值的条目不显示

        if (CollectionUtils.isEmpty(workTitleList)) {
            // No title records means no text, so the caller shows "-".
            return "";
        }

        // 按照职称分组
        Map<Object, List<Map<String, Object>>> professionalMap = workTitleList.stream()
                .filter(map -> map.get("professional_id") != null)
                .collect(Collectors.groupingBy(map -> map.get("professional_id")));
        // groupingBy with a default map does not promise to keep input order, so the order of
        // titles in the joined result is not tied to the order of the records.
        List<String> resultList = Lists.newArrayList();

        professionalMap.forEach((professionalId, list) -> {
            // A title id of 0 stands for no title and its whole group is skipped. The id must
            // parse as a long.
            if (Long.parseLong(professionalId.toString()) == 0) {
                return;
            }

            // ishigh values must be Boolean or null, because of the cast, and null counts as
            // false.
            Set<Boolean> isHighSet = Sets.newHashSet();
            // 记录各条是否为最高等级
            list.forEach(map -> {
                Boolean isHigh = (Boolean) map.get("ishigh");
                isHighSet.add(isHigh != null && isHigh);
            });

            // 既包括最高又包括非最高，取“是否为最高等级”字段为true的
            if (isHighSet.contains(true) && isHighSet.contains(false)) {
                // Only a group that mixes high and non-high records is reduced to its high ones.
                // For example, two true and one false keep two, while three false keep all three.
                list = list.stream().filter(map -> Boolean.TRUE.equals(map.get("ishigh"))).collect(Collectors.toList());
            }

            list.forEach(map -> {
                Date data = parseDate(map, "awardtime");
                // The date pattern is a localized resource. A missing awardtime, or one parseDate
                // cannot read, becomes the date placeholder.
                String awardDate = map.get("awardtime") == null || data == null ? getDate : HRDateTimeUtils.format(data, ResManager.loadKDString("yyyy年MM月", "CadreResumeCommonService_35", "tdc-cadm-formplugin", new Object[0]));
                String awardUnit = map.get("unit") == null || HRStringUtils.isBlank(map.get("unit").toString()) ? unit : map.get("unit").toString();
                String professionalName = map.get("professional_name") == null || HRStringUtils.isBlank(map.get("professional_name").toString()) ? name : map.get("professional_name").toString();
                String professionalLevel = map.get("prolevel_name") == null || HRStringUtils.isBlank(map.get("prolevel_name").toString()) ? level : map.get("prolevel_name").toString();

                String result = awardDate + by + awardUnit + sure + professionalName + professionalLevel;

                // Entries made only of placeholders are dropped, but the fixed words between the
                // parts do not count, so one real part is enough to keep an entry.
                if (getDate.equals(awardDate) && unit.equals(awardUnit) && name.equals(professionalName) && level.equals(professionalLevel)) {
                    return;
                }
                resultList.add(result);
            });
        });

        if (CollectionUtils.isEmpty(resultList)) {
            return "";
        }
        // Entries are separated by ";" plus a line break.
        return String.join(";\n", resultList);
    }

    /**
     * Accepts a Date, which it strips to midnight by formatting to yyyy-MM-dd and parsing again,
     * or a String in yyyy-MM-dd. Any other type, a missing value or a parse failure returns null,
     * and a failure is only logged.
     */
    private Date parseDate(Map<String, Object> map, String key) {
        Date data = null;
        if (map.get(key) != null) {
            try {
                if (map.get(key) instanceof Date) {
                    data = (Date) map.get(key);
                    // 去除时分秒
                    data = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(data, "yyyy-MM-dd"));
                } else if (map.get(key) instanceof String) {
                    data = HRDateTimeUtils.parseDate(map.get(key).toString(), "yyyy-MM-dd");
                }
            } catch (ParseException e) {
                LOG.error("parse awardtime fail ", e);
            }
        }
        return data;
    }

    /**
     * 职业技能+语言水平
     *
     * @param languageSkillsList
     * @param skillList
     * @return
     */
    public String languageAndSkillInfo(List<Map<String, Object>> languageSkillsList, List<Map<String, Object>> skillList) {
        // Language entries come first and skill entries after them, each as name plus level with
        // no separator. For example, language "English" with no grade gives "English" plus the
        // score placeholder.
        String languageType = ResManager.loadKDString("【语言种类】", "CadreResumeCommonService_20", "tdc-cadm-formplugin", new Object[0]);
        String languageLevel = ResManager.loadKDString("【分数等级】", "CadreResumeCommonService_21", "tdc-cadm-formplugin", new Object[0]);
        String skillName = ResManager.loadKDString("【技能名称】", "CadreResumeCommonService_22", "tdc-cadm-formplugin", new Object[0]);
        String masterType = ResManager.loadKDString("【掌握程度】", "CadreResumeCommonService_23", "tdc-cadm-formplugin", new Object[0]);
        List<String> resultList = Lists.newArrayList();

        // 1.语言水平：语言种类 分数等级，无语言种类显示【语言种类】，格式：【语言种类】【分数等级】；
        // 2.职业技能：无技能名称显示【技能名称】 无掌握程度显示【掌握程度】；
        if (!CollectionUtils.isEmpty(languageSkillsList)) {
            // A language entry is dropped only when both its language and its grade are missing or
            // blank.
            languageSkillsList.forEach(map -> {
                String language = map.get("language_name") == null || HRStringUtils.isBlank(map.get("language_name").toString()) ? languageType : map.get("language_name").toString();
                String level = map.get("grade") == null || HRStringUtils.isBlank(map.get("grade").toString()) ? languageLevel : map.get("grade").toString();
                if (languageType.equals(language) && languageLevel.equals(level)) {
                    return;
                }
                resultList.add(language + level);
            });
        }

        if (!CollectionUtils.isEmpty(skillList)) {
            // Skill entries use name and familiarityid_name, with the same drop rule as languages.
            skillList.forEach(map -> {
                String name = map.get("name") == null || HRStringUtils.isBlank(map.get("name").toString()) ? skillName : map.get("name").toString();
                String familiarity = map.get("familiarityid_name") == null || HRStringUtils.isBlank(map.get("familiarityid_name").toString()) ? masterType : map.get("familiarityid_name").toString();
                if (skillName.equals(name) && masterType.equals(familiarity)) {
                    return;
                }
                resultList.add(name + familiarity);
            });
        }

        if (CollectionUtils.isEmpty(resultList)) {
            return "";
        }

        // Either list may be null or empty on its own, and only when both give nothing is ""
        // returned.
        return String.join(";\n", resultList);
    }

    /**
     * 有数据，需要把当前数据清空
     *
     * @param educationalInfoList
     * @param resume
     */
    public void updateEducationEntryInfo(List<Map<String, Object>> educationalInfoList, DynamicObject resume) {
        // An empty list returns before the entry is touched, so the resume keeps its existing
        // education rows.
        if (CollectionUtils.isEmpty(educationalInfoList)) {
            return;
        }

        // 有数据，需要把当前数据清空
        DynamicObjectCollection dynamicObjectCollection = CADRE_RESUME_APPLICATION_SERVICE.newEducationEntry(resume);

        // One row is added per record, in input order, with no sorting. For example, gradutiondate
        // 2199-07-01 is stored as 2999-12-31 and shown as the "to now" text.
        educationalInfoList.forEach(map -> {
            DynamicObject dynamicObject = dynamicObjectCollection.addNew();
            Date startDate = parseDate(map, "admissiondate");
            Date endDate = parseDate(map, "gradutiondate");

            try {
                // 毕业时间为2199或者null时改为2999，文本为至今
                if (null == endDate || "2199".equals(HRDateTimeUtils.format(endDate, "yyyy"))) {
                    endDate = HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd");
                    // learnchangevalue is the display text for the end, either the "to now" text
                    // or the date as yyyy-MM-dd.
                    dynamicObject.set("learnchangevalue", getToNow());
                } else {
                    dynamicObject.set("learnchangevalue", HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
                }
            } catch (ParseException e) {
                LOG.error("updateEducationEntryInfo parse date error ", e);
            }
            // The row's description uses the same school/department/major rules as the tip text,
            // so a record with nothing filled gives "".
            String desc = schoolMajorInfo(map);

            dynamicObject.set("admissiondate", startDate);
            dynamicObject.set("gradutiondate", endDate);
            dynamicObject.set("collegedeptmajor", desc);
        });

        // The rebuilt collection replaces the resume's learnentryentity.
        resume.set("learnentryentity", dynamicObjectCollection);
    }

    /**
     * 有数据，需要把当前数据清空
     *
     * @param perWorkExpList 员工工作经历
     * @param empMap         员工任职信息
     * @param personId
     * @param resume
     */
    public void updateWorkEntryInfo(List<Map<String, Object>> perWorkExpList, Map<Long, List<Map<String, Object>>> empMap, Long personId, DynamicObject resume) {
        // Returns without changing the resume only when there are no experience records and no
        // position map at all.
        if (CollectionUtils.isEmpty(perWorkExpList) && (empMap == null || empMap.size() == 0)) {
            return;
        }

        // 有数据，需要把当前数据清空
        DynamicObjectCollection dynamicObjectCollection = CADRE_RESUME_APPLICATION_SERVICE.newWorkEntry(resume);

        // 先写工作经历
        if (!CollectionUtils.isEmpty(perWorkExpList)) {
            // 先根据开始时间排序  升序
            perWorkExpList = orderByStartDate(perWorkExpList);

            perWorkExpList.forEach(map -> {
                DynamicObject workRow = dynamicObjectCollection.addNew();

                // getEndDate reads "enddate" and maps missing or 2199 values to 2999-12-31.
                Date endDate = getEndDate(map);

                // 曾经工作的单位名称，显示【前雇主名称】+【担任职务】
                String preWorkUnitName = getPreWorkUnitName(map);
                Object startDate = map.get("startdate");

                // 无数据则略过
                if (HRStringUtils.isBlank(preWorkUnitName) && startDate == null) {
                    return;
                }
                // Formatting after getEndDate means both a 2199 end and a missing end compare
                // equal to 2999-12-31 and show as "to now".
                String formatEndDate = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");

                // 到现在的时间，到2999年，改为【至今】
                if ("2999-12-31".equals(formatEndDate)) {
                    workRow.set("workchangevalue", getToNow());
                } else {
                    workRow.set("workchangevalue", formatEndDate);
                }

                workRow.set("startdate", startDate);
                workRow.set("enddate", endDate);
                workRow.set("unitname", preWorkUnitName);
            });
        }
        if (empMap != null && empMap.size() > 0) {
            // orderByStartDate returns an empty list for a person missing from the map, so the
            // loop below then does nothing.
            List<Map<String, Object>> maps = empMap.get(personId);
            // 先根据开始时间排序  升序
            maps = orderByStartDate(maps);
            maps.forEach(map -> {

                // 获取任职信息的结束时间，如果为空或者2199改为2999年
                Date endDate = getEndDate(map);

                DynamicObject workRow = dynamicObjectCollection.addNew();

                Object startDate = map.get("startdate");
                // 当前任职的单位及岗位
                String currentWork = getCurrentWork(map);

                if (HRStringUtils.isBlank(currentWork) && null == startDate) {
                    return;
                }

                String formatEndDate = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");

                // 到现在的时间，到2999年，改为【至今】
                if ("2999-12-31".equals(formatEndDate)) {
                    workRow.set("workchangevalue", getToNow());
                } else {
                    workRow.set("workchangevalue", formatEndDate);
                }
                workRow.set("enddate", endDate);
                workRow.set("startdate", startDate);
                workRow.set("unitname", currentWork);
            });
        }
        // The rebuilt collection replaces workentryentity, including rows from both sources.
        resume.set("workentryentity", dynamicObjectCollection);
    }

    /**
     * 将员工任职中的行政组织同步到干部简历
     *
     * @param resume            干部简历
     * @param empPosMap         员工任职数据
     * @param personId          上述数据的人员id
     */
    public void updateRightTable(DynamicObject resume, Map<Long, List<Map<String, Object>>> empPosMap, Long personId) {
        // A null or empty position map leaves both admin-org fields unchanged.
        if (CollectionUtils.isEmpty(empPosMap)) {
            return;
        }
        if (!CollectionUtils.isEmpty(empPosMap)) {
            List<Map<String, Object>> maps = empPosMap.get(personId);
            // A person with no records also leaves the existing admin orgs in place.
            if (CollectionUtils.isEmpty(maps)) {
                return;
            }
            // The entry collection is emptied through the application service, while the
            // multi-select collection is cleared directly, so both start empty before refilling.
            DynamicObjectCollection adminOrgCollection = CADRE_RESUME_APPLICATION_SERVICE.emptyEntry(resume, "adminorgrightentity");
            DynamicObjectCollection resumeAdminOrgCollection = resume.getDynamicObjectCollection("resumeadminorg");
            if (!CollectionUtils.isEmpty(resumeAdminOrgCollection)) {
                resumeAdminOrgCollection.clear();
            }
            // Each record with an adminorg_id adds one multi-select item and one entry row.
            // Duplicates are not merged, so two positions in the same org give two items.
            maps.forEach(map -> {
                Object adminOrgId = map.get("adminorg_id");
                if (null == adminOrgId) {
                    return;
                }
                DynamicObject dynamicObject = resumeAdminOrgCollection.addNew();
                dynamicObject.set("fbasedataid", adminOrgId);

                DynamicObject row = adminOrgCollection.addNew();
                row.set("empadminorg", adminOrgId);
            });
            // Both collections are set back on the resume so the resume holds the refilled values.
            resume.set("adminorgrightentity",adminOrgCollection);
            resume.set("resumeadminorg",resumeAdminOrgCollection);
        }
    }

    /**
     * 获取结束日期，为空或为2199年时改为2999-12-31
     */
    private Date getEndDate(Map<String, Object> map) {
        // Shared by both blocks of updateWorkEntryInfo; a parse failure leaves a null end date and
        // is only logged.
        Date endDate = parseDate(map, "enddate");
        try {
            if (null == endDate || "2199".equals(HRDateTimeUtils.format(endDate, "yyyy"))) {
                endDate = HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd");
            }
        } catch (ParseException e) {
            LOG.error("updateEducationEntryInfo parse max end date error ", e);
        }
        return endDate;
    }

    /**
     * 有数据，需要把当前数据清空
     *
     * @param familyMemberList
     * @param resume
     */
    public void updateFamilyEntryInfo(List<Map<String, Object>> familyMemberList, DynamicObject resume) {
        // An empty list returns before the family entry is rebuilt, so existing rows stay.
        if (CollectionUtils.isEmpty(familyMemberList)) {
            return;
        }

        // 有数据，需要把当前数据清空
        DynamicObjectCollection dynamicObjectCollection = CADRE_RESUME_APPLICATION_SERVICE.newFamilyEntry(resume);

        // 配偶家庭信息
        List<Map<String, Object>> wifeList = Lists.newArrayList();

        // Spouse records are set aside rather than added as rows, so the family grid lists only
        // other relatives.
        familyMemberList.forEach(map -> {

            // 如果是配偶家庭信息
            if (ifWife(map)) {
                wifeList.add(map);
                return;
            }

            // Each non-spouse record adds a row with its relation id and name.
            DynamicObject memberRow = dynamicObjectCollection.addNew();
            memberRow.set("familymembship", map.get("familymembship_id"));
            memberRow.set("familymembername", map.get("name"));
        });
        // The family entry is set before the spouse check, so it is rebuilt even when no spouse
        // exists.
        resume.set("familyentryentity", dynamicObjectCollection);

        // With no spouse record the sname field is left as it was.
        if (CollectionUtils.isEmpty(wifeList)) {
            return;
        }
        // 配偶信息取第一个
        Map<String, Object> wifeMap = wifeList.get(0);
        // 配偶信息平铺到配偶栏目下
        resume.set("sname", wifeMap.get("name"));
    }

    /**
     * 配偶判断
     *
     * @param map
     * @return
     */
    public boolean ifWife(Map<String, Object> map) {
        // 1010 配偶
        return Long.parseLong(map.get("familymembship_id").toString()) == 1010;
    }

    /**
     * 根据开始时间正序，如果开始为null，显示到最后 2999-12-31
     *
     * @param maps
     * @return
     */
    public List<Map<String, Object>> orderByStartDate(List<Map<String, Object>> maps) {
        // Returns a new sorted list and leaves the input order unchanged, and a null input gives
        // an empty list. Records without a startdate get 2999-12-31 and so sort last, and a
        // present startdate must be a Date.
        if (CollectionUtils.isEmpty(maps)) {
            return Lists.newArrayList();
        }
        // 开始时间升序
        maps =
                maps.stream().sorted(
                        Comparator.comparing(map -> {
                            try {
                                // The sort is stable, so records with equal start dates keep their
                                // input order.
                                return map.get("startdate") == null ? HRDateTimeUtils.parseDate("2999-12-31") : (Date) map.get("startdate");
                            } catch (ParseException e) {
                                LOG.error("updateWorkEntryInfo error ", e);
                                // A parse failure on the fixed date is rethrown unchecked, because
                                // the comparator lambda cannot throw a checked exception.
                                throw new RuntimeException(e);
                            }
                        })
                ).collect(Collectors.toList());
        // The caller must use the returned list, because the argument is not reordered.
        return maps;
    }

    /**
     * 获取当前工作信息
     *
     * @param map
     * @return
     */
    public String getCurrentWork(Map<String, Object> map) {
        // Only the company gets a placeholder, while the position name is "" when the type is
        // missing or unmatched. For example, company "X" with an unmatched type gives "X".
        String companyStr = ResManager.loadKDString("【公司】", "CadreResumeCommonService_24", "tdc-cadm-formplugin", new Object[0]);
        // 1.岗位名称
        String positionName = getPositionName(map, map.get("apositiontype"));
        // 2.公司 为空时显示【公司】
        String company = map.get("company") ==  null ? companyStr : map.get("company").toString();

        // "" is returned only when the company is missing and there is no position name.
        if (companyStr.equals(company) && "".equals(positionName)) {
            return "";
        }
        return company + positionName;
    }

    /**
     * 获取曾经工作的单位名称
     *
     * @param workMap
     * @return
     */
    public String getPreWorkUnitName(Map<String, Object> workMap) {
        // Missing unitname or duty becomes its placeholder, for example unit "X" with no duty
        // gives "X" plus the duty placeholder.
        String preUnitName = ResManager.loadKDString("【前雇主名称】", "CadreResumeCommonService_25", "tdc-cadm-formplugin", new Object[0]);
        String prePosition = ResManager.loadKDString("【担任职务】", "CadreResumeCommonService_26", "tdc-cadm-formplugin", new Object[0]);
        // 曾经工作的单位名称+担任职务，为空时显示默认值
        String unitName = workMap.get("unitname") == null ? preUnitName : workMap.get("unitname").toString();
        String duty = workMap.get("duty") == null ? prePosition : workMap.get("duty").toString();

        // unitName 和 duty 都为【默认值】时，不显示
        if (preUnitName.equals(unitName) && prePosition.equals(duty)) {
            return "";
        }
        return unitName + duty;
    }

    /**
     * 获取对应字段的最新的人员档案数据
     * @param targetKey
     * @param view
     * @param personId
     */
    public void getNewData(String targetKey, IFormView view, long personId) {
        // Dispatches on the field key the user asked about. Each helper sets the "newdata" label
        // to the localized prefix plus the value and usually caches the bare value, and keys that
        // match no case change nothing.
        String before = ResManager.loadKDString("人员档案当前值：", "CadreResumeCommonService_33", "tdc-cadm-formplugin", new Object[0]);

        // The form must contain a label control named "newdata".
        Label label = view.getControl("newdata");
        IPageCache pageCache = view.getPageCache();

        switch (targetKey) {
            case "formername":
            case "birthday":
            case "folk":
            case "marriagestatus":
            case "healthstatus":
                // 1.曾用名、出生日期、民族、婚姻状况、健康状况
                getPersonInfo(targetKey, personId, label, pageCache, before);
                break;
            case "workunit":
            case "position":
            case "workunitposition":
                // 2.现单位及职务
                setCurrentWorkExperience(targetKey, personId, label, pageCache, before);
                break;
            case "firstworktimeunit":
                // 3.参加工作时间与单位
                setFirstWorkExperience(personId, label, pageCache, before);
                break;
            // These four keys share one education query and branch inside setEducationInfo.
            case "ftdegree":
            case "ftcollegedeptmajor":
                // 4.全日制教育学历+全日制教育毕业院校、所在院系、专业
                // 5.在职学历+在职毕业院校、所在院系、专业
            case "inservicedegree":
            case "iscollegedeptmajor":
                setEducationInfo(targetKey, personId, label, pageCache, before);
                break;
            case "idnumber":
                // 6.身份证号
                setIdNumber(personId, label, pageCache, before);
                break;
            case "dutytitle":
                // 7.现专业技术职务（评审任职资格）
                setDutyTitle(personId, label, pageCache, before);
                break;
            case "religion":
            case "nativeplace":
            case "birthplace":
                // 8.宗教信仰、籍贯、出生地
                setReligion(personId, targetKey, label, pageCache, before);
                break;
            case "langskill":
                // 9.语言水平与职业技能
                setSkill(personId, label, pageCache, before);
                break;
            case "sname":
                // 10.配偶姓名
                setWifeName(personId, label, pageCache, before);
            // Falling into default after the spouse case has no further effect, because default
            // only breaks.
            default:
                break;
        }
    }

    /**
     * 10.配偶姓名
     * @param personId
     * @param label
     * @param pageCache
     * @param before
     */
    private void setWifeName(long personId, Label label, IPageCache pageCache, String before) {
        // Queries hrpi_familymemb for the person and shows the first spouse's name, or "-" when
        // there is none.
        QFilter qFilter = new QFilter("person", "in", Collections.singletonList(personId));
        List<Map<String, Object>> familyMemberList = ExternalDataService.getHrpiCommonInfoByFilter("person,name,familymembship", qFilter, "hrpi_familymemb");
        String defaultName = "-";

        if (CollectionUtils.isEmpty(familyMemberList)) {
            // On the "-" paths the cache key is not written, so any value cached earlier stays.
            label.setText(before + defaultName);
            return;
        }
        // 过滤出配偶
        List<Map<String, Object>> wifeList = familyMemberList.stream().filter(map -> Long.parseLong(map.get("familymembship_id").toString()) == 1010)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(wifeList)) {
            label.setText(before + defaultName);
            return;
        }
        // 取第一个配偶的姓名
        Object newData =  wifeList.get(0).get("name") == null ? defaultName : wifeList.get(0).get("name");

        // The cache gets the name itself while the label shows it after the prefix.
        pageCache.put(TIPS_NEW_DATA_KEY, newData.toString());
        label.setText(before + newData);
    }

    /**
     * 8.宗教信仰、籍贯、出生地
     * @param personId
     * @param targetKey
     * @param label
     * @param pageCache
     * @param before
     */
    private void setReligion(long personId, String targetKey, Label label, IPageCache pageCache, String before) {
        // Reads the first hrpi_perregion record of the person and uses targetKey, which is
        // religion, nativeplace or birthplace, directly as the field key.
        String defaultResult = "-";
        QFilter qFilter = new QFilter("person", "in", Collections.singletonList(personId));
        List<Map<String, Object>> personRegionInfoList = ExternalDataService.getHrpiCommonInfoByFilter("politicalstatus,party,religion,nativeplace,birthplace", qFilter, "hrpi_perregion");
        String result;

        if (CollectionUtils.isEmpty(personRegionInfoList)) {
            result = defaultResult;
        } else {
            Map<String, Object> perRegion = personRegionInfoList.get(0);
            // A missing or blank value shows as "-".
            if (null == perRegion.get(targetKey) || HRStringUtils.isBlank(perRegion.get(targetKey).toString())) {
                result = defaultResult;
            } else {
                String localeValue;
                // 多语言进行区分
                if (perRegion.get(targetKey) instanceof OrmLocaleValue) {
                    localeValue = ((OrmLocaleValue) perRegion.get(targetKey)).getLocaleValue();
                } else {
                    localeValue = perRegion.get(targetKey).toString();
                }
                result = HRStringUtils.isBlank(localeValue) ? "-" : localeValue;
            }
        }

        // Unlike setWifeName, every path here writes the cache, including "-".
        pageCache.put(TIPS_NEW_DATA_KEY, result);
        label.setText(before + result);
    }

    /**
     * 7.现专业技术职务（评审任职资格）
     * @param personId
     * @param label
     * @param pageCache
     * @param before
     */
    private void setDutyTitle(long personId, Label label, IPageCache pageCache, String before) {
        // Asks the HR person query service for the person's records under search code "018", which
        // returns a map keyed by the person id as a string.
        Map<String, Object> param = Maps.newHashMap();
        param.put("identifyIdType", "PERID");
        param.put("searchType", Lists.newArrayList("018"));
        List<String> stringPersonIdList = Lists.newArrayList(String.valueOf(personId));
        param.put("identifyId", stringPersonIdList);
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonGenericQueryService", "queryEmployeeInfo", new Object[]{param});

        // Extracts the hrpi_perprotitle records, converted to plain maps, for each person id.
        Map<Long, List<Map<String, Object>>> targetMap = getTargetResult(result, "hrpi_perprotitle");

        List<Map<String, Object>> workTitleList = targetMap.get(personId);
        // A person missing from the result gives a null list, which getWorkTitle turns into "".
        String newData = getWorkTitle(workTitleList);

        if (HRStringUtils.isBlank(newData)) {
            newData = "-";
        }
        pageCache.put(TIPS_NEW_DATA_KEY, newData);
        label.setText(before + newData);
    }

    /**
     * 6.身份证号
     * @param personId
     * @param label
     * @param pageCache
     * @param before
     */
    private void setIdNumber(long personId, Label label, IPageCache pageCache, String before) {
        // Writes the credential number or "-" as it is, with no extra blank check, because
        // getCredentialNumber never returns "".
        String credentialNumber = getCredentialNumber(personId);

        pageCache.put(TIPS_NEW_DATA_KEY, credentialNumber);
        label.setText(before + credentialNumber);
    }

    /**
     * 4.全日制教育学历+全日制教育毕业院校、所在院系、专业
     * 5.在职学历+在职毕业院校、所在院系、专业
     * @param targetKey
     * @param personId
     * @param label
     * @param pageCache
     * @param before
     */
    private void setEducationInfo(String targetKey, long personId, Label label, IPageCache pageCache, String before) {
        // Fetches education records with search code "009" and extracts hrpi_pereduexp, then
        // formats them according to the target key.
        Map<String, Object> param = Maps.newHashMap();
        param.put("identifyIdType", "PERID");
        param.put("searchType", Lists.newArrayList("009"));
        List<String> stringPersonIdList = Lists.newArrayList(String.valueOf(personId));
        param.put("identifyId", stringPersonIdList);
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonGenericQueryService", "queryEmployeeInfo", new Object[]{param});

        Map<Long, List<Map<String, Object>>> educationMap = getTargetResult(result, "hrpi_pereduexp");

        List<Map<String, Object>> educationalInfoList = educationMap.get(personId);

        String newData;
        // ftdegree gives full-time education and degree, ftcollegedeptmajor gives full-time school
        // text, inservicedegree gives other-nature education and degree, and every other key, in
        // practice iscollegedeptmajor, gives other-nature school text.
        if ("ftdegree".equals(targetKey)) {
            newData = getEducationInfo(educationalInfoList);
        } else if ("ftcollegedeptmajor".equals(targetKey)) {
            newData = fullTimeGraduateInfo(educationalInfoList);
        } else if ("inservicedegree".equals(targetKey)) {
            newData = commonEducationInfo(educationalInfoList);
        } else {
            newData = commonGraduateInfo(educationalInfoList);
        }

        if (HRStringUtils.isBlank(newData)) {
            newData = "-";
        }
        pageCache.put(TIPS_NEW_DATA_KEY, newData);
        label.setText(before + newData);
    }

    /**
     * Requests language and professional skill records in one call and formats them through
     * languageAndSkillInfo.
     */
    private void setSkill(long personId, Label label, IPageCache pageCache, String before) {
        Map<String, Object> param = Maps.newHashMap();
        param.put("identifyIdType", "PERID");
        // 013:语言技能 ,024:职业技能
        param.put("searchType", Lists.newArrayList("013", "024"));
        List<String> stringPersonIdList = Lists.newArrayList(String.valueOf(personId));
        param.put("identifyId", stringPersonIdList);
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonGenericQueryService", "queryEmployeeInfo", new Object[]{param});

        // 语言技能
        Map<Long, List<Map<String, Object>>> langMap = getTargetResult(result, "hrpi_languageskills");
        // 职业技能
        Map<Long, List<Map<String, Object>>> skillMap = getTargetResult(result, "hrpi_rsmproskl");

        // Either list may be missing for the person, and languageAndSkillInfo handles each one on
        // its own.
        List<Map<String, Object>> languageSkillsList = langMap.get(personId);
        List<Map<String, Object>> skillList = skillMap.get(personId);

        String newData = languageAndSkillInfo(languageSkillsList, skillList);
        if (HRStringUtils.isBlank(newData)) {
            newData = "-";
        }
        pageCache.put(TIPS_NEW_DATA_KEY, newData);
        label.setText(before + newData);
    }

    /**
     * 3.参加工作时间与单位
     * @param personId
     * @param label
     * @param pageCache
     * @param before
     */
    private void setFirstWorkExperience(long personId, Label label, IPageCache pageCache, String before) {
        // Fetches work-experience records with search code "015" and extracts hrpi_preworkexp.
        Map<String, Object> param = Maps.newHashMap();
        param.put("identifyIdType", "PERID");
        param.put("searchType", Lists.newArrayList("015"));
        List<String> stringPersonIdList = Lists.newArrayList(String.valueOf(personId));
        param.put("identifyId", stringPersonIdList);
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonGenericQueryService", "queryEmployeeInfo", new Object[]{param});

        Map<Long, List<Map<String, Object>>> educationMap = getTargetResult(result, "hrpi_preworkexp");

        List<Map<String, Object>> perWorkExpList = educationMap.get(personId);

        String firstPos;
        // 可能不存在工作经历信息
        if (CollectionUtils.isEmpty(perWorkExpList)) {
            // With no experience records, the person's position relations are queried and the
            // experience list is passed as null, so getFirstPos takes its position branch.
            Map<Long, List<Map<String, Object>>> empMap = ExternalDataService.queryEmpposorgrels(Collections.singletonList(personId));
            firstPos = getFirstPos(empMap,null , personId);
        } else {
            // With experience records, empMap is passed as null, which is only read when the
            // experience list is empty.
            firstPos = getFirstPos(null, perWorkExpList, personId);
        }

        if (HRStringUtils.isBlank(firstPos)) {
            firstPos = "-";
        }
        pageCache.put(TIPS_NEW_DATA_KEY, firstPos);
        label.setText(before + firstPos);
    }

    /**
     * 2.现单位及职务
     * @param targetKey
     * @param personId
     * @param label
     * @param pageCache
     * @param before
     */
    private void setCurrentWorkExperience(String targetKey, long personId, Label label, IPageCache pageCache, String before) {
        // 岗位
        QFilter qFilter = new QFilter("person", "in", Collections.singletonList(personId));
        // Queries the person's position relations directly and wraps them in a one-entry map so
        // the map-based helpers can be reused.
        List<Map<String, Object>> empPosList = ExternalDataService.getHrpiCommonInfoByFilter("businessstatus,person,company,adminorg,apositiontype,position,job,stdposition,isprimary,postype,startdate,enddate", qFilter, "hrpi_empposorgrel");

        Map<Long, List<Map<String, Object>>> empMap = Maps.newHashMap();
        empMap.put(personId, empPosList);

        String newData;

        // workunitposition gives the full company/position text, position gives the latest primary
        // position name, and the remaining key, workunit, gives the primary record's company.
        if ("workunitposition".equals(targetKey)) {
            newData = appendWorkUnitAndPosition(empMap, personId);
        } else if ("position".equals(targetKey)) {
            newData = getMainPosition(empMap, personId);
        } else {
            newData = getMainCompany(empMap, personId);
        }

        if (HRStringUtils.isBlank(newData)) {
            newData = "-";
        }
        pageCache.put(TIPS_NEW_DATA_KEY, newData);

        label.setText(before + newData);
    }

    /**
     * 获取对应人员基本信息
     *
     * @param targetKey
     * @param personId
     * @param label
     * @param pageCache
     * @param before
     */
    private void getPersonInfo(String targetKey, long personId, Label label, IPageCache pageCache, String before) {
        // Birthday, former name and folk come from hrpi_pernontsprop, while marriage and health
        // status come from hrpi_pertsprop, and only the first record is used.
        QFilter qFilter = new QFilter("person", "in", Collections.singletonList(personId));
        List<String> personBaseKey = Lists.newArrayList("formername", "birthday", "folk");
        List<Map<String, Object>> personInfoList;

        if (personBaseKey.contains(targetKey)) {
            personInfoList = ExternalDataService.getHrpiCommonInfoByFilter("birthday,formername,folk", qFilter, "hrpi_pernontsprop");
        } else {
            personInfoList = ExternalDataService.getHrpiCommonInfoByFilter("marriagestatus,healthstatus", qFilter, "hrpi_pertsprop");
        }

        // With no record or no mapping, the method returns without updating the label or cache, so
        // the label keeps its previous text.
        if (CollectionUtils.isEmpty(personInfoList)) {
            return;
        }
        Map<String, Object> personInfo = personInfoList.get(0);
        if (null == personInfo) {
            return;
        }

        String field = FIELD_MAPPING.get(targetKey);
        if (HRStringUtils.isBlank(field)) {
            return;
        }
        String defaultValue = "-";
        String newData;
        // 民族，婚姻，健康
        if (field.contains("_id")) {
            // 民族，婚姻，健康 id
            long baseDataId = personInfo.get(field) == null ? 0L : (long) personInfo.get(field);
            // 民族，婚姻，健康，名称
            newData = personInfo.get(field.split("_")[0]) == null ? defaultValue : personInfo.get(field.split("_")[0]).toString();
            // 缓存基础资料id
            pageCache.put("tips_basedataid", String.valueOf(baseDataId));
            label.setText(before + newData);
        } else if (field.equals("birthday")) {
            // The birthday must be a Date. It is formatted with a localized pattern and cached as
            // tips_date as well as under the shared key.
            Date date = (Date) personInfo.get(field);
            if (null != date) {
                newData = HRDateTimeUtils.format(date, ResManager.loadKDString("yyyy年MM月dd日", "CadreResumeCommonService_34", "tdc-cadm-formplugin", new Object[0]));
                // 出生日期
                pageCache.put("tips_date", newData);
            } else {
                newData = defaultValue;
            }
            label.setText(before + newData);
        } else {
            // 曾用名等其他字段
            newData = personInfo.get(field) == null ? defaultValue : personInfo.get(field).toString();
            label.setText(before + newData);
        }
        // Every path that reaches the branches above ends here, so the shared key always receives
        // the shown value.
        pageCache.put(TIPS_NEW_DATA_KEY, newData);
    }

    /**
     * 员工任职或工作经历中，取开始时间最早的一条记录
     *
     * @param posList
     * @param companyField
     * @return
     */
    private String fistPosName(List<Map<String, Object>> posList, String companyField) {
        // 格式：【日期】在【单位】参加工作
        String in = ResManager.loadKDString("在", "CadreResumeCommonService_28", "tdc-cadm-formplugin", new Object[0]);
        String work = ResManager.loadKDString("参加工作", "CadreResumeCommonService_29", "tdc-cadm-formplugin", new Object[0]);
        String workUnit = ResManager.loadKDString("【工作单位】", "CadreResumeCommonService_30", "tdc-cadm-formplugin", new Object[0]);
        String startDate = ResManager.loadKDString("【参加工作日期】", "CadreResumeCommonService_31", "tdc-cadm-formplugin", new Object[0]);

        // An empty list gives "" before any record is converted.
        if (CollectionUtils.isEmpty(posList)) {
            return "";
        }

        // String start dates are turned into Dates in the caller's maps. A string that fails to
        // parse is set to null and then ignored.
        posList.forEach(map -> {
            if (map.get("startdate") instanceof String) {
                try {
                    map.put("startdate", HRDateTimeUtils.parseDate(map.get("startdate").toString(), "yyyy-MM-dd"));
                } catch (ParseException e) {
                    LOG.error("parse date error by {0}", e, map.get("startdate"));
                    map.put("startdate", null);
                }
            }
        });

        // 取开始时间最早的一条
        Optional<Map<String, Object>> optional = posList.stream()
                .filter(map -> map.get("startdate") != null)
                .min(Comparator.comparing(map -> (Date) map.get("startdate")));

        String company = workUnit;
        String date = startDate;

        if (optional.isPresent()) {
            Map<String, Object> firstEmpPosMap = optional.get();
            // 取第一条 格式：XXXX年xx月
            date = (firstEmpPosMap.get("startdate") == null ? startDate : HRDateTimeUtils.format((Date) firstEmpPosMap.get("startdate"), ResManager.loadKDString("yyyy年MM月", "CadreResumeCommonService_35", "tdc-cadm-formplugin", new Object[0])));
            company = firstEmpPosMap.get(companyField) == null ? workUnit : firstEmpPosMap.get(companyField).toString();
        }
        // With no dated record, both parts stay placeholders and the result is "". A dated record
        // with no unit still prints its date.
        if (workUnit.equals(company) && startDate.equals(date)) {
            return "";
        }
        return date + in + company + work;
    }

    /**
     * 默认【任岗名称】
     * @return
     */
    private String defaultPositionName() {
        // The position placeholder is also compared against in appendWorkUnitAndPosition, so both
        // uses must load the same resource.
        return ResManager.loadKDString("【任岗名称】","CadreResumeCommonService_32" , "tdc-cadm-formplugin" , new Object[0]);
    }

    /**
     * 根据任职信息列表计算服务年限
     * @param postList 任职信息集合
     * @return 年限
     */
    public BigDecimal setMainPostServiceLen(List<Map<String, Object>> postList) {
        // Each open end, whether null, 2999 or 2199, is replaced by the current time. The periods
        // then go to DateUtil.getTimePeriodsUnion with a false flag, and getTotalYear totals the
        // returned start-to-end map.
        List<TimePeriodBo> periodBoList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(postList)) {
            // No records gives a total of zero years.
            return new BigDecimal(0);
        }

        postList.forEach(map -> {
            TimePeriodBo periodBo = new TimePeriodBo();
            // Start and end values must be Dates or null, because of the casts. A null start is
            // passed on as it is.
            Date startDate = (Date) map.get("startdate");
            Date endDate = (Date) map.get("enddate");
            // 结束日期 2999 or 2199 or null ,则为至今 取当前日期
            if (null == endDate || HRDateTimeUtils.format(endDate, "yyyy").equals("2999")
                || HRDateTimeUtils.format(endDate, "yyyy").equals("2199")) {
                endDate = new Date();
            }
            periodBo.setBeginTime(startDate);
            periodBo.setEndTime(endDate);
            periodBoList.add(periodBo);
        });

        Map<Date, Date> timePeriodsUnion = DateUtil.getTimePeriodsUnion(false, periodBoList);
        return DateUtil.getTotalYear(timePeriodsUnion);
    }

    /**
     * 判断行中是否存在非空值，全部为空时返回false
     */
    public boolean autoDeleteEmptyRow(int rowIndex, DynamicObjectCollection dynamicObjectCollection) {
        // Returns true when at least one checked property of the row has a value, and false when
        // all are empty, so callers skip rows that return false. For example, a row holding only
        // seq 1 and id 0 returns false.
        DynamicObject dynamicObject = dynamicObjectCollection.get(rowIndex);
        DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();

        // 各字段是否为空
        List<Boolean> rowResult = Lists.newArrayList();

        // Sequence and "to now" flags are ignored, because they have values even in rows the user
        // left empty.
        List<String> returnFieldList = Lists.newArrayList("seq", "learntonowselect", "worktonowselect");

        properties.forEach(property -> {
            String name = property.getName();

            if (returnFieldList.contains(name)) {
                return;
            }
            // id默认为0
            if ("id".equals(name) && (null == property.getValue(dynamicObject) || 0L == Long.parseLong(property.getValue(dynamicObject).toString()))) {
                return;
            }
            Object value = property.getValue(dynamicObject);
            // Reference and date values count as filled whenever they are present.
            if (value instanceof DynamicObject) {
                rowResult.add(false);
            } else if (value instanceof Date) {
                rowResult.add(false);
            } else if (value instanceof String || value instanceof ILocaleString) {
                // Text and multi-language values count as empty when blank in the current locale.
                String strValue = value instanceof String ? (String) value : ((ILocaleString) value).getLocaleValue();
                if (HRStringUtils.isBlank(strValue)) {
                    rowResult.add(true);
                } else {
                    rowResult.add(false);
                }
            } else if (null == value || 0L == Long.parseLong(value.toString())) {
                rowResult.add(true);
            } else {
                rowResult.add(false);
            }
        });

        return rowResult.contains(false);
    }

    /**
     * Groups records by person_id and skips missing or zero ids, keeping input order within each
     * person's list. A present id must be a Long, because of the cast.
     */
    public Map<Long, List<Map<String, Object>>> toPersonMap(List<Map<String, Object>> list) {
        if (CollectionUtils.isEmpty(list)) {
            return Maps.newHashMap();
        }
        Map<Long, List<Map<String, Object>>> personMap = Maps.newHashMap();

        list.forEach(map -> {
            Object personObj = map.get("person_id");
            if (null == personObj || 0L == Long.parseLong(personObj.toString())) {
                return;
            }
            long personId = (long) personObj;
            List<Map<String, Object>> maps = personMap.get(personId);
            // A new list is made for a person's first record, and the put then stores or re-stores
            // that same list.
            if (null == maps) {
                maps = Lists.newArrayList();
            }
            maps.add(map);
            personMap.put(personId, maps);
        });
        return personMap;
    }

    /**
     * 打开新窗口并将当前数据进行传递
     *
     * @param targetFormId
     * @param view
     * @param needShowEntryEntityName
     * @param operateKey
     * @param formPlugin
     */
    public void showNewDataEntry(IFormView view, String targetFormId, String needShowEntryEntityName, String operateKey, IFormPlugin formPlugin) {
        // The form's person field must be set, because its id is read without a null check.
        IDataModel model = view.getModel();
        DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true).getDynamicObjectCollection(needShowEntryEntityName);
        long personId = ((DynamicObject) model.getValue("person")).getLong("id");

        Map<String, Object> customParam = Maps.newHashMap();
        customParam.put("personId", personId);
        // The chosen entry collection is sent to the new form as Base64 text under "entryentity",
        // which createOriginalEntry reads back.
        customParam.put("entryentity", SerializationUtils.serializeToBase64(dynamicObjectCollection));

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setCustomParams(customParam);
        formShowParameter.setFormId(targetFormId);

        // When the modal closes, formPlugin receives a callback whose id is operateKey, so the
        // caller can tell which entry was edited.
        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, operateKey));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(formShowParameter);
    }

    public FormShowParameter showForm(String targetFormId) {
        // Returns the parameter without showing it, so the caller can add parameters before
        // showing the form.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(targetFormId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        return formShowParameter;
    }

    /**
     * 生成原始值分录
     *
     * @param view
     * @param formShowParameter
     * @param originalFields
     */
    public void createOriginalEntry(IFormView view, FormShowParameter formShowParameter, List<String> originalFields) {
        // Rebuilds this form's "entryentity" grid from the serialized entry passed by
        // showNewDataEntry, with columns in originalFields order.
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        Map<String, Object> customParams = formShowParameter.getCustomParams();

        // A missing parameter map or entry value returns before beginCreateEntry, so the model is
        // never left in init mode.
        if (null == customParams || customParams.size() == 0) {
            return;
        }

        if (null == customParams.get("entryentity")) {
            return;
        }
        DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) SerializationUtils.deSerializeFromBase64(customParams.get("entryentity").toString());
        TableValueSetter vs = beginCreateEntry(model, originalFields, "entryentity");

        dynamicObjectCollection.forEach(dynamicObject -> {
            // The row checked is found by seq minus one, clamped to 0, in the deserialized
            // collection. With seq values 1..n in order, this is the current row.
            int seq = dynamicObject.getInt("seq");
            int index = Math.max(seq - 1, 0);

            // 用户创建空行，为空行则删除
            boolean delFlag = autoDeleteEmptyRow(index, dynamicObjectCollection);
            // Rows with no data are skipped, so rows a user added and left empty are not copied.
            if (!delFlag) {
                return;
            }

            List<Object> rowValues = Lists.newArrayList();

            originalFields.forEach(field -> {
                // 基础资料字段需要取ID
                if ("familymembship".equals(field)) {
                    rowValues.add(dynamicObject.get(field + ".id"));
                } else if ("familypoliticalstatus".equals(field)) {
                    rowValues.add(dynamicObject.get(field+ ".id"));
                } else {
                    rowValues.add(dynamicObject.get(field));
                }
            });
            // Values are added in originalFields order, which matches the column order given to
            // the TableValueSetter.
            vs.addRow(rowValues.toArray());
        });
        // 创建原始值分录
        endCreateEntry(model, "entryentity", vs);
        view.updateView("entryentity");
    }

    /**
     * 更新 Date，若为2199年，则加800年转为2999年；若为空，则为 null
     *
     * @param date
     * @return
     */
    public Date updateDate(Date date) {
        // A null date stays null, and other years are returned unchanged. For example, 2199-06-30
        // becomes 2999-06-30.
        if (null == date) {
            return null;
        }
        int year = HRDateTimeUtils.getYear(date);
        if (year == 2199) {
            return HRDateTimeUtils.addYear(date, 800);
        }
        return date;
    }

    /**
     * 根据结束时间显示或隐藏至今或结束时间（对应分录结束时间为2199和2999时，勾选至今，结束时间清空且不可编辑）
     *
     * @param view
     * @param entryName       分录名
     * @param endDateField    结束时间字段
     * @param endDateShowField 结束时间显示字段
     * @param selectKey       选择字段
     */
    public void showOrHideEndDate(IFormView view, String entryName, String endDateField, String endDateShowField, String selectKey) {
        // For each row of the entry, an end date in 2999 or 2199 ticks the "to now" field, clears
        // the display date and disables it. Any other date, or none, is copied to the display
        // field and unticks the flag.
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        DynamicObjectCollection entityEntity = model.getEntityEntity(entryName);
        if (CollectionUtils.isEmpty(entityEntity)) {
            return;
        }
        entityEntity.forEach(dynamicObject -> {
            // The row index comes from seq minus one, clamped to 0, so seq values must match row
            // positions.
            int req = dynamicObject.getInt("seq");
            Date endDate = dynamicObject.getDate(endDateField);
            int index = Math.max(req - 1, 0);
            if (null != endDate && (HRDateTimeUtils.format(endDate, "yyyy").equals("2999") || HRDateTimeUtils.format(endDate, "yyyy").equals("2199"))) {
                // 勾选至今
                model.setValue(selectKey, Boolean.TRUE, index);
                // 结束时间清空且不可编辑
                model.setValue(endDateShowField, null, index);
                view.setEnable(Boolean.FALSE, index, endDateShowField);
            } else {
                // This branch does not call setEnable, so a display field disabled earlier stays
                // disabled.
                model.setValue(endDateShowField, endDate, index);
                model.setValue(selectKey, Boolean.FALSE, index);
            }
        });
        // One view refresh after the loop shows all the row changes together.
        view.updateView(entryName);
    }

    /**
     * 结束生成 entry，并结束数据模型初始化。
     *
     * @param model
     * @param entryName
     * @param vs
     */
    public void endCreateEntry(AbstractFormDataModel model, String entryName, TableValueSetter vs) {
        // Must follow beginCreateEntry on the same model and entry, because it adds the collected
        // rows and ends the init started there.
        model.batchCreateNewEntryRow(entryName, vs);
        model.endInit();
    }

    /**
     * 开始生成 entry
     *
     * @param model
     * @param fields
     * @param entryName
     */
    public TableValueSetter beginCreateEntry(AbstractFormDataModel model, List<String> fields, String entryName) {
        // Existing rows are deleted before init begins, so the grid holds only the rows added
        // through the returned setter. Each addRow array must follow the order of fields.
        model.deleteEntryData(entryName);
        model.beginInit();
        return new TableValueSetter(fields.toArray(new String[0]));
    }

    /**
     * 值覆盖的提醒
     *
     * @param view
     * @param args
     * @param cover
     * @param formPlugin
     */
    public void entryCoverDoBefore(IFormView view, BeforeDoOperationEventArgs args, String cover, IFormPlugin formPlugin) {
        // Only an operation whose key equals cover shows the confirm box. The operation is not
        // cancelled here, and the box's callback id is the operate key, which coverCallBack
        // compares with cover.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        if (cover.equals(operateKey)) {
            // 初始化ConfirmCallBackListener
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(operateKey, formPlugin);
            // 弹出确认提示框
            view.showConfirm(ResManager.loadKDString("用人员档案值覆盖当前值，该操作不可逆，确认继续？", "CadreResumeCommonService_27", "tdc-cadm-formplugin", new Object[0])
                    , MessageBoxOptions.OKCancel, confirmCallBackListener);
        }
    }

    /**
     * On a "Yes" answer to the cover confirm, returns the rows of "entryentitynew" to the parent
     * view and closes this form. Any other button or callback id does nothing.
     */
    public void coverCallBack(IFormView view, MessageBoxClosedEvent messageBoxClosedEvent, String cover) {
        IDataModel model = view.getModel();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (cover.equals(callBackId) && "Yes".equals(messageBoxClosedEvent.getResultValue())) {
            String newEntryName = "entryentitynew";
            DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true).getDynamicObjectCollection(newEntryName);
            view.returnDataToParent(dynamicObjectCollection);
            view.close();
        }
    }

    /**
     * 覆盖当前分录值
     *
     * @param view
     */
    public void coverUpdateEntry(IFormView view, DynamicObjectCollection dynamicObjectCollection, List<String> fields, String entryName) {
        // An empty or null collection only deletes the grid rows, with no init calls. Otherwise
        // rows are rebuilt through setEntryValue in fields order.
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();

        if (null == dynamicObjectCollection || dynamicObjectCollection.size() == 0) {
            model.deleteEntryData(entryName);
            return;
        }

        TableValueSetter vs = beginCreateEntry(model, fields, entryName);

        // These fields are copied as Dates from their "new" counterparts.
        List<String> dateFieldList = Lists.newArrayList("admissiondate", "gradutiondate", "startdate", "enddate", "familybirthday");

        dynamicObjectCollection.forEach(dynamicObject -> {
            List<Object> result = Lists.newArrayList();
            fields.forEach(field -> {
                // setEntryValue adds exactly one value per field, so each row array keeps the
                // column order given to the setter.
                setEntryValue(field, dynamicObject, result, dateFieldList);
            });
            vs.addRow(result.toArray());
        });

        endCreateEntry(model, entryName, vs);

        view.updateView(entryName);
    }

    /**
     * 根据选择填表的字段设置分录值
     *
     * @param field
     * @param newRow
     * @param result
     * @param dateFieldList
     */
    private void setEntryValue(String field, DynamicObject newRow, List<Object> result, List<String> dateFieldList) {
        // 关系类型需要取id
        if ("familymembship".equals(field)) {
            // Each value is read from the field name plus "new". The relation type is stored as
            // the id of the base data object.
            result.add(newRow.getLong(field + "new.id"));
            return;
        }

        // 多语言文本字段以LocaleString取值
        if ("collegedeptmajor".equals(field) || "unitname".equals(field) || "familymembername".equals(field)) {
            LocaleString localeString = new LocaleString();
            String name = RequestContext.get().getLang().name();
            Lang from = Lang.from(name);
            String value = newRow.getString(field + "new");

            localeString.setItem(from.toString(), value);
            result.add(localeString);
            return;
        }

        if (dateFieldList.contains(field)) {
            result.add(newRow.getDate(field + "new"));
            return;
        }

        // 教育经历、工作经历至今时间转化
        if ("learnchangevalue".equals(field)) {
            // The end text is rebuilt from the new graduation date, so 2999-12-31 shows as "to
            // now" and other dates show as yyyy-MM-dd.
            String graduateDate = HRDateTimeUtils.format(newRow.getDate("gradutiondatenew"), "yyyy-MM-dd");
            if ("2999-12-31".equals(graduateDate)) {
                result.add(getToNow());
            } else {
                result.add(graduateDate);
            }
            return;
        }

        if ("workchangevalue".equals(field)) {
            // Uses the same rule as the education end, read from enddatenew.
            String endDate = HRDateTimeUtils.format(newRow.getDate("enddatenew"), "yyyy-MM-dd");
            if ("2999-12-31".equals(endDate)) {
                result.add(getToNow());
                return;
            }
            result.add(endDate);
            return;
        }

        // 取普通类型的值
        result.add(newRow.get(field + "new"));
    }

    /**
     * 设置锚点字段
     *
     * @param anchorMap        锚点数据
     * @param view
     * @param anchorControlName
     */
    public void setAnchorItems(Map<String, String> anchorMap, IFormView view, String anchorControlName) {
        // Anchors are added in the map's iteration order, so a LinkedHashMap keeps the caller's
        // order.
        List<AnchorItems> list = Lists.newArrayList();
        anchorMap.forEach((target, caption) -> {
            AnchorItems anchorItems = new AnchorItems();
            anchorItems.setTarget(target);
            anchorItems.setCaption(caption);
            list.add(anchorItems);
        });
        // The control must exist under this name and be an AnchorControl, because the result is
        // used without checks.
        AnchorControl anchorCtl = view.getControl(anchorControlName);
        anchorCtl.setHighlight(true);
        anchorCtl.addItems(list);
    }

    /**
     * 根据上级页面的状态来显示或隐藏对应的查看变量标识
     *
     * @param currentView
     * @param visibleBtn
     */
    public void parentViewStatusVisible(IFormView currentView, String visibleBtn) {
        // A parent in VIEW status hides the button and ADDNEW or EDIT shows it, while any other
        // status leaves visibility as it is. The form must have a parent view.
        IFormView parentView = currentView.getParentView();
        FormShowParameter formShowParameter = parentView.getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();

        if (OperationStatus.VIEW.getValue() == status.getValue()) {
            currentView.setVisible(false, visibleBtn);
        } else if (OperationStatus.ADDNEW.getValue() == status.getValue() || OperationStatus.EDIT.getValue() == status.getValue()) {
            currentView.setVisible(true, visibleBtn);
        }
    }

    public boolean windowUpdatePer(IFormView view) {
        // 校验当前用户的修改权限
        long currUserId = RequestContext.get().getCurrUserId();
        // The check uses the current user's id. When permission is missing, the user sees an error
        // notification and the caller gets false.
        boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "cadm", "cadm_resume", UPDATE_LIMIT);
        if (!hasPerm) {
            view.showErrorNotification(ResManager.loadKDString("无\"干部履历\"的“修改”权限，请联系管理员。", "CadreResumeCommonService_36", "tdc-cadm-formplugin", new Object[0]));
        }
        return hasPerm;
    }

    public boolean windowPrintPer(IFormView view) {
        // 校验当前用户的打印权限
        long currUserId = RequestContext.get().getCurrUserId();
        // Same as windowUpdatePer but checks the print permission item.
        boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "cadm", "cadm_resume", PRINT_LIMIT);
        if (!hasPerm) {
            view.showErrorNotification(ResManager.loadKDString("无\"干部履历\"的“打印”权限，请联系管理员。", "CadreResumeCommonService_37", "tdc-cadm-formplugin", new Object[0]));
        }
        return hasPerm;
    }

    /**
     * 4.全日制教育学历+全日制教育毕业院校、所在院系、专业
     * @param educationalInfoList
     * @return
     */
    public String fullTimeGraduateInfo(List<Map<String, Object>> educationalInfoList) {
        // Full-time counterpart of commonGraduateInfo. Null input, or input without full-time
        // records, gives "".
        if (CollectionUtils.isEmpty(educationalInfoList)) {
            return "";
        }

        // 全日制教育经历
        List<Map<String, Object>> fullTimeEducationList = getFullTimeEducationList(educationalInfoList);

        if (CollectionUtils.isEmpty(fullTimeEducationList)) {
            return "";
        }

        // 最高学历基本信息
        Map<String, Object> fullTimeHighestEducationInfo = getHighestEducationInfo(fullTimeEducationList);

        return schoolMajorInfo(fullTimeHighestEducationInfo);
    }

    /**
     * 过滤数据规则
     * @param view
     * @param args
     * @return 是否存在权限异常
     */
    public boolean dataRuleValidate(IFormView view, BeforeDoOperationEventArgs args) {
        // 列表页面的数据权限已变更时提示并取消操作
        IFormView parentView = view.getParentView();
        if (!(parentView instanceof ListView)) {
            parentView = parentView.getParentView();
        }
        FormShowParameter formShowParameter = parentView.getFormShowParameter();
        boolean cancelDataRight = formShowParameter.isCancelDataRight();

        // When data rights are cancelled, an OK-only message is shown and the operation is
        // cancelled if event args were given.
        if (cancelDataRight) {
            view.showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "CadreResumePrintWindowPlugin_0", "tdc-cadm-formplugin",new Object[0]), MessageBoxOptions.OK, ConfirmTypes.Default, new ConfirmCallBackListener("CadreResumePrintWindowPlugin"));
            if (null != args) {
                args.setCancel(true);
            }
        }
        return cancelDataRight;
    }

    /**
     * 获取批量接口的结果
     *
     * @param result
     * @param targetName
     * @return
     */
    public Map<Long, List<Map<String, Object>>> getTargetResult(Map<String, Map<String, Object>> result, String targetName) {
        // result is keyed by person id as a numeric string, and each value maps entity names to
        // record lists. The output maps person ids to the chosen entity's records.
        if (CollectionUtils.isEmpty(result)) {
            return Maps.newHashMap();
        }
        Map<Long, List<Map<String, Object>>> targetResultMap = Maps.newHashMap();
        result.forEach((personIdStr, map) -> {
            if (null == map) {
                return;
            }
            Long personId = Long.parseLong(personIdStr);
            Object o = map.get(targetName);
            if (null == o) {
                return;
            }
            // A JSON round trip turns the value into plain lists and maps, which callers read by
            // key.
            List<Map<String, Object>> targetMapList = (List<Map<String, Object>>) SerializationUtils.fromJsonString(SerializationUtils.toJsonString(o), ArrayList.class);

            // For hrpi_percre, the whole person is skipped when the first record's credential type
            // is not 1010, even if later records would match.
            if ("hrpi_percre".equals(targetName) && !CollectionUtils.isEmpty(targetMapList)) {
                if (1010 != Long.parseLong(targetMapList.get(0).get("credentialstype_id").toString())) {
                    return;
                }
            }
            targetResultMap.put(personId, targetMapList);
        });
        return targetResultMap;
    }

    /**
     * 至今
     * @return
     */
    public String getToNow() {
        // Resource text shown for open-ended dates. It is written to learnchangevalue and
        // workchangevalue and also produced by setEntryValue.
        return ResManager.loadKDString("至今", "CadreResumeCommonService_38", "tdc-cadm-formplugin", new Object[0]);
    }
}
