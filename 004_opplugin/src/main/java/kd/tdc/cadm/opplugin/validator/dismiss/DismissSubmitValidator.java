/*
 * Checks dismissal bills before they are submitted and adds a fatal error message to each bill
 * that fails a check. validate first gathers the employee of every bill in the batch and loads
 * related dismissal and appointment bills for those employees through the bill service. It turns
 * them into two lookup maps, and it also counts the bills within the batch, all keyed by employee
 * id joined to a position, job or standard-position id. Each bill is then checked for a filled
 * dismissal tenure, a waiting appoint status, overlap with other bills in flight or in the same
 * batch, and success of the activity-scheme call.
 */
package kd.tdc.cadm.opplugin.validator.dismiss;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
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
import kd.tdc.cadm.bussiness.application.service.DismissBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;

/**
 * Runs as a data validator; each problem is reported per entity through addFatalErrorMessage
 * rather than by throwing, so one bad bill does not stop the others from being checked.
 */
public class DismissSubmitValidator extends HRDataBaseValidator {

    private static final Log logger = LogFactory.getLog(DismissSubmitValidator.class);
    /**
     * Both services are fetched once when the class loads and are shared by every validate call.
     */
    private static final DismissBillApplicationService dismissBillApplicationService = ServiceFactory.getService(DismissBillApplicationService.class);
    private static final ActvGenerateExtService ACTV_SERVICE = (ActvGenerateExtService) ServiceFactory
        .getService(ActvGenerateExtService.class);

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // 1. 查询进行中的免职单和任命单
        List<Long> employeeIds = getBillEmployeeId(dataEntities);
        // One id is passed per bill in the batch, so the list can hold the same employee more than
        // once.
        DynamicObject[] dismissBills = dismissBillApplicationService.getDismissBillInAppointByEmployee(employeeIds);

        // Both maps come from the same query result; the dismissal map keeps only DISMISS-kind
        // bills and the nomination map keeps only APPOINT-kind bills.
        Map<String, String> dismissBillNoMap = getDismissBillNoMap(dismissBills);
        Map<String, String> nominateBillNoMap = getNominateBillNoMap(dismissBills);
        // 2. 统计本次提交中相同单据个数
        Map<String, Integer> sameBillDataMap = getSameBillCountMap(dataEntities);
        // The checks below do not stop at the first failure, so a single bill can collect several
        // messages, for example a missing tenure together with a wrong status.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamic = dataEntity.getDataEntity();
            DynamicObject dTenure = dynamic.getDynamicObject("dismisstenure");
            // A missing tenure is reported, but the loop still goes on to the other checks for
            // this bill.
            if (null == dTenure) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("请填写\"拟免任岗\"。", "DismissSubmitValidator_4", "tdc-cadm-opplugin", new Object[0]));
            }
            // 判断任免状态
            checkAppointStatus(dataEntity);
            // 判断重复提交
            checkSameBillSubmit(dataEntity, dismissBillNoMap, nominateBillNoMap, sameBillDataMap);
            // 调用活动编排接口
            checkActivityScheme(dataEntity);
        }
    }


    /**
     * 调用活动编排接口
     */
    private void checkActivityScheme(ExtendedDataEntity dataEntity) {
        DynamicObject entity = dataEntity.getDataEntity();
        try {
            // The result map is expected to carry a Boolean under "success" and a message under
            // "errorMsg" when the call fails.
            Map<String, Object> resultMap = ACTV_SERVICE.getActivitySchemeMapFromWorkflow(entity);
            boolean success = (Boolean) resultMap.get("success");
            // On failure the message text comes straight from the service, so the user sees
            // whatever the workflow side reports.
            if (!success) {
                logger.error("dismiss submit --> getActivitySchemeMapFromWorkflow fail");
                String errorMsg = (String) resultMap.get("errorMsg");
                addFatalErrorMessage(dataEntity, errorMsg);
            }
        } catch (Exception exception) {
            // Any exception thrown inside the try, including one raised while reading the result
            // map, ends in this generic retry message, and the bill number is logged with the
            // stack trace.
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("活动编排接口异常，请稍后再试", "DismissSubmitValidator_5", "tdc-cadm-opplugin", new Object[0]));
            String message = MessageFormat.format("call hrcs error:{0}", entity.getString("billno"));
            logger.error(message, exception);
        }
    }

    private void checkAppointStatus(ExtendedDataEntity dataEntity) {
        DynamicObject dismissBill = dataEntity.getDataEntity();
        String appointStatus = dismissBill.getString("appointstatus");
        // Only bills whose appointstatus equals the WAIT_APPOINT value may be submitted.
        if (!appointStatus.equals(AppointStatusEnum.WAIT_APPOINT.getVal())) {
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("只可提交待任免的单据。", "DismissSubmitValidator_0", "tdc-cadm-opplugin", new Object[0]));
        }
    }

    /**
     * 重复提交
     */
    private void checkSameBillSubmit(ExtendedDataEntity dataEntity, Map<String, String> dismissBillNoMap, Map<String, String> nominateBillNoMap,
                                     Map<String, Integer> sameBillDataMap) {
        DynamicObject dismissBill = dataEntity.getDataEntity();
        DynamicObject dismissPosition = dismissBill.getDynamicObject("dposition");
        DynamicObject dismissJob = dismissBill.getDynamicObject("djob");
        DynamicObject standardPosition = dismissBill.getDynamicObject("dstandardposition");
        // 岗位、职位和标准岗位均为空时不校验
        boolean dismissFlag = HRObjectUtils.isEmpty(dismissPosition) && HRObjectUtils.isEmpty(dismissJob) && HRObjectUtils.isEmpty(standardPosition);
        // A bill with no position, job or standard position has no key to compare, so it skips
        // every duplicate check, including the in-batch count.
        if (dismissFlag) {
            return;
        }
        DynamicObject person = dismissBill.getDynamicObject("person");
        String personName = person.getString("name");
        String personNumber = person.getString("number");
        String employeeId = String.valueOf(HRDyObjectPropUtil.getId(dismissBill.getDynamicObject("employee")));
        String id;
        // The key dimension is chosen in a fixed order: position first, then job, then standard
        // position. This is the same order in which the map builders below add their passes.
        if (null != dismissPosition) {
            id = String.valueOf(HRDyObjectPropUtil.getId(dismissPosition));
        } else if (dismissJob != null) {
            id = String.valueOf(HRDyObjectPropUtil.getId(dismissJob));
        } else {
            id = String.valueOf(HRDyObjectPropUtil.getId(standardPosition));
        }
        String billNo = dismissBill.getString("billno");
        // The key is a plain string join; for example, employee 101 with position 2005 gives
        // "1012005", which is looked up in all three maps.
        String currentBillKey = employeeId + id;
        // 免职单和岗位检查重复提交
        Set<String> existsDismissEmployeePositionKeys = dismissBillNoMap.keySet();
        String existsBillNo = dismissBillNoMap.get(currentBillKey);
        // A match counts only when it belongs to a different bill number, so a bill that the query
        // returns for itself does not block its own submission.
        if (existsDismissEmployeePositionKeys.contains(currentBillKey) && !HRStringUtils.equals(billNo, existsBillNo)) {
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("【{0} {1}】的免职已经存在于免职申请【{2}】流程中，不可重复提交", "DismissSubmitValidator_1", "tdc-cadm-opplugin",
                    new Object[]{personName, personNumber, existsBillNo}));
        }
        Set<String> existsNominateEmployeePositionKeys = nominateBillNoMap.keySet();
        existsBillNo = nominateBillNoMap.get(currentBillKey);
        if (existsNominateEmployeePositionKeys.contains(currentBillKey) && !HRStringUtils.equals(billNo, existsBillNo)) {
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("【{0} {1}】的免职已经存在于任命提名【{2}】流程中，不可重复提交", "DismissSubmitValidator_3", "tdc-cadm-opplugin",
                    new Object[]{personName, personNumber, existsBillNo}));
        }
        String appointStatus = dismissBill.getString("appointstatus");
        // The count map holds only waiting bills, so this guard ensures the lookup below finds the
        // key; for a waiting bill, the pass that matches the chosen dimension always adds it.
        // Without the guard, a missing key would return null and fail when unboxed.
        if (!appointStatus.equals(AppointStatusEnum.WAIT_APPOINT.getVal())) {
            // 任免状态(非待任免状态下不判断)
            return;
        }
        // 判断相同单据不能重复提交
        if (sameBillDataMap.get(currentBillKey) > 1) {
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("勾选了多条【{0} {1}】拟免职同一岗位的数据，请重新选择后提交", "DismissSubmitValidator_2", "tdc-cadm-opplugin",
                    new Object[]{personName, personNumber}));
        }
    }

    /**
     * Counts how many waiting bills in this batch share a key, in three passes keyed by position,
     * job and standard position. For example, two waiting bills for employee 101 and position 2005
     * give "1012005" mapped to 2, and the check above then rejects both. Unlike the bill-number
     * maps, no pass skips bills with an empty dimension.
     */
    private Map<String, Integer> getSameBillCountMap(ExtendedDataEntity[] dataEntities) {
        // The merge function adds one per repeated key; because each value starts at 1, this
        // equals a plain count.
        Map<String, Integer> map = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
                .filter(bill -> bill.getString("appointstatus").equals(AppointStatusEnum.WAIT_APPOINT.getVal()))
                .collect(Collectors.toMap(
                        dismissBill -> {
                            String employeeId = String.valueOf(HRDyObjectPropUtil.getId(dismissBill.getDynamicObject("employee")));
                            String positionId = String.valueOf(HRDyObjectPropUtil.getId(dismissBill.getDynamicObject("dposition")));
                            return employeeId + positionId;
                        },
                        dismissBill -> 1,
                        (v1, v2) -> v1 + 1));

        // Collectors.toMap promises no particular map type, and an empty first pass is replaced
        // with a fresh HashMap before putAll adds the later passes.
        if (CollectionUtils.isEmpty(map)) {
            map = Maps.newHashMap();
        }
        // putAll replaces any equal key from an earlier pass, so for such a key the job-based
        // count wins over the position-based one, and the standard-position pass below wins over
        // both.
        map.putAll(Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
                .filter(bill -> bill.getString("appointstatus").equals(AppointStatusEnum.WAIT_APPOINT.getVal()))
                .collect(Collectors.toMap(
                        dismissBill -> {
                            String employeeId = String.valueOf(HRDyObjectPropUtil.getId(dismissBill.getDynamicObject("employee")));
                            String jobId = String.valueOf(HRDyObjectPropUtil.getId(dismissBill.getDynamicObject("djob")));
                            return employeeId + jobId;
                        },
                        dismissBill -> 1,
                        (v1, v2) -> v1 + 1)));

        map.putAll(Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
                .filter(bill -> bill.getString("appointstatus").equals(AppointStatusEnum.WAIT_APPOINT.getVal()))
                .collect(Collectors.toMap(
                        dismissBill -> {
                            String employeeId = String.valueOf(HRDyObjectPropUtil.getId(dismissBill.getDynamicObject("employee")));
                            String standardPositionId = String.valueOf(HRDyObjectPropUtil.getId(dismissBill.getDynamicObject("dstandardposition")));
                            return employeeId + standardPositionId;
                        },
                        dismissBill -> 1,
                        (v1, v2) -> v1 + 1)));

        return map;
    }

    /**
     * Maps each in-flight DISMISS-kind bill to its bill number under up to three keys, one for
     * each non-empty dimension of that bill.
     */
    private Map<String, String> getDismissBillNoMap(DynamicObject[] dismissBills) {
        // Within one pass, the first bill number met for a key is kept, so the result for
        // duplicate keys depends on the order of the query result.
        Map<String, String> map = Arrays.stream(dismissBills)
                .filter(bill -> ApplyKindEnum.DISMISS.getNumber().equals(bill.getString("applykind")) && !HRObjectUtils.isEmpty(bill.getDynamicObject("dposition")))
                .collect(Collectors.toMap(
                        bill -> {
                            String employeeId = String.valueOf(HRDyObjectPropUtil.getId(bill.getDynamicObject("employee")));
                            String positionId = String.valueOf(HRDyObjectPropUtil.getId(bill.getDynamicObject("dposition")));
                            return employeeId + positionId;
                        },
                        bill -> bill.getString("billno"),
                        (v1, v2) -> v1));

        if (CollectionUtils.isEmpty(map)) {
            map = Maps.newHashMap();
        }

        // The job and standard-position passes are merged with putAll, so for a key they share
        // with an earlier pass, the later pass's bill number is the one reported.
        map.putAll(Arrays.stream(dismissBills)
                .filter(bill -> ApplyKindEnum.DISMISS.getNumber().equals(bill.getString("applykind")) && !HRObjectUtils.isEmpty(bill.getDynamicObject("djob")))
                .collect(Collectors.toMap(
                        bill -> {
                            String employeeId = String.valueOf(HRDyObjectPropUtil.getId(bill.getDynamicObject("employee")));
                            String positionId = String.valueOf(HRDyObjectPropUtil.getId(bill.getDynamicObject("djob")));
                            return employeeId + positionId;
                        },
                        bill -> bill.getString("billno"),
                        (v1, v2) -> v1)));

        map.putAll(Arrays.stream(dismissBills)
                .filter(bill -> ApplyKindEnum.DISMISS.getNumber().equals(bill.getString("applykind")) && !HRObjectUtils.isEmpty(bill.getDynamicObject("dstandardposition")))
                .collect(Collectors.toMap(
                        bill -> {
                            String employeeId = String.valueOf(HRDyObjectPropUtil.getId(bill.getDynamicObject("employee")));
                            String positionId = String.valueOf(HRDyObjectPropUtil.getId(bill.getDynamicObject("dstandardposition")));
                            return employeeId + positionId;
                        },
                        bill -> bill.getString("billno"),
                        (v1, v2) -> v1)));
        return map;
    }

    /**
     * Built like the dismissal map, but only from APPOINT-kind bills, so a dismissal that overlaps
     * an appointment nomination gets its own message in the check above.
     */
    private Map<String, String> getNominateBillNoMap(DynamicObject[] dismissBills) {
        Map<String, String> map = Arrays.stream(dismissBills)
                .filter(bill -> bill.getString("applykind").equals(ApplyKindEnum.APPOINT.getNumber()) && !HRObjectUtils.isEmpty(bill.getDynamicObject("dposition")))
                .collect(Collectors.toMap(
                        bill -> {
                            String employeeId = String.valueOf(HRDyObjectPropUtil.getId(bill.getDynamicObject("employee")));
                            String positionId = String.valueOf(HRDyObjectPropUtil.getId(bill.getDynamicObject("dposition")));
                            return employeeId + positionId;
                        },
                        bill -> bill.getString("billno"),
                        (v1, v2) -> v1));

        if (CollectionUtils.isEmpty(map)) {
            map = Maps.newHashMap();
        }

        map.putAll(Arrays.stream(dismissBills)
                .filter(bill -> bill.getString("applykind").equals(ApplyKindEnum.APPOINT.getNumber()) && !HRObjectUtils.isEmpty(bill.getDynamicObject("djob")))
                .collect(Collectors.toMap(
                        bill -> {
                            String employeeId = String.valueOf(HRDyObjectPropUtil.getId(bill.getDynamicObject("employee")));
                            String positionId = String.valueOf(HRDyObjectPropUtil.getId(bill.getDynamicObject("djob")));
                            return employeeId + positionId;
                        },
                        bill -> bill.getString("billno"),
                        (v1, v2) -> v1)));

        map.putAll(Arrays.stream(dismissBills)
                .filter(bill -> bill.getString("applykind").equals(ApplyKindEnum.APPOINT.getNumber()) && !HRObjectUtils.isEmpty(bill.getDynamicObject("dstandardposition")))
                .collect(Collectors.toMap(
                        bill -> {
                            String employeeId = String.valueOf(HRDyObjectPropUtil.getId(bill.getDynamicObject("employee")));
                            String positionId = String.valueOf(HRDyObjectPropUtil.getId(bill.getDynamicObject("dstandardposition")));
                            return employeeId + positionId;
                        },
                        bill -> bill.getString("billno"),
                        (v1, v2) -> v1)));
        return map;
    }

    /**
     * 获取人员id
     */
    private List<Long> getBillEmployeeId(ExtendedDataEntity[] dataEntities) {
        // Returns the employee id of each bill in batch order, without removing duplicates; this
        // list drives the in-flight bill query.
        return Arrays.stream(dataEntities)
                .map(dataEntity -> HRDyObjectPropUtil.getId(dataEntity.getDataEntity().getDynamicObject("employee")))
                .collect(Collectors.toList());
    }

}
