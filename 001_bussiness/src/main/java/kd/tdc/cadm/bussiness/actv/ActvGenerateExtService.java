/*
 * Wraps remote calls to IHRCSActivityService in the hrcs application through
 * HRMServiceHelper.invokeHRMPService. Each untyped result is cast to the type the caller expects.
 * Every method logs its arguments before the call, and most also log a result afterwards. The
 * terminate, reject and consent calls only log the remote success flag and return nothing, so
 * callers learn of a failure only if an exception propagates. No state is kept between calls, so
 * the methods can be called in any order.
 */
package kd.tdc.cadm.bussiness.actv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ActvGenerateExtService {
    private static final Log logger = LogFactory.getLog(ActvGenerateExtService.class);

    public Map<String, Object> getActivitySchemeMapFromWorkflow(final DynamicObject bill) {
        logger.info("call hrcs getActivitySchemeFromWorkflow， bill: {}", bill);
        // The second argument lists the scheme properties the remote method should load: the id,
        // the scheme entry's activity, and the activity info's business object and SLA.
        Map<String, Object> resultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSActivityService", "getActivitySchemeFromWorkflow",
                new Object[]{bill, "id,actschemeentry.activity,actinfo.actbizobj,actinfo.sla"});
        logger.info("getActivitySchemeByNumberAndVersion result, {}", resultMap);
        return resultMap;
    }

    public DynamicObject getActivitySchemeFromWorkflow(final DynamicObject bill) {
        Map<String, Object> resultMap = this.getActivitySchemeMapFromWorkflow(bill);
        // Unboxing the flag throws a NullPointerException if the map has no "success" key. When
        // the key is present and false, null is returned instead of the data.
        boolean success = (boolean) resultMap.get("success");
        if (!success) {
            return null;
        }
        // The payload under "data" is returned as the activity scheme object.
        return (DynamicObject) resultMap.get("data");
    }

    public void batchTerminateTask(final List<Long> taskIds, final String msg) {
        logger.info("call hrcs getActivitySchemeByID， taskIds: {}， msg: {}", taskIds, msg);
        OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSActivityService", "batchTerminateTask",
                new Object[]{taskIds, msg});
        // The result is only logged. A null result would fail on isSuccess before this method
        // returns.
        logger.info("batchTerminateTask, result: {}", result.isSuccess());
    }

    /**
     * 绑定外部单据id
     */
    public void updateTaskBindBillInfo(Long taskId, Long bindBizBillId, String bindBizNum) {
        logger.info("call hrcs updateTaskBindBillInfo， taskId: {}， bindBizBillId: {}, bindBizNum: {}", taskId, bindBizBillId, bindBizNum);
        // The remote return value is discarded, so the caller cannot see whether the binding
        // succeeded.
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                "updateTaskBindBillInfo", new Object[]{taskId, bindBizBillId, bindBizNum});
    }

    public void batchRejectTask(final List<Long> taskIds, final String msg) {
        logger.info("call hrcs batchRejectTask, taskIds: {}, msg: {}", taskIds, msg);
        // Start time for the elapsed milliseconds logged after the remote call.
        long startTime = System.currentTimeMillis();
        OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSActivityService", "batchRejectTask", new Object[] {taskIds, msg});
        logger.info("batchRejectTask result: {},costTime============:{}", result.isSuccess(), System.currentTimeMillis() - startTime);
    }

    public void batchConsentTask(final List<Long> taskIds, final String msg) {
        logger.info("call hrcs batchConsentTask, taskIds: {}, msg: {}", taskIds, msg);
        OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSActivityService", "batchConsentTask", new Object[] {taskIds, msg});
        logger.info("batchConsentTask result: {}", result.isSuccess());
    }

    public Map<String, String> getActivitySchemeDomainParams(long activitySchemeId, long activityId) {
        logger.info("call hrcs getActivitySchemeDomainParams, activitySchemeId: {}, activityId: {}", activitySchemeId, activityId);
        // The remote call returns one row per domain parameter, each holding paramnumber and
        // paramvalue, for the given scheme and activity.
        List<DynamicObject> result = (List<DynamicObject>) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSActivityService", "getActivitySchemeDomainParams", new Object[] {activitySchemeId, activityId});
        logger.info("batchConsentTask result: {}", result);
        // Rows are collected into a HashMap. A duplicate paramnumber keeps the last row's value,
        // and a null paramvalue is kept as null.
        Map<String, String> scenePolicyMap = result.stream().collect(HashMap::new, (m, item) -> m.put(item.getString("paramnumber"), item.getString("paramvalue")), HashMap::putAll);
        return scenePolicyMap;
    }

    public DynamicObject[] getActivityByAppointBillId(long appointBillId) {
        logger.info("call hrcs getActivityInsByBizBillId, BizBillId: {}", appointBillId);
        // The remote method takes an empty first argument and the appointment bill id as text.
        DynamicObject[] activityInstances = (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "getActivityInsByBizBillId", new Object[]{"", String.valueOf(appointBillId)});
        // Reading length assumes the remote call returned an array, even if it is empty.
        logger.info("getActivityInsByBizBillId result.size: {}", activityInstances.length);
        return activityInstances;
    }
}
