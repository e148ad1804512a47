/*
 * Builds initial tenure records for the employees returned by the talent service and saves them in
 * one batch. startPageInit splits the employee ids into pages of at most 1000 and runs
 * dealTenureInitTask for each page, on the shared pool when there is more than one page. Each page
 * task reads current employee-position rows and drops any row whose depemp already has a tenure.
 * It then matches each remaining row to its newest appointment record by a composed key and fills
 * a new object in buildTenure. The rows used are collected in pulledEmpPosList and flagged as
 * pulled only after the batch save returns.
 */
package kd.tdc.cadm.bussiness.taskService;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.AppointRecordService;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.application.external.TalentService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.tenure.enums.PositiveStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;

/**
 * The services and the thread pool are static and shared by all instances, while each instance has
 * its own ExternalService and pulledEmpPosList, so one instance should run one init at a time.
 */
public class TenureInitService {
    private final Log LOG = LogFactory.getLog(TenureInitService.class);

    private static final TalentService TALENT_SERVICE = ServiceFactory.getService(TalentService.class);
    private static final TenureApplicationService TENURE_APPLICATION_SERVICE = ServiceFactory.getService(TenureApplicationService.class);

    private static final AppointRecordService APPOINT_RECORD_SERVICE = ServiceFactory.getService(AppointRecordService.class);
    private final ExternalService EXTERNAL_SERVICE = new ExternalService();

    /**
     * Used only when there are more than MAX_EXECUTE_SIZE employees, and then every page is
     * submitted to it; the two numbers are passed to the pool factory as they stand.
     */
    private static final ExecutorService EXECUTOR_SERVICE = ThreadPools.newCachedExecutorService("TenureInitServicePool", 5, 20);
    /**
     * 单个任务处理的员工数量上限
     */
    private static final int MAX_EXECUTE_SIZE = 1000;
    /**
     * TDC业务字段
     */
    private static final long TDC_BUSINESS_FIELD = 106010L;
    /**
     * 待更新拉取标识的任职经历，批量保存成功后统一更新
     */
    private final List<Map<String, Object>> pulledEmpPosList = Collections.synchronizedList(Lists.newArrayList());

    /**
     * Runs the whole initialization on the caller's thread and returns only after every page has
     * finished and the save and flag update are done.
     */
    public void init() {
        startPageInit();
    }

    private void startPageInit() {
        List<DynamicObject> resultList = Lists.newArrayList();
        // Clearing first drops rows left from an earlier run that stopped before its final clear,
        // for example when batchSave threw.
        pulledEmpPosList.clear();
        // 拉取talent员工ID
        List<Long> employeeList = getEmployeeListFromTalent();
        // if talent is empty , it won't init tenure
        if (CollectionUtils.isEmpty(employeeList)) {
            LOG.error(" tenure init fail by talent employee is empty!!!");
            return;
        }
        List<CompletableFuture<List<DynamicObject>>> futureResultList = Lists.newArrayList();
        // 数据>1000则进行分页处理，减少单task压力
        int employSize = employeeList.size();
        if (employSize > MAX_EXECUTE_SIZE) {
            // Ceiling division: 2500 employees give (2500 + 999) / 1000 = 3 pages, covering index
            // ranges [0,1000), [1000,2000) and [2000,2500).
            int num = (employSize + MAX_EXECUTE_SIZE - 1) / MAX_EXECUTE_SIZE;
            for (int i = 0; i < num; i++) {
                int fromIndex = i * MAX_EXECUTE_SIZE;
                int toIndex = Math.min((i + 1) * MAX_EXECUTE_SIZE, employSize);
                // subList is a view on employeeList, which nothing modifies afterwards, so the
                // tasks can read their slices concurrently.
                final List<Long> currentEmployeeList = employeeList.subList(fromIndex, toIndex);
                CompletableFuture<List<DynamicObject>> futureResult = CompletableFuture.supplyAsync(() -> dealTenureInitTask(currentEmployeeList), EXECUTOR_SERVICE);
                futureResultList.add(futureResult);
            }
            // join waits for the pages in submission order; an exception in any task is rethrown
            // here as a CompletionException, which ends the run before anything is saved.
            futureResultList.forEach(future -> {
                List<DynamicObject> result = future.join();
                if (CollectionUtils.isEmpty(result)) {
                    return;
                }
                resultList.addAll(result);
            });
        } else {
            // With 1000 or fewer employees the single page runs directly on the caller's thread.
            List<DynamicObject> result = dealTenureInitTask(employeeList);
            if (!CollectionUtils.isEmpty(result)){
                resultList.addAll(result);
            }
        }
        if (CollectionUtils.isEmpty(resultList)) {
            return;
        }
        // All pages are saved in one call, and the pulled flags are written only after it returns,
        // so no row is flagged when the save throws.
        TENURE_APPLICATION_SERVICE.batchSave(resultList.toArray(new DynamicObject[0]));
        // 更新原任职经历拉取标识
        this.updateRelationToPulled(pulledEmpPosList, new Date());
        pulledEmpPosList.clear();
    }

    /**
     * Builds new tenure objects for one page of employees without saving them. It only records the
     * source relations of the rows it built, to be flagged as pulled after the save.
     */
    private List<DynamicObject> dealTenureInitTask(List<Long> employeeList) {
        // 查询有效的任职经历
        List<Map<String, Object>> inUsingEmpPosList = getInUsingEmpPos(employeeList);
        if (CollectionUtils.isEmpty(inUsingEmpPosList)) {
            return Lists.newArrayList();
        }
        // 过滤掉带标识的员工，不需要生成经历
        inUsingEmpPosList = ExternalDataService.filterManagerEmpPos(inUsingEmpPosList);
        if (CollectionUtils.isEmpty(inUsingEmpPosList)) {
            return Lists.newArrayList();
        }
        // 查询当前任职经历已经有生成的经历，过滤掉已存在的
        List<Object> depEmpList = inUsingEmpPosList.stream().filter(map -> map.get("depemp_id")!=null)
                .map(map -> map.get("depemp_id")).collect(Collectors.toList());
        // Any existing tenure with the same depemp excludes the row, whatever its other fields
        // hold.
        List<Map<String, Object>> tenureList = getTenureListByDepEmpIds(depEmpList);
        Map<Object, List<Map<String, Object>>> depEmpTenureMap = tenureList.stream().filter(map -> map.get("depemp") != null)
                .collect(Collectors.groupingBy(map -> map.get("depemp")));
        List<Map<String, Object>> canUseEmpPosList = Lists.newArrayList();
        // Rows without a depemp_id are skipped here as well, so they never get a tenure.
        inUsingEmpPosList.forEach(empPosMap -> {
            if (null == empPosMap.get("depemp_id")) {
                return;
            }
            Object depEmpId = empPosMap.get("depemp_id");
            List<Map<String, Object>> maps = depEmpTenureMap.get(depEmpId);
            if (!CollectionUtils.isEmpty(maps)) {
                return;
            }
            canUseEmpPosList.add(empPosMap);
        });
        if (CollectionUtils.isEmpty(canUseEmpPosList)) {
            LOG.info("dealTenureInitTask all empPos have tenure,no need create");
            return Lists.newArrayList();
        }
        // 查询任免记录
        List<Map<String, Object>> appointRecordList = getAppointRecordByEmployees(employeeList);
        // 任免记录变成map
        Map<String, List<Map<String, Object>>> groupEmployeeInfoMap = appointRecordList.stream()
                .collect(Collectors.groupingBy(record -> "" + record.get("employee_id") + record.get("positiontype")
                        // id加任免类别，区分同员工同标准岗位
                        + appendKey(record.get("positiontype"), "standardposition_id", record)));
        // 查询人力bu
        Set<Object> adminOrgIdSet = canUseEmpPosList.stream().filter(map -> map.get("adminorg_id") != null)
                .map(map -> map.get("adminorg_id")).collect(Collectors.toSet());
        // Looks up HR business units for the distinct admin orgs of the remaining rows, then
        // groups the result by adminOrgId.
        List<Map<String, Long>> hrBuList = getHrBuByBusinessType(Lists.newArrayList(adminOrgIdSet));
        // Starts empty so buildTenure finds no unit when the lookup returns nothing.
        Map<Long, List<Map<String, Long>>> adminOrgIdMap = Maps.newHashMap();
        if (!CollectionUtils.isEmpty(hrBuList)) {
            adminOrgIdMap = hrBuList.stream().collect(Collectors.groupingBy(hrBu -> hrBu.get("adminOrgId")));
        }
        // Effectively final copy, needed because the lambda below captures it.
        final Map<Long, List<Map<String, Long>>> finalAdminOrgIdMap = adminOrgIdMap;
        // 赋值
        Date now = new Date();
        List<DynamicObject> resultList = Lists.newArrayList();
        // 批量获取员工的职级信息
        DynamicObject[] empJobDy = EXTERNAL_SERVICE.queryEmpJobLevelByEmpIds(Sets.newHashSet(employeeList));
        // Queried for all employees of the page and keyed by employee; when several job-level rows
        // share an employee, the first one in the array is kept.
        Map<Long, DynamicObject> jobLevelMap = null == empJobDy || empJobDy.length == 0
                ? Maps.newHashMap() : Arrays.stream(empJobDy).collect(Collectors.toMap(value -> value.getLong("employee"),
                value -> value, (v1, v2) -> v1));
        canUseEmpPosList.forEach(empPosMap -> {
            // 任免记录key， 人员id + 岗位类型 + 岗位id
            Object positionType = empPosMap.get("apositiontype");
            // Employee-position rows use apositiontype and stdposition_id, while appointment
            // records use positiontype and standardposition_id, so the two keys line up only
            // through the field name passed to appendKey.
            String key = "" + empPosMap.get("employee_id") + positionType
                    // id加任免类别，区分同员工同标准岗位
                    + appendKey(positionType, "stdposition_id", empPosMap);
            Map<String, Object> appointRecord = getAppointRecord(groupEmployeeInfoMap, key);
            // 构建任职经历
            DynamicObject tenure = buildTenure(empPosMap, appointRecord, jobLevelMap, finalAdminOrgIdMap, now);
            resultList.add(tenure);
        });
        // 记录待更新拉取标识的原任职经历
        pulledEmpPosList.addAll(canUseEmpPosList);
        return resultList;
    }

    /**
     * 更新原任职经历拉取标识
     */
    private void updateRelationToPulled(List<Map<String, Object>> canUseEmpPosList, Date now) {
        // Failures are logged and not rethrown, so tenures already saved by batchSave are not
        // undone by an error here.
        try {
            List<Object> empPosIdList = canUseEmpPosList.stream().map(map -> map.get("id")).collect(Collectors.toList());
            DynamicObject[] dynamicObjects = APPOINT_RECORD_SERVICE.queryRelationByEmpPosIds(empPosIdList);
            if (dynamicObjects != null && dynamicObjects.length > 0) {
                Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
                    // ispull is written as the string "1", and pulltime gets the single timestamp
                    // passed by startPageInit.
                    dynamicObject.set("ispull", "1");
                    dynamicObject.set("pulltime", now);
                });
                APPOINT_RECORD_SERVICE.updateRelation(dynamicObjects);
            }
        } catch (Exception e) {
            LOG.error("update relation to pulled fail ", e);
        }
    }

    /**
     * Fills a new tenure object from one employee-position row, its newest appointment record (an
     * empty map when none) and the two lookup maps, deriving the status from the end date and the
     * probation or expected regularization date.
     */
    private DynamicObject buildTenure(Map<String, Object> empPosMap,
                                      Map<String, Object> appointRecord,
                                      Map<Long, DynamicObject> jobLevelMap,
                                      Map<Long, List<Map<String, Long>>> adminOrgIdMap,
                                      Date now) {
        DynamicObject tenureDy = TENURE_APPLICATION_SERVICE.newEmptyDynamic();
        // Creator and modifier are both set to the constant 1.
        tenureDy.set("modifier", 1);
        tenureDy.set("modifytime", now);
        tenureDy.set("creator", 1);
        tenureDy.set("createtime", now);
        tenureDy.set("expedstatus", " ");
        // The casts expect java.util.Date values in the row; any other type would throw
        // ClassCastException.
        Date startDate = (Date) empPosMap.get("startdate");
        Date endDate = (Date) empPosMap.get("enddate");
        tenureDy.set("realstartdate", startDate);
        // 结束时间为2099年及以后时，真实结束时间不赋值
        if(null != endDate && HRDateTimeUtils.getYear(endDate) < 2099) {
            tenureDy.set("realenddate", endDate);
        }
        tenureDy.set("apositiontype", empPosMap.get("apositiontype"));
        // getAppointRecord returns an empty map, never null, when no record matched the key.
        if (appointRecord == null || appointRecord.isEmpty()) {
            // 没维护任免记录
            // 经历结束时间在今天以前，经历状态为离任
            if (HRDateTimeUtils.dayAfter(now, endDate)) {
                tenureDy.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            } else {
                // 试用期人员按预计转正日期设置状态，正式人员为正常任职
                if ((Boolean) empPosMap.get("isexistprobation")) {
                    Date endProbationDate = (Date) empPosMap.get("endprobation");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(endProbationDate);
                    // The expected regularization date is the probation end plus one day, rolling
                    // over month and year ends as Calendar does.
                    calendar.add(Calendar.DATE, 1);
                    // 结束试用期时间加1天 = 预计转正时间
                    Date prePositiveDate = calendar.getTime();
                    setTenureDate(now, tenureDy, prePositiveDate);
                } else {
                    tenureDy.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
                }
            }
        } else {// 维护了任免记录
            Date prePositiveDate = null == appointRecord.get("prepositivedate") ? null
                    : (Date) appointRecord.get("prepositivedate");
            // 经历结束时间在今天以前，经历状态为离任
            if (HRDateTimeUtils.dayAfter(now, endDate)) {
                tenureDy.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            } else {
                // 无预计转正日期为正常任职，否则按预计转正日期设置状态
                if (Objects.isNull(prePositiveDate)) {
                    tenureDy.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
                } else {
                    setTenureDate(now, tenureDy, prePositiveDate);
                }
            }
            // 任免信息存在，对应赋值
            tenureDy.set("appoint", appointRecord.get("appointid"));

            // planstartdate takes the appointment date and may be set to null.
            Date appointDate = null == appointRecord.get("appointdate") ? null : (Date) appointRecord.get("appointdate");
            tenureDy.set("planstartdate", appointDate);
            tenureDy.set("cadrecat", appointRecord.get("cadrecat_id"));
            tenureDy.set("planenddate", appointRecord.get("planenddate"));
            // appointtype is cast to a primitive long, so it must arrive as a Long; when absent it
            // counts as 0 and matches no type.
            long appointType = null == appointRecord.get("appointtype") ? 0 : (long) appointRecord.get("appointtype");
            // For this one appointment type the real start date set earlier from the row is
            // replaced by the appointment date.
            if (1472625044948646912L == appointType) {
                tenureDy.set("realstartdate", appointDate);
            }
        }
        // A missing admin org becomes 0, which is still looked up in the map and written to
        // affiliateadminorg and adminorg.
        long adminOrgId = null == empPosMap.get("adminorg_id") ? 0 : (long) empPosMap.get("adminorg_id");
        // 查询人力bu，就存一个
        if (adminOrgIdMap.get(adminOrgId) != null && adminOrgIdMap.get(adminOrgId).get(0) != null) {
            Long buId = adminOrgIdMap.get(adminOrgId).get(0).get("hrBuId");
            tenureDy.set("org", buId);
        }
        tenureDy.set("affiliateadminorg", adminOrgId);
        tenureDy.set("company", empPosMap.get("company_id"));
        tenureDy.set("adminorg", adminOrgId);
        // 默认人员子组id
        tenureDy.set("empgroup", 1050L);
        Long employeeId = (Long) empPosMap.get("employee_id");
        tenureDy.set("employee", employeeId);
        tenureDy.set("cmpemp", empPosMap.get("cmpemp_id"));
        tenureDy.set("depemp", empPosMap.get("depemp_id"));
        tenureDy.set("person", empPosMap.get("person_id"));
        tenureDy.set("isprimappoint", empPosMap.get("isprimary"));
        // Position, job and standard post are written only when present, so a missing id leaves
        // the field as the empty object had it.
        if(null != empPosMap.get("position_id")) {
            tenureDy.set("position", empPosMap.get("position_id"));
        }
        if(null != empPosMap.get("job_id")) {
            tenureDy.set("job", empPosMap.get("job_id"));
        }
        if(null != empPosMap.get("stdposition_id")) {
            tenureDy.set("standardpost", empPosMap.get("stdposition_id"));
        }
        // 构建岗位职级
        if(null != jobLevelMap) {
            DynamicObject empJobDy = jobLevelMap.get(employeeId);
            if(!HRObjectUtils.isEmpty(empJobDy)) {
                tenureDy.set("jobgrade", empJobDy.getLong("joblevel"));
            }
        }

        return tenureDy;
    }

    /**
     * Returns the list produced by the hrcs IHRCSStrategyService for the given orgs; an empty
     * input returns an empty list without a remote call.
     */
    public List<Map<String, Long>> getHrBuByBusinessType(List<Object> orgIdList) {
        List<Map<String, Long>> resultList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(orgIdList)) {
            return resultList;
        }
        long startTime = System.currentTimeMillis();
        Map<Long, Set<Long>> orgId2BusinessType = Maps.newHashMap();
        Set<Long> businessFieldSet = Sets.newHashSet();
        // 商用字段-TDC商用字段-106010
        businessFieldSet.add(106010l);
        // Every org is mapped to the same one-element set, which holds the same value as
        // TDC_BUSINESS_FIELD.
        orgIdList.forEach(orgId -> orgId2BusinessType.put((Long) orgId, businessFieldSet));

        // 商用对象ID
        Long businessObjectId = 1010L;
        // 入参一：key为组织，value为该组织对应的商用字段；入参二：商用对象的ID
        resultList = (List<Map<String, Long>>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService",
                "getHrBuByBusinessType", new Object[]{orgId2BusinessType, businessObjectId});
        LOG.info("IHRCSStrategyService-->getHrBuByBusinessTypeinputorgId2BusinessType:{},businessObjectId:{},outputlist:{}",
                orgId2BusinessType, businessObjectId, orgIdList, resultList);
        LOG.info("IHRCSStrategyService-->getHrBuByBusinessTypecosttime:{}", System.currentTimeMillis() - startTime);
        return resultList;
    }

    /**
     * 设置试用期经历状态
     *
     * @param currDate        now日期
     * @param tenureDy        当前组装任职经历
     * @param prePositiveDate 预计转正日期
     */
    private void setTenureDate(Date currDate, DynamicObject tenureDy, Date prePositiveDate) {
        // 预计转正日期在当前日期之后，转正状态设为待处理
        if (HRDateTimeUtils.dayAfter(prePositiveDate, currDate)) {
            tenureDy.set("positivestatus", PositiveStatusEnum.TODO.getNumber());
        }
        // The same comparison as above chooses PROBATION when the expected date lies after now and
        // ASSUME otherwise; in the ASSUME case positivestatus is left unset.
        tenureDy.set("tenurestatus", HRDateTimeUtils.dayAfter(prePositiveDate, currDate)
                ? TenureStatusEnum.PROBATION.getNumber()
                : TenureStatusEnum.ASSUME.getNumber());
        // The expected date is stored in both branches.
        tenureDy.set("prepositivedate", prePositiveDate);
    }

    /**
     * 查询任免记录，取创建时间最近的一条
     *
     * @param groupEmployeeInfoMap 任免记录信息
     * @param key                  查询条件：人员id + 岗位类型 + 岗位id
     * @return 任免记录map
     */
    private Map<String, Object> getAppointRecord(Map<String, List<Map<String, Object>>> groupEmployeeInfoMap,
                                                 String key) {
        List<Map<String, Object>> appointRecordMapList = groupEmployeeInfoMap.get(key);
        if (!CollectionUtils.isEmpty(appointRecordMapList)) {
            // 任免信息存在多条，根据创建时间倒叙，取最新的一条
            appointRecordMapList = appointRecordMapList.stream().sorted(Comparator.comparing(appointRecord ->
                    (Date) appointRecord.get("createtime"), Comparator.reverseOrder())).collect(Collectors.toList());
            return appointRecordMapList.get(0);
        }
        // A new empty map, not null, tells buildTenure that no record matched.
        return Maps.newHashMap();
    }

    /**
     * Returns the id that separates records of the same employee and type: position_id, job_id, or
     * the standard position field named by the caller; any other type adds nothing, so those keys
     * hold only employee and type.
     */
    private String appendKey(Object positionType, String stdPositionKey, Map<String, Object> map) {
        Object currentJob;
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            currentJob = map.get("position_id");
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            currentJob = map.get("job_id");
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            currentJob = map.get(stdPositionKey);
        } else {
            currentJob = "";
        }
        // String concatenation turns a null id into the text "null", so rows missing their id
        // still share one key.
        return "" + currentJob;
    }

    private List<Map<String, Object>> getAppointRecordByEmployees(List<Long> employeeList) {
        // Each record is read together with its referenced position, job or standard position, so
        // every entity id can be mapped to its boid.
        DynamicObject[] dynamicObjects = APPOINT_RECORD_SERVICE.queryEffectiveAppointRecordByEmployee(employeeList);
        if (null != dynamicObjects && dynamicObjects.length != 0) {
            // Collects entity id to boid pairs across all records of the page before the records
            // are converted to maps.
            Map<Object, Object> idMappingBoId = Maps.newHashMap();
            // 把id变成boid
            Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
                String positionType = dynamicObject.getString("positiontype");
                if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                    DynamicObject position = dynamicObject.getDynamicObject("position");
                    if (null != position) {
                        idMappingBoId.put(position.get("id"), position.getLong("boid"));
                    }
                } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                    DynamicObject job = dynamicObject.getDynamicObject("job");
                    if (null != job) {
                        idMappingBoId.put(job.get("id"), job.getLong("boid"));
                    }
                } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                    DynamicObject standardPosition = dynamicObject.getDynamicObject("standardposition");
                    if (null != standardPosition) {
                        idMappingBoId.put(standardPosition.get("id"), standardPosition.getLong("boid"));
                    }
                }
            });
            // In the converted maps the id field for the record's type is replaced by its boid; an
            // id with no mapping becomes null.
            List<Map<String, Object>> result = CastUtils.castDynamicToMap(dynamicObjects);
            result.forEach(map -> {
                // map里面id更换为boid
                Object positionType = map.get("positiontype");
                if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                    map.put("position_id", idMappingBoId.get(map.get("position_id")));
                } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                    map.put("job_id", idMappingBoId.get(map.get("job_id")));
                } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                    map.put("standardposition_id", idMappingBoId.get(map.get("standardposition_id")));
                }
            });
            return result;
        }
        return Lists.newArrayList();
    }

    private List<Map<String, Object>> getTenureListByDepEmpIds(List<Object> depEmpList) {
        String selectProperties = "modifier,modifytime,creator,createtime,expedstatus,realstartdate,realenddate," +
                "apositiontype,tenurestatus,positivestatus,prepositivedate,appoint,planstartdate,cadrecat,planenddate," +
                "org,affiliateadminorg,company,adminorg, empgroup,employee,cmpemp,depemp,person,isprimappoint,position," +
                "job,standardpost,jobgrade";
        // The caller only groups by depemp; the other listed fields are fetched as given.
        DynamicObject[] dynamicObjects = TENURE_APPLICATION_SERVICE.queryOriginalTenuresByDepEmpIds(selectProperties, depEmpList);
        if (null == dynamicObjects || dynamicObjects.length == 0) return Lists.newArrayList();
        return CastUtils.castDynamicToMap(dynamicObjects);
    }

    private List<Long> getEmployeeListFromTalent() {
        // The set has already removed duplicate employee ids, so each employee lands in exactly
        // one page.
        Set<Long> allEmployeesFromTalent = TALENT_SERVICE.getAllEmployeesFromTalent();
        if (CollectionUtils.isEmpty(allEmployeesFromTalent)) {
            LOG.error("get allEmployeesFromTalent is empty!!!");
            return Lists.newArrayList();
        }
        return Lists.newArrayList(allEmployeesFromTalent);
    }

    /**
     * 获取有效任职经历的员工信息数据，不取草稿和非当前版本数据
     */
    private List<Map<String, Object>> getInUsingEmpPos(List<Long> employeeIds) {
        String selectProperties = "person,cmpemp,depemp,employee,isexistprobation,endprobation,company,adminorg," +
                "apositiontype,position,job,stdposition,isprimary,startdate,enddate";
        // Reads hrpi_empposorgrel rows for the given employees, combining the version, data-status
        // and business-status conditions with AND, each required to equal 1.
        QFilter qFilter = new QFilter("employee", "in", employeeIds);
        qFilter.and("iscurrentversion", "=", "1");
        qFilter.and("datastatus", "=", "1");
        // 业务状态为1-有效
        qFilter.and("businessstatus", "=", "1");
        return ExternalDataService.getHrpiCommonInfoByFilter(selectProperties, qFilter, "hrpi_empposorgrel");
    }
}
