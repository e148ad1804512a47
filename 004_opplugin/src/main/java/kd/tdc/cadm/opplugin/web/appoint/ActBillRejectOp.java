/*
 * Sends an activity bill back to the previous step. It handles six bill types: publicity, review,
 * release, qualification audit, examination and issue. The entity name picks both the status field
 * and its "not triggered" value from two static maps. Inside the transaction every bill in the
 * batch gets that status, and the matching application service is then called with the batch and
 * the reject reason. ActBillSubmitOp reuses the status-field map, so both operations agree on
 * which field holds each type's status.
 */
package kd.tdc.cadm.opplugin.web.appoint;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.AuditBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;

/**
 * 活动单据驳回至上一环节
 */
public class ActBillRejectOp extends HRDataBaseOp {

    /**
     * One service per bill type, fetched once when the class loads; the switch below chooses among
     * them.
     */
    private static final AuditBillApplicationService AUDIT_SERVICE = ServiceFactory.getService(AuditBillApplicationService.class);
    private static final ExamineBillApplicationService EXAMINE_SERVICE = ServiceFactory.getService(ExamineBillApplicationService.class);
    private static final IssueBillApplicationService ISSUE_SERVICE = ServiceFactory.getService(IssueBillApplicationService.class);
    private static final PublicityBillApplicationService PUBLICITY_SERVICE = ServiceFactory.getService(PublicityBillApplicationService.class);
    private static final ReleaseBillApplicationService RELEASE_SERVICE = ServiceFactory.getService(ReleaseBillApplicationService.class);
    private static final ReviewBillApplicationService REVIEW_SERVICE = ServiceFactory.getService(ReviewBillApplicationService.class);

    /**
     * 单据标识 -> 单据状态字段
     */
    static final Map<String, String> STATUS_FIELD_MAP = Maps.newHashMap();

    /**
     * 单据标识 -> 未触发状态
     */
    private static final Map<String, String> NOT_TRIGGER_MAP = Maps.newHashMap();

    static {
        // Each bill type in this map also has an entry in NOT_TRIGGER_MAP, keyed by the same
        // entity name.
        STATUS_FIELD_MAP.put("cadm_publicity", "pubstatus");
        STATUS_FIELD_MAP.put("cadm_reviewbill", "reviewstatus");
        STATUS_FIELD_MAP.put("cadm_appointrelease", "releasestatus");
        STATUS_FIELD_MAP.put("cadm_appointaudit", "appoauditstatus");
        STATUS_FIELD_MAP.put("cadm_examinebill", "examinestatus");
        STATUS_FIELD_MAP.put("cadm_appointissue", "issuestatus");

        // Each "not triggered" code comes from that bill type's own status enum, since the types
        // do not share one.
        NOT_TRIGGER_MAP.put("cadm_publicity", PublicityStatusEnum.NOT_TRIGGER.getPubStatus());
        NOT_TRIGGER_MAP.put("cadm_reviewbill", ReviewStatusEnum.NOT_TRIGGER.getReviewStatus());
        NOT_TRIGGER_MAP.put("cadm_appointrelease", ReleaseStatusEnum.NOT_TRIGGER.getNum());
        NOT_TRIGGER_MAP.put("cadm_appointaudit", AppointAuditStatusEnum.NOT_TRIGGER.getNumber());
        NOT_TRIGGER_MAP.put("cadm_examinebill", ExamineStatusEnum.NOT_TRIGGER.getNumber());
        NOT_TRIGGER_MAP.put("cadm_appointissue", IssueStatusEnum.UN_TRIGGER.getNumber());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // One plugin serves all six types, so the fields loaded are instanceid plus the status
        // field of every type.
        e.getFieldKeys().add("instanceid");
        e.getFieldKeys().addAll(STATUS_FIELD_MAP.values());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        // The reason is read from the option variable "textedittitle" and is null when the caller
        // did not set it.
        OperateOption option = this.getOption();
        // With isopcancel "1" only the validators run; the bills are left as they are.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        // An empty batch returns before bills[0] is read.
        if (HRArrayUtils.isEmpty(bills)) {
            return;
        }
        // 驳回原因
        String rejectReason = this.getOption().getVariableValue("textedittitle", null);
        // The entity name is taken from the first bill only, so every bill in one call is treated
        // as that type.
        String entityName = bills[0].getDataEntityType().getName();
        // 驳回后单据在当前活动环节隐藏（未触发），待上一环节重新流转后再触发
        String statusField = STATUS_FIELD_MAP.get(entityName);
        // The status is set inside the transaction, before the service call, so the change is
        // saved with the operation.
        for (DynamicObject bill : bills) {
            bill.set(statusField, NOT_TRIGGER_MAP.get(entityName));
        }
        switch (entityName) {
            case "cadm_appointaudit":
                AUDIT_SERVICE.rejectToPreviousBill(bills, rejectReason);
                break;
            case "cadm_examinebill":
                EXAMINE_SERVICE.rejectToPreviousBill(bills, rejectReason);
                break;
            case "cadm_appointissue":
                ISSUE_SERVICE.rejectToPreviousBill(bills, rejectReason);
                break;
            case "cadm_publicity":
                PUBLICITY_SERVICE.rejectToPreviousBill(bills, rejectReason);
                break;
            case "cadm_appointrelease":
                RELEASE_SERVICE.rejectToPreviousBill(bills, rejectReason);
                break;
            case "cadm_reviewbill":
                REVIEW_SERVICE.rejectToPreviousBill(bills, rejectReason);
                break;
            // An entity name outside the six types calls no service.
            default:
                break;
        }
    }
}
