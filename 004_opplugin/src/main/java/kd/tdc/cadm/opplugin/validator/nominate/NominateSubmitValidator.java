/*
 * Checks nomination bills before submission, first on each bill's own fields and then against the
 * rest of the batch, stored tenure records, other nomination bills and the workflow's activity
 * scheme. validate first counts, for each employee across all selected bills, how often each
 * target position, job, standard position and dismissed tenure occurs. It then walks the bills one
 * by one. A bill whose field checks all pass goes through a chain of cross-record checks that
 * stops at the first failure. Field problems are added as plain errors, while duplicate,
 * in-flight, status and workflow problems are added as fatal errors.
 */
package kd.tdc.cadm.opplugin.validator.nominate;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.cadm.common.enums.RecommendSourceEnum;

/**
 * @program: cadm
 * @description: 提交校验器
 */
public class NominateSubmitValidator extends HRDataBaseValidator {

    /**
     * Shared by every instance; the services below are looked up once when the class loads.
     */
    private static final Log logger = LogFactory.getLog(NominateSubmitValidator.class);

    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);

    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);

    private static final TenureApplicationService tenureApplicationService = ServiceFactory.getService(TenureApplicationService.class);

    @Override
    @SuppressWarnings("all")
    public void validate() {
        // Each of these count maps is keyed by employee id, then by target id, and holds how many
        // bills in this batch carry that pair; they are filled before the per-bill loop so every
        // bill sees whole-batch counts.
        Map<Long, Map<Long, Integer>> employeePositionMap = Maps.newConcurrentMap();
        super.validate();
        Map<Long, Map<Long, Integer>> employeeJobMap = Maps.newConcurrentMap();
        Map<Long, Map<Long, Integer>> employeeStandardMap = Maps.newConcurrentMap();
        Map<Long, Map<Long, Integer>> dismissMap = Maps.newConcurrentMap();

        //初始化map
        initValidatorEmployeePositionMap(employeePositionMap, employeeJobMap, employeeStandardMap);
        //初始化免任,判断一个免任任期存在多个也 需要提示
        validateDismiss(dismissMap);
        // 处理数据
        for (ExtendedDataEntity entity : this.getDataEntities()) {
            // Used later to skip this bill among the employee's other bills and to decide whether
            // the status check applies.
            Long billPkId = (Long) entity.getBillPkId();
            DynamicObject dataEntity = entity.getDataEntity();

            //校验拟任日期和暂定日期的大小关系
            Date prePositiveDate = dataEntity.getDate("prepositivedate");
            Date appointDate = dataEntity.getDate("appointdate");
            Date planEndDate = dataEntity.getDate("planenddate");
            // True when either end of the planned tenure is missing; the range checks below then
            // only compare what is present.
            boolean isEmptyDate = Objects.isNull(planEndDate) || Objects.isNull(appointDate);
            // 该任命类型需填写任期计划结束日期和拟连任任岗
            long appointTypeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("appointtype"));
            // Only the one appointment type with this fixed id requires both the planned end date
            // and the renewal tenure; any other type requires the end date only when a tenure is
            // being dismissed.
            boolean appointType = 1472625044948646912L == appointTypeId;
            // Collects the outcome of all field checks; every check runs, so the user sees all
            // missing fields at once rather than one per submit.
            boolean paramCheck = Boolean.TRUE;
            if (appointType) {
                Date appointEndDate = dataEntity.getDate("appointenddate");
                if (null == appointEndDate) {
                    paramCheck = Boolean.FALSE;
                    // 请填写"任期计划结束日期"。
                    addErrorMessage(entity, ResManager.loadKDString("请填写\"任期计划结束日期\"。", "NominateSubmitValidator_23", "tdc-cadm-opplugin"));
                }
                DynamicObject aTenure = dataEntity.getDynamicObject("atenure");
                if (null == aTenure) {
                    paramCheck = Boolean.FALSE;
                    // 请填写"拟连任任岗"。
                    addErrorMessage(entity, ResManager.loadKDString("请填写\"拟连任任岗\"。", "NominateSubmitValidator_28", "tdc-cadm-opplugin"));
                }
            } else {
                DynamicObject dTenure = dataEntity.getDynamicObject("dismisstenure");
                if (null != dTenure) {
                    Date appointEndDate = dataEntity.getDate("appointenddate");
                    if (null == appointEndDate) {
                        paramCheck = Boolean.FALSE;
                        // 请填写"任期计划结束日期"。
                        addErrorMessage(entity, ResManager.loadKDString("请填写\"任期计划结束日期\"。", "NominateSubmitValidator_23", "tdc-cadm-opplugin"));
                    }
                }
            }

            if (Objects.isNull(prePositiveDate)) {
                // Example: start on day 20 and end on day 10 fails; if either date is empty
                // nothing is compared.
                if (!isEmptyDate && appointDate.compareTo(planEndDate) > 0) {
                    paramCheck = Boolean.FALSE;
                    addErrorMessage(entity, ResManager.loadKDString("任期计划开始日期必须小于等于任期计划结束日期。", "NominateSubmitValidator_7", "tdc-cadm-opplugin"));
                }
            }else {
                //如果任职计划结束日期不为空，校验预转正日期>=任期计划开始日期，并且<=任期计划 结束日期
                boolean checkNotSuccess = Boolean.FALSE;
                if (!isEmptyDate){
                    // Only computed when both start and end exist; otherwise it stays false and
                    // only the lower bound can fail.
                    checkNotSuccess = appointDate.compareTo(prePositiveDate) > 0 || prePositiveDate.compareTo(planEndDate) > 0;
                }
                // The first part still checks the lower bound when the end date is missing.
                // Example: start day 10, pre-confirmation day 5, no end date gives an error; start
                // 10, end 20, pre-confirmation 25 also gives an error.
                if ((null != appointDate && prePositiveDate.compareTo(appointDate) < 0) || !isEmptyDate && checkNotSuccess) {
                    paramCheck = Boolean.FALSE;
                    addErrorMessage(entity, ResManager.loadKDString("预转正日期必须大于等于任期计划开始日期，小于等于任期计划结束日期。", "NominateSubmitValidator_8", "tdc-cadm-opplugin"));
                }
            }

            // Decides which target field is required; a value that matches none of the three types
            // skips the target checks.
            String positionType = dataEntity.getString("positiontype");
            //如果是岗位，校验拟任岗位，不为空
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                DynamicObject aPosition = dataEntity.getDynamicObject("aposition");
                if (null == aPosition) {
                    paramCheck = Boolean.FALSE;
                    // 请填写"拟任岗位"。
                    addErrorMessage(entity, ResManager.loadKDString("请填写\"拟任岗位\"。", "NominateSubmitValidator_25", "tdc-cadm-opplugin"));
                }
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                //如果是职位，校验拟任职位，不为空
                DynamicObject aJob = dataEntity.getDynamicObject("ajob");
                if (null == aJob) {
                    paramCheck = Boolean.FALSE;
                    // 请填写"拟任职位"。
                    addErrorMessage(entity, ResManager.loadKDString("请填写\"拟任职位\"。", "NominateSubmitValidator_26", "tdc-cadm-opplugin"));
                }
                // Job and standard position targets also need a department, while a position
                // target does not.
                DynamicObject adminOrg = dataEntity.getDynamicObject("aadminorg");
                if (null == adminOrg) {
                    paramCheck = false;
                    //必须要存在拟任部门
                    addErrorMessage(entity, ResManager.loadKDString("请填写\"拟任部门\"。", "NominateSubmitValidator_29", "tdc-cadm-opplugin"));
                }
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                //如果是标准岗位，校验拟任标准岗位，不为空
                DynamicObject aStandardPosition = dataEntity.getDynamicObject("astandardposition");
                if (null == aStandardPosition) {
                    paramCheck = Boolean.FALSE;
                    // 请填写"拟任标准岗位"。
                    addErrorMessage(entity, ResManager.loadKDString("请填写\"拟任标准岗位\"。", "NominateSubmitValidator_27", "tdc-cadm-opplugin"));
                }
                DynamicObject adminOrg = dataEntity.getDynamicObject("aadminorg");
                if (null == adminOrg) {
                    paramCheck = false;
                    //必须要存在拟任部门
                    addErrorMessage(entity, ResManager.loadKDString("请填写\"拟任部门\"。", "NominateSubmitValidator_29", "tdc-cadm-opplugin"));
                }
            }

            // 提名推荐校验
            if (!recommendEntryValidator(entity, dataEntity)) {
                // The recommend rows have already added their own messages, so only the flag is
                // changed here.
                paramCheck = Boolean.FALSE;
            }
            // Cross-record checks run only on bills whose own fields are complete, so lookups
            // never work on missing targets.
            if(paramCheck){
                // 同一批次中 岗位,职位，标准岗位如果存在 则提示
                positionValidate(entity, billPkId, employeePositionMap, employeeJobMap, employeeStandardMap,dismissMap);
            }
        }
    }

    /**
     * Runs the checks in order: duplicates in the batch, live tenures, other open bills, stored
     * status, then the workflow call. Each step returns at its first failure, so a bill gets at
     * most one of these fatal messages apart from the batch step. The costly workflow call is
     * reached only when all earlier steps pass.
     */
    private void positionValidate(ExtendedDataEntity entity, Long billPkId, Map<Long, Map<Long, Integer>> employeePositionMap, Map<Long, Map<Long, Integer>> employeeJobMap, Map<Long, Map<Long, Integer>> employeeStandardMap,Map<Long, Map<Long, Integer>> dismissMap) {
        //根据校验是否成功
        DynamicObject dataEntity = entity.getDataEntity();
        // 获取免任期的 任期表pkid。
        long dTenureId = 0;
        // No dismissed tenure leaves the id at 0, which makes the batch check skip the dismissal
        // count.
        DynamicObject dTenureDynamic= dataEntity.getDynamicObject("dismisstenure");
        if(null!=dTenureDynamic){
            dTenureId = HRDyObjectPropUtil.getId(dTenureDynamic);
        }
        if (!oneBatchValidate(entity,dTenureId, employeePositionMap, employeeJobMap, employeeStandardMap,dismissMap)) {
            return;
        }
        // 是在途
        if (!onWayValidate(entity,dTenureDynamic)) {
            return;
        }
        // 姓名\工号\免任岗位不能重复提交. 拟任岗位,职位,标准岗位不能重复提交
        if (!appointAndDismissValidator(entity, billPkId, dTenureDynamic)) {
            return;
        }

        // 单据状态只能为待任免才能提交
        if (!statusValidator(entity, billPkId)) {
            return;
        }
        logger.info(MessageFormat.format("NominateSubmitValidator bill[{0}:{1}] must field and status validate is success", billPkId, dataEntity.getString("billno")));

        try {
            // The map is expected to carry a "success" flag and, on failure, an "errorMsg" text
            // that is shown to the user as is.
            Map<String, Object> resultMap = ACTV_SERVICE.getActivitySchemeMapFromWorkflow(dataEntity);
            boolean success = (Boolean) resultMap.get("success");
            if (!success) {
                logger.error("getActivitySchemeMapFromWorkflow fail");
                String errorMsg = (String) resultMap.get("errorMsg");
                addFatalErrorMessage(entity, errorMsg);
            }
        } catch (Exception e) {
            // 调用活动编排接口异常，请稍后再试
            addFatalErrorMessage(entity, ResManager.loadKDString("活动编排接口异常，请稍后再试", "NominateSubmitValidator_6", "tdc-cadm-opplugin"));
            String message = MessageFormat.format("call hrcs error:{0}", dataEntity.getString("billno"));
            logger.error(message, e);
        }
    }

    /**
     * Uses &= so all four duplicate checks run and each one that fails adds its own message.
     * Example: one employee appears in two bills with the same target position and the same
     * dismissed tenure, so the bill gets two messages.
     */
    private boolean oneBatchValidate(ExtendedDataEntity entity,long dTenureId,  Map<Long, Map<Long, Integer>> employeePositionMap, Map<Long, Map<Long, Integer>> employeeJobMap, Map<Long, Map<Long, Integer>> employeeStandardMap,Map<Long, Map<Long, Integer>> dismissMap) {
        DynamicObject dataEntity = entity.getDataEntity();
        // a_开头的 是拟任， d_开头的是免任
        long aPositionId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("aposition"));
        long aJobId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("ajob"));
        long aStandardPositionId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("astandardposition"));
        // The person's name and number only go into the messages.
        DynamicObject person = dataEntity.getDynamicObject("person");
        boolean validate = Boolean.TRUE;
        if (0L != (aPositionId)) {
            validate &= oneBatchValidate(employeePositionMap, entity, aPositionId, ResManager.loadKDString("勾选了多条\"{0}\" \"{1}\"拟任命同一岗位的数据，请重新选择后提交", "NominateSubmitValidator_13", "tdc-cadm-opplugin",
                    person.getString("name"), person.getString("number")));
        }
        // 同一批次 禁止拟任命相同的职位
        if (0L != (aJobId)) {
            validate &= oneBatchValidate(employeeJobMap, entity, aJobId, ResManager.loadKDString("勾选了多条\"{0}\" \"{1}\"拟任命同一职位的数据，请重新选择后提交", "NominateSubmitValidator_17", "tdc-cadm-opplugin",
                    person.getString("name"), person.getString("number")));
        }
        // 同一批次 禁止拟任命同一标准岗位的数据
        if (0L != (aStandardPositionId)) {
            validate &= oneBatchValidate(employeeStandardMap, entity, aStandardPositionId, ResManager.loadKDString("勾选了多条\"{0}\" \"{1}\"拟任命同一标准岗位的数据，请重新选择后提交", "NominateSubmitValidator_18", "tdc-cadm-opplugin",
                    person.getString("name"), person.getString("number")));
        }
        // 同一批次,存在多个同一任期,不能免任
        if (0L != (dTenureId)) {
            validate &= oneBatchValidate(dismissMap, entity, dTenureId, ResManager.loadKDString("勾选了多条\"{0}\" \"{1}\"拟免职同一任期的数据，请重新选择后提交", "NominateSubmitValidator_19", "tdc-cadm-opplugin",
                    person.getString("name"), person.getString("number")));
        }
        return validate;
    }
    // 判断要拟任的数据, 是否存在于任期信息表中,并存在非离职的任期信息.
    private boolean onWayValidate(ExtendedDataEntity entity,DynamicObject dTenureDynamic) {
        DynamicObject dataEntity = entity.getDataEntity();
        Long aJobId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("ajob"));
        Long aStandardPositionId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("astandardposition"));
        Long aPositionId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("aposition"));
        long employeeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("employee"));
        DynamicObject person = dataEntity.getDynamicObject("person");
        if (0 != aPositionId) {
            // With no dismissed tenure this is 0, so any live tenure on the target blocks.
            long dPositionId = dTenureDynamic == null ? 0 : HRDyObjectPropUtil.getId(dTenureDynamic.getDynamicObject("position"));
            DynamicObject[] dynamicObjects = tenureApplicationService.queryNonLeaveDataByEmployeeAndPosition("position,id", employeeId, aPositionId);
            // aPositionId is a Long and dPositionId is boxed for equals, so the ids are compared
            // by value.
            if (ArrayUtils.isNotEmpty(dynamicObjects) && !aPositionId.equals(dPositionId)) {
                addFatalErrorMessage(entity, ResManager.loadKDString("\"{0}\" \"{1}\"的拟任命岗位当前存在生效中的任期记录，不可重复发起任命", "NominateSubmitValidator_12", "tdc-cadm-opplugin",
                        person.getString("name"), person.getString("number")));
                return false;
            }
        }
        if (0 != aJobId) {
            long dJobId = dTenureDynamic == null ? 0 : HRDyObjectPropUtil.getId(dTenureDynamic.getDynamicObject("job"));
            DynamicObject[] dynamicObjects = tenureApplicationService.queryNonLeaveDataByEmployeeAndJob("job,id",employeeId,aJobId);
            if (ArrayUtils.isNotEmpty(dynamicObjects)&& !aJobId.equals(dJobId)) {
                addFatalErrorMessage(entity, ResManager.loadKDString("\"{0}\" \"{1}\"的拟任命职位当前存在生效中的任期记录，不可重复发起任命", "NominateSubmitValidator_20",
                        "tdc-cadm-opplugin", person.getString("name"), person.getString("number")));
                return false;
            }
        }
        if (0 != aStandardPositionId) {
            long dStandardPositionId = dTenureDynamic == null ? 0 : HRDyObjectPropUtil.getId(dTenureDynamic.getDynamicObject("standardpost"));
            DynamicObject[] dynamicObjects = tenureApplicationService.queryNonLeaveDataByEmployeeAndStandardPosition("standardpost,id",employeeId,aStandardPositionId);
            if (ArrayUtils.isNotEmpty(dynamicObjects)&& !aStandardPositionId.equals(dStandardPositionId)) {
                addFatalErrorMessage(entity, ResManager.loadKDString("{0} {1}的拟任命标准岗位当前存在生效中的任期记录，不可重复发起任命", "NominateSubmitValidator_21",
                        "tdc-cadm-opplugin", person.getString("name"), person.getString("number")));
                return false;
            }
        }
        return true;
    }

    /**
     * Fails when this employee's count for the id is above 1, that is, when another bill in the
     * same batch has the same employee and id. Every bill in such a group gets the message, not
     * just the later ones.
     */
    private boolean oneBatchValidate(Map<Long, Map<Long, Integer>> map, ExtendedDataEntity dataEntity, long id, String msg) {
        DynamicObject entity = dataEntity.getDataEntity();
        Long employeeId = HRDyObjectPropUtil.getId(entity.getDynamicObject("employee"));
        if (id != 0 && map.get(employeeId) != null && map.get(employeeId).get(id ) != null
                && map.get(employeeId).get(id) > 1) {
            addFatalErrorMessage(dataEntity, msg);
            return false;
        }
        return true;
    }
    /**
     * Builds the employee-to-dismissed-tenure counts in the same way as commonSetMap, so two bills
     * in the batch that dismiss one tenure for the same employee are both rejected later.
     */
    private void validateDismiss(Map<Long, Map<Long, Integer>> dismissMap) {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // 循环
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject currentDataEntity = dataEntity.getDataEntity();
            //拟任命人员
            long employeeId = HRDyObjectPropUtil.getId(currentDataEntity.getDynamicObject("employee"));
            //免任的任期信息
            DynamicObject dTenureDynamic = currentDataEntity.getDynamicObject("dismisstenure");
            if (null != dTenureDynamic) {
                long tenurePkId = dTenureDynamic.getLong("id");
                // getOrDefault does not store the new inner map, so the put on the map further
                // down is what keeps it.
                Map<Long, Integer> countMap = dismissMap.getOrDefault(employeeId, new HashMap<>(16));
                Integer count = countMap.getOrDefault(tenurePkId, 0);
                countMap.put(tenurePkId, ++count);
                dismissMap.put(employeeId, countMap);
            }
        }
    }

    /**
     * Checks each recommend row for the field its source needs: a person source needs referrers,
     * and a department source needs departments. Rows with no source are skipped.
     */
    private boolean recommendEntryValidator(ExtendedDataEntity entity, DynamicObject dataEntity) {
        DynamicObjectCollection perCollection = dataEntity.getDynamicObjectCollection("perrecommendentry");
        // An empty recommend entry has nothing to check here and passes. Any failure in this
        // method comes with a per-row message.
        if (CollectionUtils.isEmpty(perCollection)){
            return true;
        }
        // An AtomicBoolean is used because a local boolean cannot be reassigned inside the lambda;
        // every row is still visited after a failure.
        AtomicBoolean result = new AtomicBoolean(true);
        perCollection.forEach(dynamicObject -> {
            String recommendSource = dynamicObject.getString("recommendsource");
            if (HRStringUtils.isEmpty(recommendSource)) {
                // Returning ends only this row's lambda call, not the loop.
                return;
            }
            // 如果是选择：个人，推荐人不能为空
            if (RecommendSourceEnum.PERSON.getNumber().equals(recommendSource)) {
                DynamicObjectCollection referrerDynamicObject = (DynamicObjectCollection) dynamicObject.get("mulitreferrer");
                if (CollectionUtils.isEmpty(referrerDynamicObject)) {
                    result.set(false);
                    // 请填写\"提名推荐\"第{0}行:\"推荐人\"。
                    addFatalErrorMessage(entity,ResManager.loadKDString("请填写\"提名推荐\"第{0}行:\"推荐人\"。", "NominateSubmitValidator_15", "tdc-cadm-opplugin", dynamicObject.getInt("seq")));
                    // A row needs only one message; the department check below could not match a
                    // person source anyway.
                    return;
                }

            }
            if (RecommendSourceEnum.DEPT.getNumber().equals(recommendSource)) {
                DynamicObjectCollection recommendDeptDynamicObject = (DynamicObjectCollection) dynamicObject.get("muiltrecdept");
                if (CollectionUtils.isEmpty(recommendDeptDynamicObject)) {
                    result.set(false);
                    // 请填写\"提名推荐\"第{0}行:\"推荐部门\"。
                    addFatalErrorMessage(entity, ResManager.loadKDString("请填写\"提名推荐\"第{0}行:\"推荐部门\"。", "NominateSubmitValidator_16", "tdc-cadm-opplugin", dynamicObject.getInt("seq")));
                }
            }
        });
        return result.get();
    }

    /**
     * Fills the three target count maps from every bill in the batch, whether or not that bill
     * later passes its field checks.
     */
    private void initValidatorEmployeePositionMap(Map<Long, Map<Long, Integer>> employeePositionMap, Map<Long, Map<Long, Integer>> employeeJobMap, Map<Long, Map<Long, Integer>> employeeStandardMap) {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            //拟任命人员
            DynamicObject entity = dataEntity.getDataEntity();
            long employeeId = HRDyObjectPropUtil.getId(entity.getDynamicObject("employee"));
            //拟任岗位
            long aPositionId = HRDyObjectPropUtil.getId(entity.getDynamicObject("aposition"));
            long aJobId = HRDyObjectPropUtil.getId(entity.getDynamicObject("ajob"));
            long aStandardPositionId = HRDyObjectPropUtil.getId(entity.getDynamicObject("astandardposition"));
            // A missing target gives id 0, which commonSetMap ignores, so bills without that kind
            // of target never count as duplicates.
            commonSetMap(employeePositionMap, aPositionId, employeeId);
            commonSetMap(employeeJobMap, aJobId, employeeId);
            commonSetMap(employeeStandardMap, aStandardPositionId, employeeId);
        }
    }

    /**
     * Adds one to the count for the employee and id pair. Example: two bills for employee 7 with
     * position 5 leave the map as {7: {5: 2}}, and oneBatchValidate then rejects both bills.
     */
    private void commonSetMap(Map<Long, Map<Long, Integer>> map, long id, long employeeId) {
        if (id != 0) {
            Map<Long, Integer> countMap = map.getOrDefault(employeeId, new HashMap<>(16));
            Integer count = countMap.getOrDefault(id, 0);
            countMap.put(id, ++count);
            map.put(employeeId, countMap);
        }
    }

    /**
     * 单据状态只能为待任免才能提交、创建时不校验、
     */
    private boolean statusValidator(ExtendedDataEntity entity, Long billPkId) {
        // 更新操作才校验
        if (!HRObjectUtils.isEmpty(billPkId) && billPkId != 0L) {

            // 查询原始值，即更新前的值
            DynamicObject bill = nominateApplicationService.getOriginalNominateBillById("appointstatus,nominatestatus", billPkId);
            // 任（免）状态
            String appointStatus = bill.getString("appointstatus");
            // Uses the stored status rather than the submitted one, so changing the status in the
            // bill being submitted cannot get around this check.
            if (!AppointStatusEnum.WAIT_APPOINT.getVal().equals(appointStatus)) {
                addFatalErrorMessage(entity, ResManager.loadKDString("只可提交待任免的单据", "NominateSubmitValidator_2", "tdc-cadm-opplugin"));
                return false;
            }
        }
        return true;
    }

    /**
     * 同一个人员，不能在其他提名单中重复任命同一个岗位、职位、标准岗位，也不能重复免任相同的岗位、职位、标准岗位；
     *
     * @param dTenureDynamic 免任的任期
     */
    private boolean appointAndDismissValidator(ExtendedDataEntity entity, Long billPkId, DynamicObject dTenureDynamic) {
        // Loads every nomination bill of this employee and rejects this bill if any other bill has
        // the same appointment target or dismisses the same post. The appointment check runs
        // before the dismissal check on each bill, and the first hit returns with a single
        // message.
        DynamicObject dataEntity = entity.getDataEntity();
        DynamicObject person = dataEntity.getDynamicObject("person");
        Long employeeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("employee"));
        // 拟任岗位、职位、标准岗位信息
        Long aPositionId = dataEntity.getDynamicObject("aposition") == null ? 0L : dataEntity.getDynamicObject("aposition").getLong("boid");
        Long aJobId = dataEntity.getDynamicObject("ajob") == null ? 0L : dataEntity.getDynamicObject("ajob").getLong("boid");
        Long aStandardPositionId = dataEntity.getDynamicObject("astandardposition") == null ? 0L : dataEntity.getDynamicObject("astandardposition").getLong("boid");
        // 依据员工信息查询提名单
        DynamicObject[] nominateBills = nominateApplicationService.queryNominateByEmployee("billno,aposition,ajob,astandardposition,dposition,djob,dstandardposition,applykind", employeeId);

        // 免任岗位信息
        long dPositionId = dTenureDynamic == null ? 0 : (long) HRDyObjectPropUtil.getId(dTenureDynamic.getDynamicObject("position"));
        long dJobId = dTenureDynamic == null ? 0 : (long) HRDyObjectPropUtil.getId(dTenureDynamic.getDynamicObject("job"));
        long dStandardPositionId = dTenureDynamic == null ? 0 : (long) HRDyObjectPropUtil.getId(dTenureDynamic.getDynamicObject("standardpost"));

        for (DynamicObject bill : nominateBills) {
            // 排除掉本身ID
            if(billPkId.equals(bill.getLong("id"))){
                continue;
            }
            // 拟任岗位,职位,标准岗位校验
            boolean condition = (aPositionId != 0 && aPositionId.equals(HRDyObjectPropUtil.getId(bill.getDynamicObject("aposition")))) ||
                    (aJobId != 0 && aJobId.equals(HRDyObjectPropUtil.getId(bill.getDynamicObject("ajob")))) ||
                    (aStandardPositionId != 0 && aStandardPositionId.equals(HRDyObjectPropUtil.getId(bill.getDynamicObject("astandardposition"))));
            if (condition) {
                // {0} {1}的任命已经存在于任命提名{2}流程中，不可重复提交
                addFatalErrorMessage(entity, ResManager.loadKDString("{0} {1}的任命已经存在于任命提名{2}流程中，不可重复提交", "NominateSubmitValidator_9", "tdc-cadm-opplugin", person.getString("name"), person.getString("number"), bill.getString("billno")));
                return false;
            }

            // 免任岗位,职位,标准岗位校验
            // 如果任命方式里面选择了无免任，则忽略下列的校验
            if ((0 != dPositionId || 0 != dJobId || 0 != dStandardPositionId)
                    && ((0 != dPositionId && dPositionId == HRDyObjectPropUtil.getId(bill.getDynamicObject("dposition")))
                    || (0 != dJobId && dJobId == HRDyObjectPropUtil.getId(bill.getDynamicObject("djob")))
                    || (0 != dStandardPositionId && dStandardPositionId == HRDyObjectPropUtil.getId(bill.getDynamicObject("dstandardposition"))))) {
                //是任命提名单，提示-{0} {1}的免职已经存在于任命提名{2}流程中，不可重复提交
                //否则，提示-{0} {1}的免职已经存在于免职申请{2}流程中，不可重复提交
                String errorMsg = ApplyKindEnum.APPOINT.getNumber().equals(bill.getString("applykind")) ? ResManager.loadKDString("{0} {1}的免职已经存在于任命提名{2}流程中，不可重复提交", "NominateSubmitValidator_11", "tdc-cadm-opplugin", person.getString("name"), person.getString("number"), bill.getString("billno"))
                        : ResManager.loadKDString("{0} {1}的免职已经存在于免职申请{2}流程中，不可重复提交", "NominateSubmitValidator_10", "tdc-cadm-opplugin", person.getString("name"), person.getString("number"), bill.getString("billno"));
                addFatalErrorMessage(entity, errorMsg);
                return false;
            }
        }
        return true;
    }
}
