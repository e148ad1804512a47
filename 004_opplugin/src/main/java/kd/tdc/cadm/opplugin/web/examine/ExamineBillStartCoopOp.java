/*
 * Starts a collaboration from an examine bill and notifies the people who must handle it. Inside
 * the operation transaction, beginOperationTransaction starts the collaboration bill named by the
 * coop_type and coopId option variables. It keeps that bill in the option as a Base64 string and
 * refreshes the collaboration progress of each selected examine bill.
 * afterExecuteOperationTransaction then reads the string back, gets the handlers of the
 * collaboration bill and sends them a template message that links to the collaboration form. The
 * option variable is the only state the two phases share, so the transaction phase must run first.
 */
package kd.tdc.cadm.opplugin.web.examine;

import java.util.List;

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
import kd.tdc.cadm.bussiness.application.service.ExamCoopBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;
import kd.tdc.cadm.opplugin.validator.examine.ExamineBillStartValidator;

/**
 * @Description: 考察发起协作操作
 */
public class ExamineBillStartCoopOp extends HRDataBaseOp {
    private static final ExamCoopBillApplicationService examCoopBillApplicationService = ServiceFactory.getService(ExamCoopBillApplicationService.class);
    private static final ExamineBillApplicationService examineBillApplicationService = ServiceFactory.getService(ExamineBillApplicationService.class);
    private static final ActivityBillCommonDomainService billCommonDomainService = ServiceFactory.getService(ActivityBillCommonDomainService.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Checks the selected bills with the start validator before the transaction phase runs.
        e.addValidator(new ExamineBillStartValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        String coopOperate = this.getOption().getVariableValue("coop_type");
        // Long.parseLong throws NumberFormatException when coopId is not set or is not numeric,
        // which stops the operation before any collaboration starts.
        long coopId = Long.parseLong(this.getOption().getVariableValue("coopId"));
        //发起协作并缓存协作单
        DynamicObject examCoop = examCoopBillApplicationService.startCoop(coopOperate, coopId);
        // Option variables hold strings, so the collaboration bill is serialized to carry it into
        // afterExecuteOperationTransaction, which reads this entry.
        this.getOption().setVariableValue("examCoop", SerializationUtils.serializeToBase64(examCoop));

        //更新考察申请的协作进度
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            long examineBillId = dataEntity.getLong("id");
            examineBillApplicationService.updateExamCoopRatio(examineBillId);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        //发送协作消息
        String examCoopStr = this.getOption().getVariableValue("examCoop");
        DynamicObject examCoop = (DynamicObject) SerializationUtils.deSerializeFromBase64(examCoopStr);
        // Handlers come from the coophandler field of the collaboration bill; if the list is
        // empty, no message is sent.
        List<Long> userIds = billCommonDomainService.getActivityHandlerIds(examCoop, "coophandler");
        if (!CollectionUtils.isEmpty(userIds)) {
            Long billId = examCoop.getLong("id");
            Long nominateId = examCoop.getLong("nominatebill.id");
            // The link puts the collaboration bill id in formPkId so the message opens that bill;
            // the nominate bill id goes to the message service as a separate argument.
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_examinecooperate")
                    .setParameter("formPkId", String.valueOf(billId))
                    .builder();
            BosMessageService.sendTemplateMessage(contentUrl, userIds, nominateId, "cadm_examinecooperate",
                    "cadm_startexam", billId);
        }
    }
}
