/*
 * Starts request bills. onPreparePropertys loads the fields the operation needs.
 * beginOperationTransaction marks each bill in-examine and resets its collaboration ratio to a
 * single space. endOperationTransaction then passes each bill to startExam with the interviewee
 * map the caller supplied as a Base64 option variable.
 */
package kd.tdc.cadm.opplugin.web.exped;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;

/**
 * @Description: 申请单发起操作插件
 */
public class ExpedBillStartOp extends HRDataBaseOp {

    private static final ExpedBillApplicationService expedService = ServiceFactory.getService(ExpedBillApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        List<String> fieldKeys = evt.getFieldKeys();
        // Appends the needed keys to the list from the event, and setFieldKeys hands the list back
        // so these fields load with each bill.
        Collections.addAll(fieldKeys,
                "creator",
                "expedplan",
                "expedstatus",
                "expedcoopratio",
                "tenure",
                "person",
                "billno",
                "latestarrangerecord");
        evt.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // Every bill gets the same in-examine status number and a single-space ratio, whatever
            // its previous values.
            dataEntity.set("expedstatus", ExpedStatusEnum.IN_EXAMINE.getNumber());
            dataEntity.set("expedcoopratio", " ");
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        OperateOption option = this.getOption();
        String interviewee = option.getVariableValue("interviewee");
        // The interviewee variable must hold a Base64-serialized map from string keys to id lists,
        // and the same map is used for every bill.
        Map<String, List<Long>> intervieweeMap = (Map<String, List<Long>>) SerializationUtils.deSerializeFromBase64(interviewee);
        for (DynamicObject dataEntity : dataEntities) {
            expedService.startExam(dataEntity, intervieweeMap);
        }
    }
}
