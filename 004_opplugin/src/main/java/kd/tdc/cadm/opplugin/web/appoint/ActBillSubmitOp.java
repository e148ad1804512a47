/*
 * Submits publicity and qualification-audit activity bills. Inside the transaction each bill's
 * status field, taken from ActBillRejectOp's map, is set to that type's "completed" value. After
 * the transaction the workflow task of every bill, found through its instanceid, is approved in
 * one batch through the activity service.
 */
package kd.tdc.cadm.opplugin.web.appoint;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;

/**
 * 活动单据提交（公示结果提交、资格审查提交）
 */
public class ActBillSubmitOp extends HRDataBaseOp {

    /**
     * The activity service is fetched once when the class loads and shared by all instances.
     */
    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);

    /**
     * 单据标识 -> 完成状态（状态字段见 ActBillRejectOp.STATUS_FIELD_MAP）
     */
    private static final Map<String, String> COMPLETED_MAP = Maps.newHashMap();

    static {
        // Only publicity and audit bills have a completed value here, matching the two submit
        // cases this operation handles.
        COMPLETED_MAP.put("cadm_publicity", PublicityStatusEnum.COMPLETED.getPubStatus());
        COMPLETED_MAP.put("cadm_appointaudit", AppointAuditStatusEnum.COMPLETED.getNumber());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("instanceid");
        // The field list is shared with ActBillRejectOp, so both operations load the same status
        // fields and instanceid.
        e.getFieldKeys().addAll(ActBillRejectOp.STATUS_FIELD_MAP.values());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        for (DynamicObject bill : e.getDataEntities()) {
            String entityName = bill.getDataEntityType().getName();
            // Each bill uses its own entity name, so one batch may mix publicity and audit bills.
            bill.set(ActBillRejectOp.STATUS_FIELD_MAP.get(entityName), COMPLETED_MAP.get(entityName));
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // 批量同意流程任务
        List<Long> insIds = Stream.of(e.getDataEntities()).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        // The tasks are approved only after the transaction, once the completed statuses are
        // saved; the approval opinion is a single space.
        ACTV_SERVICE.batchConsentTask(insIds, " ");
    }
}
