/*
 * Handles the initial import of records that are saved through AppointRecordService, validating
 * and saving them in the overridden hooks of CommonInitService. Both hooks work on a deep copy of
 * the incoming data list, made by round-tripping it through Base64 serialization. Validation
 * groups records by position type, asks which referenced positions, jobs or standard positions are
 * managerial with at most one external query per type, then checks each record's reference and
 * plan dates, collecting messages under a key built from the id mapping. Saving fills defaults,
 * creator and status, swaps each reference for its sourcevid and stores the batch.
 */
package kd.tdc.cadm.bussiness.initservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.AppointRecordService;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.util.DateUtil;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

public class AppointResultInitService extends CommonInitService {

    /**
     * Resolved once from ServiceFactory and shared by all instances.
     */
    private static final AppointRecordService APPOINT_RECORD_SERVICE = ServiceFactory.getService(AppointRecordService.class);
    private static final InitCommonBusinessService INIT_COMMON_BUSINESS_SERVICE = ServiceFactory.getService(InitCommonBusinessService.class);


    @Override
    public void businessValidate(Map<String, Object> infoWithMap, Map<String, Object> infoWithDynamicObject) {
        //后续业务校验前，先做一次深度拷贝
        List<DynamicObject> paramList = SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(infoWithDynamicObject.get("data")));
        // idmapping is copied too; it maps each record id to a set of ids, and the first element
        // returned by that set's iterator prefixes the record's message key.
        Map<Long, Set<Long>> idMappingMap = SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(infoWithDynamicObject.get("idmapping")));
        dataValidate(paramList, idMappingMap);
    }

    @Override
    public void businessSave(Map<String, Object> infoWithMap, Map<String, Object> infoWithDynamicObject) {
        // Saving copies the data the same way, so the changes made below do not touch the caller's
        // objects.
        List<DynamicObject> paramList = SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(infoWithDynamicObject.get("data")));
        long  currUserId = RequestContext.get().getCurrUserId();
        // Defaults are applied before the fields set in the loop, so creator, bizstatus and the
        // reference ids set there take precedence.
        setInitDefalutValue(paramList);
        paramList.forEach(dynamicObject -> {
            dynamicObject.set("creator",currUserId);
            dynamicObject.set("bizstatus","1");
            String positionType = dynamicObject.getString("positiontype");
            // The record's positiontype picks which reference to rewrite; the referenced object
            // for that type is expected to be present, and its id field is replaced by its
            // sourcevid value. Any type other than position or job is treated as a standard
            // position.
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                DynamicObject position = dynamicObject.getDynamicObject("position");
                dynamicObject.set("position_id",position.get("sourcevid"));
            }else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                DynamicObject job = dynamicObject.getDynamicObject("job");
                dynamicObject.set("job_id",job.get("sourcevid"));
            }else {
                DynamicObject standardPosition = dynamicObject.getDynamicObject("standardposition");
                dynamicObject.set("standardposition_id",standardPosition.get("sourcevid"));
            }

        });
        // The whole batch is saved in a single call.
        APPOINT_RECORD_SERVICE.save(paramList.toArray(new DynamicObject[0]));
    }

    /**
     * Collects every failed rule for each record rather than stopping at the first, then reports
     * them all at once through addMessage.
     */
    private void dataValidate(List<DynamicObject> paramList, Map<Long, Set<Long>> idMappingMap) {
        // Messages are localized once per batch, not once per record.
        String prePositionDateBefore = ResManager.loadKDString("\"任期计划开始日期\"必须小于\"预转正日期\"。", "AppointResultInitService_0", "tdc-cadm-business");
        String endDateBefore =ResManager.loadKDString("\"任期计划开始日期\"必须小于\"任期计划结束日期\"。", "AppointResultInitService_1", "tdc-cadm-business");
        String preGtEndDate = ResManager.loadKDString("\"任期计划结束日期\"必须大于\"预转正日期\"。", "AppointResultInitService_5", "tdc-cadm-business");
        String positionNotManager = ResManager.loadKDString("当前岗位非管理类岗位，请填入管理类岗位。", "AppointResultInitService_2", "tdc-cadm-business");
        String standardPositionNotManager = ResManager.loadKDString("当前标准岗位非管理类标准岗位，请填入管理类标准岗位。", "AppointResultInitService_3", "tdc-cadm-business");
        String jobNotManager = ResManager.loadKDString("当前职位非管理类职位，请填入管理类职位。", "AppointResultInitService_4", "tdc-cadm-business");
        // Records whose positiontype is neither position nor job are grouped as standard positions,
        // matching how the loop below checks them.
        Map<String, List<DynamicObject>> groupByPositionType = paramList.stream().collect(Collectors.groupingBy(dynamic -> {
            String type = dynamic.getString("positiontype");
            return PositionTypeEnum.POSITION.getNumber().equals(type) || PositionTypeEnum.JOB.getNumber().equals(type) ? type : PositionTypeEnum.STANDER_POSITION.getNumber();
        }));
        // Each lookup issues at most one external query for its type across the whole batch; an
        // absent group yields an empty list.
        List<Object> managerPositionId = getManagerPositionId(groupByPositionType);
        List<Object> managerStandardPositionId = getManagerStandardPositionId(groupByPositionType);
        List<Object> managerJobId = getManagerJobId(groupByPositionType);
        Map<String, List<String>> errorMessageMap = Maps.newHashMapWithExpectedSize(paramList.size());
        paramList.forEach(dynamicObject -> {
            long  id = dynamicObject.getLong("id");
            List<String> errorMessageList = Lists.newArrayList();
            // Every record id must have a non-empty entry in idMappingMap. For a mapped id 7 and
            // record id 42, the key is "7,42".
            Set<Long> midIdSet = idMappingMap.get(id);
            Long midId = midIdSet.iterator().next();
            String key = midId + "," + id;
            // The list is registered before the checks run, so a record without errors still gets
            // an entry with an empty list.
            errorMessageMap.put(key,errorMessageList);
            String positionError = INIT_COMMON_BUSINESS_SERVICE.validatePositionInfo(dynamicObject);
            if (HRStringUtils.isNotEmpty(positionError)) {
                errorMessageList.add(positionError);
            }
            String  positionType =  dynamicObject.getString("positiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                DynamicObject position = dynamicObject.getDynamicObject("position");
                // A missing reference is not reported here; only a reference that is set but lies
                // outside the managerial ids is reported. Ids are compared with List.contains, so
                // their types must match those the lookup returns.
                if(null != position && !managerPositionId.contains( position.get("id"))) {
                    errorMessageList.add(positionNotManager);
                }
            }else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                DynamicObject job = dynamicObject.getDynamicObject("job");
                if(null != job && !managerJobId.contains(job.get("id"))) {
                    errorMessageList.add(jobNotManager);
                }
            }else {
                DynamicObject standardPosition = dynamicObject.getDynamicObject("standardposition");
                if(null != standardPosition && !managerStandardPositionId.contains(standardPosition.get("id"))) {
                    errorMessageList.add(standardPositionNotManager);
                }
            }
            //任期计划开始日期、预转正日期、任期计划结束日期校验
            Date  appointDate = dynamicObject.getDate("appointdate");//任期计划开始日期
            Date  prePositiveDate = dynamicObject.getDate("prepositivedate");//预转正日期
            Date planEndDate = dynamicObject.getDate("planenddate");//任期计划结束日期
            // Returning from the lambda skips only this record's date checks, and only when
            // neither later date is set.
            if (null == prePositiveDate && null == planEndDate) {
                return;
            }
            // Each date rule adds its message when DateUtil.dayAfter on its two dates is true; the
            // rules are independent, so one record can collect several date messages.
            if( null != prePositiveDate && DateUtil.dayAfter(appointDate,prePositiveDate)) {
                errorMessageList.add(prePositionDateBefore);
            }
            if( null != planEndDate && DateUtil.dayAfter(appointDate,planEndDate)) {
                errorMessageList.add(endDateBefore);
            }
            if( null != planEndDate && DateUtil.dayAfter(prePositiveDate,planEndDate)) {
                errorMessageList.add(preGtEndDate);
            }
        });
        // Hands the per-record lists to the inherited addMessage.
        addMessage(errorMessageMap);
    }



    /**
     * Gathers the ids of standard positions referenced by records in the standard-position group,
     * skipping records that have none, and asks ExternalDataService which of them are managerial;
     * an empty or absent group returns an empty list without querying.
     */
    private List<Object> getManagerStandardPositionId(Map<String, List<DynamicObject>> groupByPositionType) {
        List<DynamicObject> standardPositionList = groupByPositionType.get(PositionTypeEnum.STANDER_POSITION.getNumber());
        List<Object> managerStandardPositionIdList = Lists.newArrayList();
        if (!CollectionUtils.isEmpty(standardPositionList)) {
            List<Object> standardPositionIdList = standardPositionList.stream().filter(dynamicObject ->  dynamicObject.getDynamicObject("standardposition") != null).map(dynamicObject -> dynamicObject.getDynamicObject("standardposition").get("id")).collect(Collectors.toList());
            managerStandardPositionIdList = ExternalDataService.queryManageStandardPosition(standardPositionIdList);
        }
        return managerStandardPositionIdList;
    }




    /**
     * Follows the same pattern for positions, except that the external call returns records, so
     * their id values are extracted; a null or empty result gives an empty list.
     */
    private List<Object> getManagerPositionId(Map<String, List<DynamicObject>> groupByPositionType) {
        List<DynamicObject> positionList = groupByPositionType.get(PositionTypeEnum.POSITION.getNumber());
        List<Object> managerPositionIdList = Lists.newArrayList();
        if (!CollectionUtils.isEmpty(positionList)) {
            List<Object> positionIdList = positionList.stream().filter(dynamicObject ->  dynamicObject.getDynamicObject("position") != null).map(dynamicObject -> dynamicObject.getDynamicObject("position").get("id")).collect(Collectors.toList());
            DynamicObject[] dynamicObjects = ExternalDataService.queryManagePosition(positionIdList);
            if (null == dynamicObjects || dynamicObjects.length  == 0) {
                return managerPositionIdList;
            }
            managerPositionIdList =Arrays.stream(dynamicObjects).map(dynamic -> dynamic.get("id")).collect(Collectors.toList());
        }
        return managerPositionIdList;
    }

    /**
     * Follows the same pattern for jobs; here the external call already returns ids.
     */
    private List<Object> getManagerJobId(Map<String, List<DynamicObject>> groupByPositionType) {
        List<DynamicObject>  jobList = groupByPositionType.get(PositionTypeEnum.JOB.getNumber());
        List<Object> managerJobIdList = Lists.newArrayList();
        if (!CollectionUtils.isEmpty(jobList)) {
            List<Object> jobIdList = jobList.stream().filter(dynamicObject ->  dynamicObject.getDynamicObject("job") != null).map(dynamicObject -> dynamicObject.getDynamicObject("job").get("id")).collect(Collectors.toList());
            managerJobIdList = ExternalDataService.queryManageJob(jobIdList);
        }
        return managerJobIdList;
    }
}
