/*
 * Runs two independent checks on each exped collaborative bill. The submitted coop status must
 * equal the stored one, and the logged-in user must be one of the stored coop handlers. Each
 * failure adds its own fatal error, so a bill may collect both messages.
 */
package kd.tdc.cadm.opplugin.validator.exped;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExpedCoopBillApplicationService;

/**
 * @Description 协同单状态及处理人校验，单据状态发生改变时给出提示
 */
public class ExpedCoopBillStatusValidator extends HRDataBaseValidator {
    /**
     * Fetched once at class load and shared by all instances.
     */
    private static final ExpedCoopBillApplicationService expedCoopService = ServiceFactory.getService(ExpedCoopBillApplicationService.class);

    /**
     * 执行校验逻辑
     */
    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Long billPkId = (Long)dataEntity.getBillPkId();
            // One query loads both fields, so the status check and the handler check read the same
            // stored snapshot.
            DynamicObject bill = expedCoopService.queryExpedCoopBillById("coopstatus,coophandler", billPkId);
            // Submitted status versus stored status; a mismatch means another operation changed
            // the bill after the page loaded.
            if (!HRStringUtils.equals(dataEntity.getDataEntity().getString("coopstatus"), bill.getString("coopstatus"))) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("单据状态已改变，请手动刷新页面。", "ExpedCoopBillStatusValidator_0", "tdc-cadm-opplugin"));
            }
            // 校验2：当前登录人须为协同处理人
            long currUserId = RequestContext.get().getCurrUserId();
            // Handler ids are taken from the stored bill, not the submitted one, so edits to the
            // handlers on the page cannot grant access; an empty list rejects every user.
            List<Long> handlerIds = bill.getDynamicObjectCollection("coophandler").stream().map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
            // The primitive user id is boxed to Long so contains compares it against the collected
            // Long ids.
            if (!handlerIds.contains(currUserId)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("您不是当前单据的处理人，无法操作该单据。", "ExpedCoopBillStatusValidator_1", "tdc-cadm-opplugin"));
            }
        }
    }
}
