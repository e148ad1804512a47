/*
 * Starts a collaboration from a request bill and notifies its handlers. Inside the transaction,
 * beginOperationTransaction starts the collaboration bill named by the coop_type and coopId option
 * variables. It stores that bill in the option as a Base64 string and refreshes each selected
 * bill's collaboration progress. afterExecuteOperationTransaction later deserializes the stored
 * bill, reads the handler user ids from its coophandler rows and sends each handler a template
 * message that links to the collaboration form. The option entry carries the bill between the two
 * phases, so the transaction phase must run first.
 */
package kd.tdc.cadm.opplugin.web.exped;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ExpedCoopBillApplicationService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;
import kd.tdc.cadm.opplugin.validator.exped.ExpedBillStartValidator;

/**
 * @Description: 发起协作操作
 */
public class ExpedBillStartCoopOp extends HRDataBaseOp {
    private static final ExpedCoopBillApplicationService expedCoopBillApplicationService = ServiceFactory.getService(ExpedCoopBillApplicationService.class);
    private static final ExpedBillApplicationService expedBillApplicationService = ServiceFactory.getService(ExpedBillApplicationService.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Checks the selected bills with the start validator before the transaction phase runs.
        e.addValidator(new ExpedBillStartValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        String coopOperate = this.getOption().getVariableValue("coop_type");
        // Long.parseLong throws NumberFormatException when coopId is not set or not numeric, which
        // stops the operation before the collaboration starts.
        long coopId = Long.parseLong(this.getOption().getVariableValue("coopId"));
        //发起协作并缓存协作单
        DynamicObject expedCoop = expedCoopBillApplicationService.startCoop(coopOperate, coopId);
        // The collaboration bill is kept as a Base64 string because option variables hold strings;
        // afterExecuteOperationTransaction reads this entry.
        this.getOption().setVariableValue("expedCoop", SerializationUtils.serializeToBase64(expedCoop));

        //更新申请单的协作进度
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            long examineBillId = dataEntity.getLong("id");
            // Progress is refreshed once for each selected bill, using its own id.
            expedBillApplicationService.updateExamCoopRatio(examineBillId);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        //发送协作消息
        String expedCoopStr = this.getOption().getVariableValue("expedCoop");
        DynamicObject expedCoop = (DynamicObject) SerializationUtils.deSerializeFromBase64(expedCoopStr);
        //协作处理人
        List<Long> userIds = expedCoop.getDynamicObjectCollection("coophandler").stream()
                .map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(userIds)) {
            long rltCoopId = expedCoop.getLong("id");
            // The link puts the collaboration bill id in formPkId so the message opens that bill.
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_expedcooperate")
                    .setParameter("formPkId", String.valueOf(rltCoopId))
                    .builder();
            // The collaboration bill id fills both id arguments of the message call.
            BosMessageService.sendTemplateMessage(contentUrl, userIds, rltCoopId, "cadm_expedcooperate", "cadm_startexplore", rltCoopId);
        }
    }
}
