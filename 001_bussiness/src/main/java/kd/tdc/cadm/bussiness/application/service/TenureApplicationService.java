/*
 * Creates and closes cadm_tenure (tenure) records. It also passes single reads and writes through
 * to the tenure helper and the domain services. generateTenure reads unpulled tdcs_relational rows
 * and drops those whose person fails the certificate check or who already holds an open tenure for
 * the same post. It then builds one tenure per remaining relation through buildEmpExpMap,
 * buildBuIdMap and buildTenureDy into the shared dyColl, and saves relations, tenures and nominate
 * bills in one transaction before it sends appoint-removal updates.
 * pullDismissRelationDataToInvalidTenure reads unpulled dismiss relations, finds the tenures they
 * end through getToBeLeavedTenureData, and updates relations, tenures and dismiss bills in one
 * transaction. directInvalidTenure and directEffectiveTenure only build tenure objects from a
 * nominate bill; the caller saves them.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.AppointRecordService;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.PositiveStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.service.ProbationDomainService;
import kd.tdc.cadm.bussiness.domain.tenure.service.TenureDomainService;
import kd.tdc.cadm.bussiness.license.CertHandleService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;
import kd.tdc.tdcs.common.perchange.ChangeTypeEnum;

/**
 * Application service for cadm_tenure records. dyColl, buIdMap and empJobDyMap are instance state
 * that generateTenure fills while it runs and then reads back. dyColl is emptied at the start of
 * each run; the other two are carried from one call to the next.
 */
public class TenureApplicationService {
    private static final Log LOG = LogFactory.getLog(TenureApplicationService.class);
    /**
     * Helper bound to the cadm_tenure entity. It serves direct reads, single-row updates and empty
     * objects, while batch saves go through TENURE_DOMAIN_SERVICE.
     */
    private static final HRBaseServiceHelper TENURE = new HRBaseServiceHelper("cadm_tenure");
    private static final TenureDomainService TENURE_DOMAIN_SERVICE = ServiceFactory.getService(TenureDomainService.class);
    private static final ProbationDomainService PROBATION_DOMAIN_SERVICE = ServiceFactory.getService(ProbationDomainService.class);
    private static final ExpedBillApplicationService EXPED_SERVICE = ServiceFactory.getService(ExpedBillApplicationService.class);
    /**
     * Helper for tdcs_relational. generateTenure reads unpulled rows through it and writes them
     * back with their pull flags set.
     */
    private static final HRBaseServiceHelper RELATIONAL_SERVICE = new HRBaseServiceHelper("tdcs_relational");
    private static final HRBaseServiceHelper APPOINT_RESULT_SERVICE = new HRBaseServiceHelper("tdcs_appointrecord");

    /**
     * Source of the dismiss relations read by pullDismissRelationDataToInvalidTenure. Only rows
     * with ispull false and a nonzero empposrel are selected.
     */
    private static final HRBaseServiceHelper DISMISS_RELATION_REPOSITORY = new HRBaseServiceHelper("tdcs_dismissrelation");
    private static final DismissBillApplicationService DISMISS_BILL_APPLICATION_SERVICE=ServiceFactory.getService(DismissBillApplicationService.class);
    private static final NominateApplicationService NOMINATE_APPLICATION_SERVICE = ServiceFactory.getService(NominateApplicationService.class);
    private static final AppointRecordService APPOINT_RECORD_SERVICE = ServiceFactory.getService(AppointRecordService.class);


    /**
     * Change type numbers compared with a dismiss relation's variationtypeid. A match for either
     * one sends the relation down the employee-wide path, which closes every open tenure of that
     * employee instead of a single post's tenures.
     */
    private static final long LEAVE_ID=ChangeTypeEnum.TURNOVER.getNumber();
    private static final long RETIRE_ID=ChangeTypeEnum.RETIRED.getNumber();
    private static final String IS_EXIST_DISMISS = "isexistdismiss";

    /**
     * Instance-level ExternalService used for employee-position relations, job levels and
     * business-unit lookups. The static getSystemParam calls go through the class instead.
     */
    private final ExternalService EXTERNAL_SERVICE = new ExternalService();

    /**
     * Each buildTenureDy call appends one unsaved tenure here, and generateTenure saves the whole
     * collection in one batch.
     */
    private final DynamicObjectCollection dyColl = new DynamicObjectCollection();

    /**
     * Maps person id to a map of admin org id to bu id. buildBuIdMap fills it and buildTenureDy
     * reads it. Entries are never removed, so a bu looked up once is reused by later runs on the
     * same instance.
     */
    private final Map<Long, Map<Long, Long>> buIdMap = new HashMap<>();

    /**
     * buildEmpExpMap replaces this map on each call. It is keyed by employee id and keeps the
     * first job-level row returned for each employee.
     */
    private Map<Long, DynamicObject> empJobDyMap;

    public void saveOne(DynamicObject dynamicObject){
        TENURE_DOMAIN_SERVICE.saveOne(dynamicObject);
    }

    public DynamicObject newEmptyDynamic(){
        return TENURE_DOMAIN_SERVICE.generateEmptyDynamicObject();
    }

    public DynamicObject queryTenureOneById(String selectFields, Object tenureId){
        return TENURE.queryOne(selectFields, tenureId);
    }

    public DynamicObject queryTenureOriginalOneById(String selectFields, Object tenureId){
        return TENURE.queryOriginalOne(selectFields, tenureId);
    }

    /**
     * Writes through updateDataOne, while updateSupervisory below uses the helper's updateOne.
     */
    public void update(DynamicObject tenureDy) {
        TENURE.updateDataOne(tenureDy);
    }

    public void updateSupervisory(DynamicObject tenureDy) {
        TENURE.updateOne(tenureDy);
    }

    /**
     * Stages run in a fixed order: select and filter relations, verify certificates, pick the
     * appoint or direct path, build tenures, save in one transaction, then push appoint-removal
     * updates. buildEmpExpMap must precede buildTenureDy, because buildTenureDy reads the maps it
     * fills.
     */
    public void generateTenure(){
        // Cleared first so tenures built by an earlier run on this instance are not saved a second
        // time.
        dyColl.clear();
        Date currDate = new Date();
        // Only relations not yet pulled and linked to an employee-position relation are
        // candidates; marking a row pulled later keeps it out of the next run.
        QFilter isPullQFilter = new QFilter("ispull", "=", Boolean.FALSE);
        QFilter empPosRelQFilter = new QFilter("empposrel", "!=", 0L);
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject[] relationalArr = RELATIONAL_SERVICE.query("id,modifier,modifytime,employee,position,job,standardposition,empposrel,appointid,pulltime,ispull,positiontype",
                new QFilter[]{isPullQFilter, empPosRelQFilter});
        // With no candidates the method returns before the certificate check, so handleFail is
        // never reached.
        if(HRArrayUtils.isEmpty(relationalArr)){
            return;
        }
        // Rows without an employee are removed here because the person id mapping below reads
        // employee.person_id without a null check.
        relationalArr = Arrays.stream(relationalArr)
                .filter(dynObj -> dynObj.getDynamicObject("employee") != null)
                .toArray(DynamicObject[]::new);
        LOG.info("relationalArr:{}", (Object) relationalArr);


        List<Long> personIds = Arrays.stream(relationalArr)
                .map(dynObj -> dynObj.getDynamicObject("employee").getLong("person_id"))
                .collect(Collectors.toList());

        // One certificate verification covers all remaining persons. Its result map is used three
        // times: handleForbidden, the no-certificate set, and handleFail in the outer finally.
        Map<String,Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId("1W6FQ9DP=KX3",
                "cadm_tenure",personIds);
        CertHandleService.handleForbidden(certRstMap);
        Set<Long> nPermSet = CertHandleService.getNoCertPersonSet(certRstMap);

        // Relations of persons in the no-certificate set are dropped, so no tenure is built for
        // them and their rows stay unpulled for a later run.
        relationalArr = Arrays.stream(relationalArr).filter(val -> {
            long personId = val.getDynamicObject("employee").getLong("person_id");
            return !nPermSet.contains(personId);
        }).collect(Collectors.toList()).toArray(new DynamicObject[0]);

        // This system parameter chooses between the appoint path, which needs an appoint id and a
        // due nominate bill, and the direct path, which builds from the relation alone.
        Boolean isExistAppoint = (Boolean) ExternalService.getSystemParam("cadm", "isexistappoint");

        DynamicObject[] nominateDynamicArray = null;
        DynamicObject[] needUpdateAppointRemoveRelArr=null;
        // From here on, every exit runs handleFail in the outer finally, early returns included.
        try{
        if(isExistAppoint){
            // The appoint path needs both ids. A row with appointid 0 is removed here and stays
            // unpulled.
            relationalArr = Arrays.stream(relationalArr)
                    .filter(value -> 0L != value.getLong("empposrel.id") && 0L != value.getLong("appointid"))
                    .collect(Collectors.toList()).toArray(new DynamicObject[0]);
            // Drops relations whose employee already holds a non-leave tenure for the same post
            // and position type.
            relationalArr = filterRelationalArr(relationalArr);
            if(HRArrayUtils.isEmpty(relationalArr)){
                return ;
            }

            List<Long> appointIds = Arrays.stream(relationalArr)
                    .map(value -> value.getLong("appointid"))
                    .collect(Collectors.toList());

             // Only nominate bills whose appointdate has been reached come back. If none is due,
             // the method returns and nothing is generated.
             nominateDynamicArray=getBatchUpdateAppointBill(appointIds);
            if(ArrayUtils.isEmpty(nominateDynamicArray)){
                return ;
            }


            // One lookup covers all relation ids; the result is keyed by empposrel id and is read
            // per relation below.
            Map<Long, DynamicObject> empPosOrgRel = EXTERNAL_SERVICE.getEmpPosOrgRel("id,org,person,cmpemp,employee,job,position,isexistprobation,isprimary,depemp,company,adminorg,stdposition,startdate,enddate,endprobation,apositiontype",
                    Arrays.stream(relationalArr).map(value -> value.getLong("empposrel.id")).collect(Collectors.toList()));
            // 缓存员工的岗位任职资格级别
            buildEmpExpMap(empPosOrgRel);

            // 入职任命结果
            DynamicObject[] appointResult = APPOINT_RESULT_SERVICE.queryOriginalArray("id,cadrecat,prepositivedate,appointid,appointdate,planenddate,appointtype,positiontype",
                    new QFilter[]{new QFilter("appointid", "in", appointIds)});
            // Keyed by appointid, and the first row wins on duplicates. If a due bill has no
            // result row, get returns null and buildTenureDy takes its non-appoint branch.
            Map<Long, DynamicObject> idAppointResultMap = Arrays.stream(appointResult).collect(Collectors
                    .toMap(value -> value.getLong("appointid"), value -> value, (v1, v2) -> v1));
            // Ids of bills found due. Only relations whose appointid is in this set get a tenure
            // in this run.
            Set<Long> dueAppointIds = Arrays.stream(nominateDynamicArray).map(value -> value.getLong("id")).collect(Collectors.toSet());

            Arrays.stream(relationalArr).forEach(element -> {
                DynamicObject empPosDy = empPosOrgRel.get(element.getLong("empposrel.id"));
                // A relation whose empposrel row was not returned, or whose bill is not yet due, is
                // skipped and left unmarked. It is still passed to updateDatas with its old values.
                if (Objects.isNull(empPosDy) || !dueAppointIds.contains(element.getLong("appointid"))) {
                    return;
                }
                buildTenureDy(empPosDy, idAppointResultMap.get(element.getLong("appointid")), currUserId, currDate);
                element.set("pulltime", currDate);
                element.set("modifier", currUserId);
                element.set("modifytime", currDate);
                // Setting ispull keeps the row out of the ispull = false filter on the next run
                // once this save commits.
                element.set("ispull", "1");
            });

            // This keeps only the rows of due bills; its elements are the same relation rows that
            // were just marked as pulled. It is kept only in appoint mode, so in the other mode
            // updateAppointRemoveRel gets null and returns at once.
            needUpdateAppointRemoveRelArr = Arrays.stream(relationalArr)
                    .filter(value -> dueAppointIds.contains(value.getLong("appointid")))
                    .toArray(DynamicObject[]::new);
        }else{
            // The direct path keeps rows with appointid 0, because only filterRelationalArr is
            // applied here.
            relationalArr = filterRelationalArr(relationalArr);
            Map<Long, DynamicObject> empPosOrgRel = EXTERNAL_SERVICE.getEmpPosOrgRel("id,org,person,cmpemp,employee,job,position,isexistprobation,isprimary,depemp,company,adminorg,stdposition,startdate,enddate,endprobation,apositiontype",
                    Arrays.stream(relationalArr).map(value -> value.getLong("empposrel.id")).collect(Collectors.toList()));
            // 缓存员工的岗位任职资格级别
            buildEmpExpMap(empPosOrgRel);
            Arrays.stream(relationalArr).forEach(element -> {
                DynamicObject empPosDy = empPosOrgRel.get(element.getLong("empposrel.id"));
                if (Objects.isNull(empPosDy)) {
                    return;
                }
                // With no appoint result, the status and the expected regularisation date come
                // from the relation's end date and probation fields.
                buildTenureDy(empPosDy, null, currUserId, currDate);
                element.set("pulltime", currDate);
                element.set("modifier", currUserId);
                element.set("modifytime", currDate);
                element.set("ispull", "1");
            });
        }

        // If no tenure was built, no relation was marked either, so the method returns without
        // writing anything.
        if(CollectionUtils.isEmpty(dyColl)){
            return ;
        }
        // The save joins or opens a required transaction. Any exception is logged, the
        // transaction is marked for rollback, and the exception is passed on to the caller.
        TXHandle txhandle = TX.required();
        try {
            // Relation flags are written in the same transaction as the tenures. A rollback
            // therefore leaves those rows unpulled, and the next run tries them again.
            RELATIONAL_SERVICE.updateDatas(relationalArr);
            TENURE_DOMAIN_SERVICE.save(dyColl.toArray(new DynamicObject[0]));
            // Only the appoint path fills nominateDynamicArray, so bills are marked effective only
            // there.
            if(ArrayUtils.isNotEmpty(nominateDynamicArray)){
                Arrays.stream(nominateDynamicArray).forEach(nominateDynamic->{
                    // 修改状态
                    nominateDynamic.set("appointeffectstatus", "1");
                    nominateDynamic.set("dismisseffectstatus", "1");
                });
                NOMINATE_APPLICATION_SERVICE.updateData(nominateDynamicArray);
            }
        }catch(Exception exc){
            LOG.error(exc);
            txhandle.markRollback();
            throw exc instanceof RuntimeException ? (RuntimeException) exc : new RuntimeException(exc);
        }finally{
            txhandle.close();
        }

        // This runs after the transaction has closed, so its external calls are not part of it. It
        // is reached only when the save did not throw.
        updateAppointRemoveRel(needUpdateAppointRemoveRelArr);
        }finally {
            CertHandleService.handleFail(certRstMap);
        }
    }

    /**
     * For each distinct nonzero appointid, reads the appoint record and sends an update of the
     * appoint-removal relation carrying the record id and the relation's empposrel id.
     */
    private void updateAppointRemoveRel(DynamicObject[] relationalArr){
        if(relationalArr==null || relationalArr.length==0){
            return ;
        }
        // Rows with appointid 0 are skipped, and duplicate appointids keep the first empposrel.
        // For example, two rows with appointid 7 produce one call using the first row's relation
        // id.
        Map<Long, Long> map = Arrays.stream(relationalArr).filter(p->p.getLong("appointid")!=0).collect(Collectors.toMap(p -> p.getLong("appointid"), p -> p.getLong("empposrel_id"), (v1, v2) -> v1));
        if (map.isEmpty()){
            return;
        }
        String selectProperties="id,person_id,employee_id,appointid,dismissbillid,positiontype," +
                "standardposition_id,position_id,job_id,cadrecat_id,adminorg_id,appointdate," +
                "appointreason,isprimappoint,pptreasongroup_id,appointtype_id,apptreasongroup_id";

        Set<Long> appointIds = map.keySet();
        DynamicObject[] appointRecords = APPOINT_RECORD_SERVICE.queryAppointRecordByAppointIds(selectProperties,new ArrayList<>(appointIds));
        Map<Long, DynamicObject> appointRecordMap = Arrays.stream(appointRecords).collect(Collectors.toMap(p -> p.getLong("appointid"), p -> p, (v1, v2) -> v1));
        map.forEach((appointId, empposrelId) -> {
            DynamicObject appointRecord = appointRecordMap.get(appointId);
            // The builder fills the common fields from the appoint record. The three puts that
            // follow make the call an update and link it to the record and to the
            // employee-position relation.
            Map<String, Object> param = NOMINATE_APPLICATION_SERVICE.buildCommonAppointRemoveRelParam("1", appointRecord);
            param.put("datatype","update");
            param.put("appointrecordid", appointRecord.getLong("id"));
            param.put("empposorgrelid",empposrelId);
            Map<String,Object> result = ExternalDataService.insertOrUpdateAppointRemoveRel(param);
            // The result is only logged. Its content is not checked, so an unsuccessful reply does
            // not stop the remaining appoint ids.
            LOG.info("updateAppointRemoveRel result:{}",result);

        });


    }

    /**
     * Loads nominate bills by appoint id and keeps those whose appointdate time is at or before
     * the current time. A missing appointdate counts as 0, so such a bill is always kept. For
     * example, an appointdate one hour ahead is excluded. When every bill is excluded, an empty
     * array is returned.
     */
    private  DynamicObject[] getBatchUpdateAppointBill(List<Long> appointIds){
        DynamicObject[] nominateDynamicArray;
        // 根据appointId查询appoint表数据
        nominateDynamicArray = NOMINATE_APPLICATION_SERVICE.queryNominateBillsByIds("id,appointeffectstatus,dismisseffectstatus,appointdate", appointIds);

        if(ArrayUtils.isNotEmpty(nominateDynamicArray)){
            List<DynamicObject> collect = Arrays.stream(nominateDynamicArray).filter(nominate -> {
                // The current time is read again for each bill, so bills compared late in a long
                // list use a slightly later instant.
                long setSendTime=System.currentTimeMillis();
                long queryTime=null == nominate.getDate("appointdate")?0:nominate.getDate("appointdate").getTime();
                return setSendTime >= queryTime;

            }).collect(Collectors.toList());
            if(CollectionUtils.isEmpty(collect)){
                nominateDynamicArray=new DynamicObject[]{};
            }else{
                DynamicObject[] filterDynamicObjects=new DynamicObject[collect.size()];
                nominateDynamicArray= collect.toArray(filterDynamicObjects);
            }
        }
        return  nominateDynamicArray;
    }

    /**
     * Keeps a relation unless its employee has a non-leave tenure for the same post of the same
     * type. For example, a POSITION relation for position 10 is removed by an open POSITION tenure
     * with position 10, but an open JOB tenure whose job id is 10 does not remove it, because the
     * types must agree.
     */
    private DynamicObject[] filterRelationalArr(DynamicObject[] relationalArr){
        List<Long> empIds = Arrays.stream(relationalArr).map(relational -> relational.getLong("employee.id")).collect(Collectors.toList());
        DynamicObject[] notLeaveData = TENURE.queryOriginalArray("id,employee,position,job,standardpost,apositiontype",
                new QFilter[]{new QFilter("employee", "in", empIds), new QFilter("tenurestatus", "!=", TenureStatusEnum.LEAVE.getNumber())});
        // Open tenures grouped by employee. An employee with none keeps all of their relations.
        Map<Long, List<DynamicObject>> empTenure = Arrays.stream(notLeaveData).collect(Collectors.groupingBy(value -> value.getLong("employee.id")));
        return Arrays.stream(relationalArr).filter(element -> {
            List<DynamicObject> tenure = empTenure.get(element.getLong("employee.id"));
            if (CollectionUtils.isEmpty(tenure)) {
                return true;
            }
            return tenure.stream().noneMatch(value ->
                    (element.getLong("position.id") == value.getLong("position") && element.getString("positiontype").equals(value.getString("apositiontype")) && PositionTypeEnum.POSITION.getNumber().equals(element.getString("positiontype")))
                            || (element.getLong("job.id") == value.getLong("job") && element.getString("positiontype").equals(value.getString("apositiontype")) && PositionTypeEnum.JOB.getNumber().equals(element.getString("positiontype")))
                            || (element.getLong("standardposition.id") == value.getLong("standardpost") && element.getString("positiontype").equals(value.getString("apositiontype")) && PositionTypeEnum.STANDER_POSITION.getNumber().equals(element.getString("positiontype"))));

        }).collect(Collectors.toList()).toArray(new DynamicObject[0]);
    }

    /**
     * Fills both maps read by buildTenureDy: job levels keyed by employee, and bu ids per person
     * and admin org.
     */
    private void buildEmpExpMap(Map<Long, DynamicObject> empPosOrgRel){
        Set<Long> idSet = Sets.newHashSet();
        // Employee ids go into a set, so two relations of one employee produce one id in the
        // job-level query.
        empPosOrgRel.forEach((key, value) -> idSet.add(value.getLong("employee_id")));
        // 人员岗位任职资格级别
        DynamicObject[] empJobDy = EXTERNAL_SERVICE.queryEmpJobLevelByEmpIds(idSet);
        empJobDyMap = Arrays.stream(empJobDy).collect(Collectors.toMap(value -> value.getLong("employee"),
                value -> value, (v1, v2) -> v1));

        // 构造行政组织对应的组织bu
        buildBuIdMap(empPosOrgRel);
    }

    /**
     * Builds one unsaved tenure from an employee-position relation and an optional appoint result,
     * then appends it to dyColl. Status is LEAVE if the relation has ended. Otherwise it is
     * PROBATION or ASSUME, depending on the expected regularisation date.
     */
    private void buildTenureDy(DynamicObject empPosDy, DynamicObject appointResult, long currUserId, Date currDate){
        DynamicObject tenureDy = TENURE.generateEmptyDynamicObject();
        tenureDy.set("modifier", currUserId);
        tenureDy.set("modifytime", currDate);

        tenureDy.set("creator", currUserId);
        tenureDy.set("createtime", currDate);
        // New tenures start with the NOT exped status.
        tenureDy.set("expedstatus", ExpedStatusEnum.NOT.getNumber());
        Date startDate = empPosDy.getDate("startdate");
        Date endDate = empPosDy.getDate("enddate");
        tenureDy.set("realstartdate", startDate);
        // realenddate is set only for an end date before year 2099. For example, an end date in
        // 2100 or a null end date leaves it empty.
        if (null != endDate && HRDateTimeUtils.getYear(endDate) < 2099) {
            tenureDy.set("realenddate", endDate);
        }

        tenureDy.set("apositiontype", empPosDy.getString("apositiontype"));

        // No appoint result: the probation flag and endprobation on the relation decide the
        // status. With an appoint result, its prepositivedate decides.
        if (appointResult == null) {
            if (HRDateTimeUtils.dayAfter(currDate, endDate)) {
                tenureDy.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            } else {
                if (empPosDy.getBoolean("isexistprobation")) {
                    Date endProbationDate = empPosDy.getDate("endprobation");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(endProbationDate);
                    // Calendar.add on DAY_OF_WEEK moves the date forward one day. For example, a
                    // probation ending on Friday gives Saturday as the expected regularisation
                    // date.
                    calendar.add(Calendar.DAY_OF_WEEK, 1);
                    Date prePositiveDate = calendar.getTime();
                    // 预计转正日期为试用期结束日期的次日
                    updateTenureDate(currDate, tenureDy, prePositiveDate);
                } else {
                    tenureDy.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
                }
            }
        } else {
            Date prePositiveDate = appointResult.getDate("prepositivedate");
            // A null prepositivedate on the appoint result means no probation, so an active tenure
            // becomes ASSUME at once.
            if (HRDateTimeUtils.dayAfter(currDate, endDate)) {
                tenureDy.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            } else if(Objects.isNull(prePositiveDate)){
                tenureDy.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
            } else {
                updateTenureDate(currDate, tenureDy, prePositiveDate);
            }

            tenureDy.set("appoint", appointResult.getLong("appointid"));
            Date appointDate = appointResult.getDate("appointdate");
            tenureDy.set("planstartdate", appointDate);
            tenureDy.set("cadrecat", appointResult.get("cadrecat"));
            tenureDy.set("planenddate", appointResult.get("planenddate"));
            // For appoint results of this appoint type, the real start is the appoint date instead
            // of the relation's start date; the same type id is checked in getToBeLeavedTenureData
            // and directEffectiveTenure.
            if (1472625044948646912L == appointResult.getLong("appointtype")) {
                tenureDy.set("realstartdate", appointDate);
            }
        }
        Long perId = empPosDy.getLong("person.id");
        Long adminOrgId = empPosDy.getLong("adminorg.id");

        // The lookup depends on buildBuIdMap having run for this person and admin org during
        // buildEmpExpMap in the same run.
        Long buId = buIdMap.get(perId).get(adminOrgId);

        // org takes the resolved bu id, while adminorg and affiliateadminorg both take the
        // relation's admin org id.
        tenureDy.set("org", buId);
        tenureDy.set("affiliateadminorg", adminOrgId);
        tenureDy.set("company", empPosDy.get("company"));
        tenureDy.set("adminorg", adminOrgId);
        // The same empgroup value is passed to getBuIdByAdminOrgId in buildBuIdMap.
        tenureDy.set("empgroup", 1050L);
        Long employeeId = empPosDy.getLong("employee.id");
        tenureDy.set("employee", employeeId);
        tenureDy.set("cmpemp", empPosDy.get("cmpemp"));
        tenureDy.set("depemp", empPosDy.get("depemp"));
        tenureDy.set("person", perId);
        tenureDy.set("isprimappoint", empPosDy.getString("isprimary"));
        // Only non-null post fields are copied, so a relation with no job leaves the tenure's job
        // at its default.
        if (null != empPosDy.get("position")) {
            tenureDy.set("position", empPosDy.get("position"));
        }
        if (null != empPosDy.get("job")) {
            tenureDy.set("job", empPosDy.get("job"));
        }
        if (null != empPosDy.get("stdposition")) {
            tenureDy.set("standardpost", empPosDy.get("stdposition"));
        }
        // 岗位任职资格级别
        DynamicObject empJobDy = empJobDyMap.get(employeeId);
        // jobgrade is set only when the employee has a job-level row in empJobDyMap.
        if (!HRObjectUtils.isEmpty(empJobDy)) {
            tenureDy.set("jobgrade", empJobDy.getLong("joblevel"));
        }
        dyColl.add(tenureDy);
    }

    private void updateTenureDate(Date currDate, DynamicObject tenureDy, Date prePositiveDate) {
        boolean isAfterCurrDate = HRDateTimeUtils.dayAfter(prePositiveDate, currDate);
        if (isAfterCurrDate) {
            tenureDy.set("positivestatus", PositiveStatusEnum.TODO.getNumber());
        }
        tenureDy.set("tenurestatus", isAfterCurrDate ? TenureStatusEnum.PROBATION.getNumber() : TenureStatusEnum.ASSUME.getNumber());
        tenureDy.set("prepositivedate", prePositiveDate);
    }

    /**
     * Calls getBuIdByAdminOrgId only for person and admin org pairs not yet in buIdMap. For
     * example, two relations of one person in one admin org make a single external call.
     */
    public void buildBuIdMap(Map<Long, DynamicObject> empPosOrgRel){
        empPosOrgRel.forEach((id, empDy) -> {
            long adminOrgId = empDy.getLong("adminorg.id");
            long perId = empDy.getLong("person.id");

            Map<Long, Long> idMapping = buIdMap.get(perId);
            // First sighting of a person creates the inner map with this admin org; a later admin
            // org for the same person is added in the else branch.
            if (idMapping == null){
                //获取adminOrgId对应的bu字段
                long buId = EXTERNAL_SERVICE.getBuIdByAdminOrgId(adminOrgId, perId, 1050L);
                LOG.info("adminOrgId:{},perId:{},buId:{}", adminOrgId, perId, buId);
                idMapping = new HashMap<>(16);
                idMapping.put(adminOrgId,buId);
                buIdMap.put(perId,idMapping);
            }else {
                Long buId = idMapping.get(adminOrgId);
                if (buId == null){
                    buId = EXTERNAL_SERVICE.getBuIdByAdminOrgId(adminOrgId, perId, 1050L);
                    idMapping.put(adminOrgId, buId);
                }
            }
        });
    }

    /**
     * Returns 0 when no tenure with this id exists, and the stored appoint id otherwise.
     */
    public long getAppointIdById(long tenureId) {
        DynamicObject tenureDO = TENURE.queryOne("appoint.id", new QFilter[]{new QFilter("id", "=", tenureId)});
        if (HRObjectUtils.isEmpty(tenureDO)) {
            return 0L;
        }
        return tenureDO.getLong("appoint_id");
    }

    /**
     * Applies param only when expedId is the newest exped bill of the tenure, so an update from an
     * older bill is ignored. Each param key is used as a tenure field name, followed by a fresh
     * modifier and modify time.
     */
    public void updateExpedBillInfo(Object tenureId, Long expedId, Map<String, Object> param){
        DynamicObject expedDy = EXPED_SERVICE.queryNewestExpedOneByTenureId("id", tenureId);
        if (expedDy.getLong("id") == expedId.longValue()) {
            DynamicObject beUpdateTenure = TENURE.queryOne("id,modifier,modifytime,expedstatus,expedcoopratio,expedresult", tenureId);
            param.forEach(beUpdateTenure::set);
            beUpdateTenure.set("modifytime", new Date());
            beUpdateTenure.set("modifier", RequestContext.get().getCurrUserId());
            TENURE.updateDataOne(beUpdateTenure);
        }
    }

    public DynamicObject loadSingler(Object pkValue){
        return TENURE.loadSingle(pkValue);
    }


    public DynamicObject[] queryBeEffectiveData() {
        return TENURE_DOMAIN_SERVICE.queryBeEffectiveData();
    }

    /**
     * 批量更新DynamicObject[]
     */
    public void updateData(DynamicObject[] beUpdateData) {
        TENURE_DOMAIN_SERVICE.updateData(beUpdateData);
    }

    public DynamicObject[] queryNonLeaveDataByEmployee(String selectProperties, long employeeId) {
        return TENURE_DOMAIN_SERVICE.queryNonLeaveDataByEmployee(selectProperties, employeeId);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndPosition(String selectProperties, long employeeId, long positionId){
       return TENURE_DOMAIN_SERVICE.queryNonLeaveDataByEmployeeAndPosition(selectProperties, employeeId, positionId);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndJob(String selectProperties, long employeeId, long jobId){
        return TENURE_DOMAIN_SERVICE.queryNonLeaveDataByEmployeeAndJobId(selectProperties, employeeId, jobId);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndStandardPosition(String selectProperties, long employeeId, long standardPositionId){
        return TENURE_DOMAIN_SERVICE.queryNonLeaveDataByEmployeeAndStandardPositionId(selectProperties, employeeId, standardPositionId);
    }

    /**
     * 解任单中解任关系强制失效任职经历
     */
    public DynamicObject[] directInvalidTenure(long employeeId, DynamicObject nominateBill){
        // Passing no dismiss info and relation id 0 means only the nominate bill path can return
        // tenures.
        return getToBeLeavedTenureData(employeeId, null, nominateBill, 0L);
    }

    /**
     * 获取需要置为离职状态的任职经历
     * @param dynamicObject 解任信息
     */
    public DynamicObject[] getToBeLeavedTenureData(long employeeId, DynamicObject dynamicObject, DynamicObject nominateBill, long empPosRelId){
        // Post ids default to 0 when no dismiss info is given, and 0 disables the matching query
        // below.
        long positionBoId = null == dynamicObject ? 0L : HRDyObjectPropUtil.getId(dynamicObject.getDynamicObject("position"));
        long jobBoId = null == dynamicObject ? 0L : HRDyObjectPropUtil.getId(dynamicObject.getDynamicObject("job"));
        long standardPositionBoId = null == dynamicObject ? 0L : HRDyObjectPropUtil.getId(dynamicObject.getDynamicObject("standardposition"));
        LOG.info("getToBeLeavedTenureData, employeeId: {}, dPositionBoId: {},dJobBoId: {}, dStandardPositionBoId: {}", employeeId, positionBoId, jobBoId, standardPositionBoId);
        long currUserId = RequestContext.get().getCurrUserId();
        Date modifyTime = new Date();
        DynamicObject[] tenures = null;
        // Bill path: for this appoint type, only the bill's dismisstenure is closed, with the
        // bill's appointenddate as its real end.
        if(nominateBill!=null && 1472625044948646912L ==  nominateBill.getDynamicObject("appointtype").getLong("id")){
            Date appointEndDate = nominateBill.getDate("appointenddate");
            DynamicObject dismissTenure = nominateBill.getDynamicObject("dismisstenure");
            DynamicObject dismiss = TENURE.queryOne(dismissTenure.getPkValue());
            dismiss.set("realenddate", appointEndDate);
            dismiss.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            dismiss.set("modifier", currUserId);
            dismiss.set("modifytime", modifyTime);
            tenures=new DynamicObject[1];
            tenures[0]=dismiss;
        }else{
            // Relation path: the end date and position type both come from the employee-position
            // relation.
            Map<Long, DynamicObject> empPosOrgRelMap = ExternalDataService.getEmpPosOrgRel("enddate,apositiontype", Lists.newArrayList(empPosRelId));
            DynamicObject empPosRel = empPosOrgRelMap.get(empPosRelId);
            if(empPosRel == null) {
                LOG.info(">>> getEmpPosOrgRel, no empPosRel data, empPosRelId: {}", empPosRelId);
                return new DynamicObject[0];
            }

            String positionType = empPosRel.getString("apositiontype");

            String selectProperties = "realenddate,tenurestatus,modifier,modifytime,position,job,standardposition,depemp";
            // Each query needs a nonzero id and a matching position type. A relation whose type
            // matches none of the three leaves tenures null, so an empty array is returned.
            if (0L != positionBoId && PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                tenures = TENURE_DOMAIN_SERVICE.queryNonLeaveDataByEmployeeAndPosition(selectProperties, employeeId, positionBoId);
            }
            if (0L != jobBoId && PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                tenures = TENURE_DOMAIN_SERVICE.queryNonLeaveDataByEmployeeAndJobId(selectProperties, employeeId, jobBoId);
            }
            if (0L != standardPositionBoId && PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                tenures = TENURE_DOMAIN_SERVICE.queryNonLeaveDataByEmployeeAndStandardPositionId(selectProperties, employeeId, standardPositionBoId);
            }

            if (tenures == null || tenures.length == 0) {
                LOG.info("getToBeLeavedTenureData, no tenure data");
                return new DynamicObject[0];
            }

            // Every matched tenure gets the same end date from the relation and is set to LEAVE.
            for (DynamicObject tenure : tenures) {
                Date endDate = empPosRel.getDate("enddate");
                LOG.info("set tenure.realenddate = {}, empPosRelId: {}",endDate , empPosRelId);
                tenure.set("realenddate", endDate);
                tenure.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
                tenure.set("modifier", currUserId);
                tenure.set("modifytime", modifyTime);
            }
        }
        return tenures;
    }

    /**
     * 获取需要置为离职状态的任职经历
     */
    public DynamicObject[] getToBeLeavedTenureData(long employeeId){
        // Closes the employee's open tenures, taking each one's end date from the current
        // employee-position relation that has the same depemp.
        LOG.info("getToBeLeavedTenureData, employeeId: {}", employeeId);

        DynamicObject[] tenures = TENURE_DOMAIN_SERVICE.queryNonLeaveDataByEmployeeAndPosition(
                "realenddate,tenurestatus,modifier,modifytime,position,job,standardposition,depemp",
                employeeId, 0L);
        if (tenures == null || tenures.length == 0){
            LOG.info("getToBeLeavedTenureData, no tenure data");
            return new DynamicObject[0];
        }

        long currUserId = RequestContext.get().getCurrUserId();
        Date modifyTime = new Date();

        DynamicObject[] empPosRel = ExternalDataService.getCurrentVersionEmpPosOrgRelByEmpId(employeeId, "depemp,enddate");
        // Keyed by depemp id; on duplicates the later relation wins. A tenure whose depemp has no
        // current relation gets a null realenddate.
        Map<Long, Date> depEmpEndDateMap = Arrays.stream(empPosRel)
                .collect(Collectors.toMap(item -> HRDyObjectPropUtil.getId(item.getDynamicObject("depemp")),
                        item -> item.getDate("enddate"), (v1, v2) -> v2));
        LOG.info("depEmpEndDateMap, {}", depEmpEndDateMap);

        for(DynamicObject tenure:tenures) {
            // 按任职经历的depemp取对应人员岗位关系的结束日期
            long depEmpId = HRDyObjectPropUtil.getId(tenure.getDynamicObject("depemp"));
            Date endDate = depEmpEndDateMap.get(depEmpId);

            LOG.info("set tenure.realenddate = {}, depEmpId: {}",endDate , depEmpId);

            tenure.set("realenddate", endDate);
            tenure.set("tenurestatus", TenureStatusEnum.LEAVE.getNumber());
            tenure.set("modifier", currUserId);
            tenure.set("modifytime", modifyTime);
        }

        return tenures;
    }

    /**
     * 直接生成生效的任职经历
     */
    public DynamicObject directEffectiveTenure(DynamicObject nominateBill) {

        // Returns null unless the bill's appoint type is the one id handled here.
        long appointTypeId = nominateBill.getDynamicObject("appointtype").getLong("id");
        if(1472625044948646912L !=  appointTypeId  ) {
            return null;
        }
        DynamicObject aTenure = nominateBill.getDynamicObject("atenure");

        // 查询任职经历
        String selectProperties = "id,company,adminorg,empgroup,employee,depemp,person,cmpemp,affiliateadminorg,jobgrade,cadrecat,org,apositiontype,job,position,standardpost";
        // Reads the source tenure named by the bill's atenure field. If it is absent, the method
        // logs and returns null.
        DynamicObject[] query = TENURE.query(selectProperties, new QFilter[]{new QFilter("id", "=", aTenure.getPkValue())});
        if (null == query || query.length == 0) {
            LOG.error("directEffectiveTenure fail by {} getDynamic is empty");
            return null;
        }
       
        // 复制任职经历
        DynamicObject dynamicObject = TENURE.generateEmptyDynamicObject();
        // The copy takes the source's selected fields. Its id is then reset to 0, so it does not
        // carry the source row's id.
        HRDynamicObjectUtils.copy(query[0], dynamicObject);
        dynamicObject.set("id", 0L);

        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        // 更新任职经历
        dynamicObject.set("modifier", currUserId);
        dynamicObject.set("modifytime", currDate);
        dynamicObject.set("creator", currUserId);
        dynamicObject.set("createtime", currDate);
        dynamicObject.set("expedstatus", ExpedStatusEnum.NOT.getNumber());
        // Cadre category comes from the bill, not from the copied tenure.
        dynamicObject.set("cadrecat_id", nominateBill.getLong("cadrecat.id"));
        Date prePositiveDate = nominateBill.getDate("prepositivedate");
        if (null != prePositiveDate) {
            boolean isAfterCurrDate = HRDateTimeUtils.dayAfter(prePositiveDate, currDate);
            dynamicObject.set("tenurestatus", isAfterCurrDate ? TenureStatusEnum.PROBATION.getNumber() : TenureStatusEnum.ASSUME.getNumber());
            if (isAfterCurrDate) {
                dynamicObject.set("positivestatus", PositiveStatusEnum.TODO.getNumber());
            }
            dynamicObject.set("prepositivedate", prePositiveDate);
        } else {
            dynamicObject.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
        }
        Date appointDate = nominateBill.getDate("appointdate");
        Date planEndDate = nominateBill.getDate("planenddate");
        dynamicObject.set("realstartdate", appointDate);
        dynamicObject.set("planstartdate", appointDate);
        dynamicObject.set("planenddate", planEndDate);
        dynamicObject.set("isprimappoint", nominateBill.getString("isprimappoint"));
        // The copied tenure's position type decides whether position, job or standard post is
        // replaced by the boid of the bill's matching object. A type with no matching bill object
        // keeps the copied value.
        String positionType=dynamicObject.getString("apositiontype");
        if(PositionTypeEnum.POSITION.getNumber().equals(positionType) && null!=nominateBill.get("aposition")){
            dynamicObject.set("position_id", nominateBill.getDynamicObject("aposition").getLong("boid"));
        }else if(PositionTypeEnum.JOB.getNumber().equals(positionType) && null!=nominateBill.get("ajob")){
            dynamicObject.set("job_id", nominateBill.getDynamicObject("ajob").getLong("boid"));
        }else if(PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType) && null!=nominateBill.get("astandardposition")) {
            dynamicObject.set("standardpost_id", nominateBill.getDynamicObject("astandardposition").getLong("boid"));
        }
        // Links the new tenure to the nominate bill that produced it.
        dynamicObject.set("appoint", nominateBill.getLong("id"));
        return dynamicObject;
    }

    /**
     * 批量保存DynamicObject[]
     */
    public void batchSave(DynamicObject[] dynamicObjects) {
        TENURE_DOMAIN_SERVICE.save(dynamicObjects);
    }

    /**
     * 解任关系拉取任职经历
     */
    public void pullDismissRelationDataToInvalidTenure(){
        // Dismiss relations are selected by the same unpulled, nonzero-empposrel rule used in
        // generateTenure.
        Date currDate = new Date();
        QFilter isPullQFilter = new QFilter("ispull", "=", Boolean.FALSE);
        QFilter empPosRelQFilter = new QFilter("empposrel", "!=", 0L);
        DynamicObject[] dismissRelations = DISMISS_RELATION_REPOSITORY.query("id,modifier,modifytime,empposrel,dismissbillid,pulltime,ispull,employee,position,job,standardposition,variationtypeid",
                new QFilter[]{isPullQFilter, empPosRelQFilter});
        if (HRArrayUtils.isEmpty(dismissRelations)) {
            LOG.info("dismissRelations is empty");
            return;
        }
        DynamicObjectCollection tenureColl = new DynamicObjectCollection();
        List<DynamicObject> needValidBillList= Lists.newArrayList();
        // When the parameter is set, a relation is handled only after its dismiss bill's
        // appointenddate has passed. Otherwise every relation is handled at once.
        Boolean isExistDismiss = (Boolean) ExternalService.getSystemParam("cadm", IS_EXIST_DISMISS);
        LOG.info("isExistDismiss: {}", isExistDismiss);

        if (isExistDismiss) {
            List<Long> ids=Arrays.stream(dismissRelations).map(item -> item.getLong("id")).collect(Collectors.toList());
            LOG.info("dismissRelations:{}",ids.toString());
            List<Long> dismissBillIdList = Arrays.stream(dismissRelations)
                    .map(dismissDynamic -> dismissDynamic.getLong("dismissbillid")).collect(Collectors.toList());
            DynamicObject[] dynamicObjects = DISMISS_BILL_APPLICATION_SERVICE.getDismissBillById(
                    "appointenddate,dismisseffectstatus,appointeffectstatus", dismissBillIdList);
            if (ArrayUtils.isEmpty(dynamicObjects)) {
                LOG.info(" from dismissRelations by dismissBillId: {} get NominateBill is empty",
                        dismissBillIdList.toString());
                return;
            }

            // Keeps only bills whose appointenddate is strictly before now; bills without one are
            // left out.
            Map<Long, DynamicObject> map = Arrays.stream(dynamicObjects)
                    .filter(dynamicObject -> null != dynamicObject.getDate("appointenddate")
                            && System.currentTimeMillis() > dynamicObject.getDate("appointenddate").getTime())
                    .collect(Collectors.toMap(dynamicObject->dynamicObject.getLong("id"), dynamicObject -> dynamicObject));


            if(CollectionUtils.isEmpty(map)){
                LOG.info("dismissRelations by dismissBillId: {}  is not arrived time ", dismissBillIdList.toString());
                return;
            }
            // A relation whose bill is not due is neither handled nor marked pulled, so a later
            // run picks it up again.
            for(DynamicObject dismissRelation : dismissRelations){
                long dismissBillId = dismissRelation.getLong("dismissbillid");
                DynamicObject dismissBillDynamic = map.get(dismissBillId);
                if (null != dismissBillDynamic) {
                    dismissBillDynamic.set("dismisseffectstatus","1");
                    dismissBillDynamic.set("appointeffectstatus","1");
                    needValidBillList.add(dismissBillDynamic);
                    // Leave or retire relations pass false, which skips the bill id check in
                    // handleDismissRelation. Other relations pass true.
                    long variationTypeId=dismissRelation.getLong("variationtypeid");
                    boolean leaveOrRetire= LEAVE_ID==variationTypeId||RETIRE_ID==variationTypeId;
                    DynamicObject[] tenures = handleDismissRelation(dismissRelation, !leaveOrRetire, currDate);
                    tenureColl.addAll(Arrays.asList(tenures));
                }
            }
        } else {
            // Without the dismiss parameter, no bill is marked effective and needValidBillList
            // stays empty.
            for(DynamicObject dismissRelation : dismissRelations) {
                DynamicObject[] tenures = handleDismissRelation(dismissRelation, false, currDate);
                tenureColl.addAll(Arrays.asList(tenures));
            }
        }

        // If no tenure was found, the method returns. Pull flags set on relations by
        // handleDismissRelation are then not written.
        if(tenureColl.isEmpty()){
            return ;
        }

        TXHandle txhandle = TX.required();
        try {
            RELATIONAL_SERVICE.updateDatas(dismissRelations);
            TENURE_DOMAIN_SERVICE.updateData(tenureColl.toArray(new DynamicObject[0]));
            if (!CollectionUtils.isEmpty(needValidBillList)){
                DISMISS_BILL_APPLICATION_SERVICE.updateBatch(needValidBillList);
            }
        }catch(Exception exc){
            LOG.error(exc);
            txhandle.markRollback();
        }finally{
            txhandle.close();
        }
    }

    /**
     * 处理解任关系
     */
    private DynamicObject[] handleDismissRelation(DynamicObject dismissRelation,  boolean afterDismissCanHandle, Date currDate) {
        // Marks the relation pulled and returns the tenures it closes. When afterDismissCanHandle
        // is true and the relation has no dismiss bill id, an empty array is returned and the
        // relation stays untouched.
        LOG.info("handleDismissRelation, dismissRelation: {}, afterDismissCanHandle: {}",
                dismissRelation,  afterDismissCanHandle);

        if (afterDismissCanHandle) {
            long dismissBillId = dismissRelation.getLong("dismissbillid");
            if (dismissBillId == 0L) {
                return new DynamicObject[0];
            }
        }

        long currUserId = RequestContext.get().getCurrUserId();
        // Missing employee or relation objects become id 0 instead of failing here.
        long employeeId = dismissRelation.getDynamicObject("employee") == null ? 0 :
                dismissRelation.getDynamicObject("employee").getLong("id");
        long empPosRelId = dismissRelation.getDynamicObject("empposrel") == null ? 0 :
                dismissRelation.getDynamicObject("empposrel").getLong("id");

        // The pull flags are set before the tenure lookup, so a relation that closes no tenure is
        // still marked when the batch is saved.
        dismissRelation.set("ispull", "1");
        dismissRelation.set("pulltime", currDate);
        dismissRelation.set("modifier", currUserId);
        dismissRelation.set("modifytime", currDate);

        long variationTypeId = dismissRelation.getLong("variationtypeid");
        boolean leaveOrRetire = LEAVE_ID == variationTypeId || RETIRE_ID == variationTypeId;
        LOG.info("variationTypeId: {}, leaveOrRetire: {}", variationTypeId, leaveOrRetire);


        DynamicObject[] tenures;
        // 离职或者退休，根据人员id直接查询
        if (leaveOrRetire) {
            tenures = getToBeLeavedTenureData(employeeId);
        }else{
            tenures = getToBeLeavedTenureData(employeeId, dismissRelation, null, empPosRelId);
        }
        return tenures;
    }

    public DynamicObject[] queryTenureData(QFilter[] filters, String orderBy) {
        return TENURE_DOMAIN_SERVICE.queryTenureData(filters, orderBy);
    }

    public DynamicObject[] queryEmployeeTenureData(String selectProperties, QFilter[] filters, String orderBy) {
        return TENURE_DOMAIN_SERVICE.queryEmployeeTenureData(selectProperties, filters, orderBy);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return TENURE_DOMAIN_SERVICE.query(selectProperties, filters);
    }

    /**
     * Returns what the domain service returns, with no extra filter applied here.
     */
    public DynamicObject[] queryAllOriginalTenure(){
        return TENURE_DOMAIN_SERVICE.queryAllOriginalTenure();
    }

    /**
     * Permission-scoped queries are passed straight to the domain services, which apply the user
     * and permission item.
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId){
        return TENURE_DOMAIN_SERVICE.queryByPermission(selectProperties, userId, statusList, permItemId);
    }

    public DynamicObject[] queryByPermissionAndQFilters(String selectProperties, long userId, List<QFilter> qFilterList, String permItemId){
        return TENURE_DOMAIN_SERVICE.queryByPermissionAndQFilters(selectProperties, userId, qFilterList, permItemId);
    }

    public DynamicObject[] queryProbationByPermission(String selectProperties, long userId, List<QFilter> qFilterList, String permItemId){
        return PROBATION_DOMAIN_SERVICE.queryProbationByPermission(selectProperties, userId, qFilterList, permItemId);
    }

    public DynamicObject[] queryOriginalTenuresByDepEmpIds(final String selectProperties, List<Object> depEmpIds) {
        return TENURE_DOMAIN_SERVICE.queryOriginalTenuresByDepEmpIds(selectProperties, depEmpIds);
    }

    /**
     * The domain service's list is returned unchanged.
     */
    public List<Map<String, Object>> getTenureRecord(Map<String, Object> params){
        List<Map<String, Object>> result = TENURE_DOMAIN_SERVICE.getTenureRecord(params);
        return result;
    }
}
