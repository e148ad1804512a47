/*
 * Completes nominate-and-appoint bills in two stages. Inside the transaction, completeAppoint is
 * called for each bill whose loaded appointstatus is not the success value. After the transaction,
 * every bill sends an end-of-appointment message. Its effective release, publicity and issue bills
 * are then looked up, and attachments are built from the bills sharing each one's batch number.
 * Finally, the appoint-removal relation is maintained for the same non-success bills. Both stages
 * test the same appointstatus field, which is why the prepare step loads it.
 */
package kd.tdc.cadm.opplugin.web.nominate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.application.service.NominateAttachmentApplicationService;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;

/**
 * @Description 完成提名任免操作插件
 */
public class NominateCompleteOp extends HRDataBaseOp {
    /**
     * These static services and property paths are shared by every instance. The template keys are
     * dotted paths that read the number of a referenced template record.
     */
    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);
    private static final NominateAttachmentApplicationService nominateAttachmentApplicationService = ServiceFactory.getService(NominateAttachmentApplicationService.class);
    private static final ReleaseBillApplicationService releaseBillApplicationService = ServiceFactory.getService(ReleaseBillApplicationService.class);
    private static final PublicityBillApplicationService publicityBillApplicationService = ServiceFactory.getService(PublicityBillApplicationService.class);
    private static final IssueBillApplicationService issueBillApplicationService = ServiceFactory.getService(IssueBillApplicationService.class);
    private static final String RELEASE_TEMPLATE_NUMBER = "relsprinttpl.number";
    private static final String PUBLICITY_TEMPLATE_NUMBER = "pubfile.number";
    private static final String ISSUE_TEMPLATE_NUMBER = "appnoticedoc.number";
    private static final String PUBLIC_START_TIME = "pubstartdate";
    private static final String PUBLIC_END_TIME = "pubenddate";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // appointstatus must be loaded, because both the transaction step and
        // maintainAppointRemoveRel compare it against the success value.
        e.getFieldKeys().add("appointstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // Any status other than the success value, including null or empty, leads to
            // completion.
            String appointStatus = dataEntity.getString("appointstatus");
            // 未成功任命
            if (!AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(appointStatus)) {
                // 任免表id
                long nominateId = dataEntity.getLong("id");
                // Only the id is passed to completeAppoint, so the service works from the stored
                // record, not from this in-memory entity.
                nominateApplicationService.completeAppoint(nominateId);
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // Attachments are created before the relations are maintained.
        DynamicObject[] dataEntities = e.getDataEntities();
        // 批量创建附件
        batchDealAttach(dataEntities);
        // 维护任免关系
        maintainAppointRemoveRel(dataEntities);
    }

    /**
     * This repeats the status test of beginOperationTransaction on the same in-memory entities, so
     * it acts on the same set of bills.
     */
    private void maintainAppointRemoveRel(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            String appointStatus = dataEntity.getString("appointstatus");
            // 未成功任命
            if (!AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(appointStatus)) {
                // 任免表id
                long nominateId = dataEntity.getLong("id");
                nominateApplicationService.maintainAppointRemoveRel(nominateId);
            }
        }
    }

    /**
     * Unlike the completion step, this loop runs for every bill whatever its status, so each one
     * triggers a message.
     */
    private void batchDealAttach(final DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            long nominateId = dataEntity.getLong("id");
            // 发送任免完成消息提醒
            nominateApplicationService.sendMessageByEndAppoint(nominateId);

            // 获取发文、公示、印发单据，没有则为空
            DynamicObject releaseDynamicObject = releaseBillApplicationService.getEffectiveReleaseBillByNominateId(nominateId);
            // Each lookup may return null. The three bill kinds are then handled independently,
            // and missing ones are skipped.
            DynamicObject publicityDynamic = publicityBillApplicationService.getEffectivePublicityBillByNominateId(nominateId);
            DynamicObject issueDynamic = issueBillApplicationService.getEffectiveIssueBillByNominateId(nominateId);
            if (null != releaseDynamicObject) {
                // 获取生效发文信息中的批次号
                String releaseBatchNum = getBatchNum(releaseDynamicObject, "relsbatchnum");
                // The entity-name string is what selects the matching branch inside createAttach.
                createAttach(releaseBatchNum, "cadm_appointrelease", releaseDynamicObject);
            }

            if (null != publicityDynamic) {
                // 获取生效公示信息中的批次号
                String publicityBatchNum = getBatchNum(publicityDynamic, "pubbatchnum");
                createAttach(publicityBatchNum, "cadm_publicity", publicityDynamic);
            }

            if (null != issueDynamic) {
                // 获取生效印发信息中的批次号
                String issueBatchNum = getBatchNum(issueDynamic, "issuebatchnum");
                createAttach(issueBatchNum, "cadm_appointissue", issueDynamic);
            }
        }
    }

    /**
     * With a non-empty batch number, the switch fetches all bills of the named kind that carry
     * that number, keeps their primary keys, and reads the template number from the passed bill.
     * An unknown entity name falls to default, which leaves the list empty and the template empty,
     * so nothing is created. For example, if an issue bill has batch B and template T, and two
     * issue bills carry B, one attachment call receives both keys with template T.
     */
    private void createAttach(String batchNum, String entityName, DynamicObject dynamicObject) {
        if (HRStringUtils.isEmpty(batchNum)) {
            return;
        }
        List<Object> pkIdList = new ArrayList<>();
        String templateNumber = "";
        switch (entityName) {
            case "cadm_appointrelease":
                // With the constant filled in, this gives the select list
                // "id,relsprinttpl.number,releasetime".
                String releaseSelectProperties = String.format("id,%s,releasetime", RELEASE_TEMPLATE_NUMBER);
                DynamicObject[] releaseByPubBatchNum = releaseBillApplicationService.getByPubBatchNum(releaseSelectProperties, batchNum);
                pkIdList = Arrays.stream(releaseByPubBatchNum).map(DataEntityBase::getPkValue).collect(Collectors.toList());
                templateNumber = dynamicObject.getString(RELEASE_TEMPLATE_NUMBER);
                break;
            case "cadm_publicity":
                String publicitySelectProperties = String.format("id,%s,%s,%s", PUBLICITY_TEMPLATE_NUMBER, PUBLIC_START_TIME, PUBLIC_END_TIME);
                DynamicObject[] publicityByPubBatchNum = publicityBillApplicationService.getByPubBatchNum(publicitySelectProperties, batchNum);
                pkIdList = Arrays.stream(publicityByPubBatchNum).map(DataEntityBase::getPkValue).collect(Collectors.toList());
                templateNumber = dynamicObject.getString(PUBLICITY_TEMPLATE_NUMBER);
                break;
            case "cadm_appointissue":
                String issueSelectProperties = String.format("id,%s,issuetime", ISSUE_TEMPLATE_NUMBER);
                DynamicObject[] issueByPubBatchNum = issueBillApplicationService.getByIssueBatchNum(issueSelectProperties, batchNum);
                pkIdList = Arrays.stream(issueByPubBatchNum).map(DataEntityBase::getPkValue).collect(Collectors.toList());
                templateNumber = dynamicObject.getString(ISSUE_TEMPLATE_NUMBER);
                break;
            default:
                break;
        }

        // The attachment is created only when both a template number and at least one matching
        // bill are present.
        if (HRStringUtils.isNotEmpty(templateNumber) && pkIdList.size() > 0) {
            nominateAttachmentApplicationService.createAttachmentCommon(dynamicObject, pkIdList, entityName, templateNumber);
        }
    }

    /**
     * The callers null-check before calling, so in practice only the getString branch runs here.
     */
    private String getBatchNum(DynamicObject targetDynamic, String fieldBatchNum) {
        if (null != targetDynamic) {
            return targetDynamic.getString(fieldBatchNum);
        }
        return "";
    }
}
