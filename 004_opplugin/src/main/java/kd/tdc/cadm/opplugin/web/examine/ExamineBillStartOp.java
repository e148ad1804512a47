/*
 * Starts the examination for examine bills. onPreparePropertys loads the fields the operation
 * uses. beginOperationTransaction sets each bill to in-examine, blanks its collaboration ratio,
 * attaches the exam plan chosen through the examplan option variable and saves the bills.
 * endOperationTransaction then passes each bill to startExam, together with the interviewee map
 * the caller supplied as a Base64 option variable. Both option variables must be set before the
 * operation runs.
 */
package kd.tdc.cadm.opplugin.web.examine;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.opplugin.validator.examine.ExamineBillStartValidator;

/**
 * @Description: 考察发起操作
 */
public class ExamineBillStartOp extends HRDataBaseOp {
    private static final ExamineBillApplicationService examineBillApplicationService = ServiceFactory.getService(ExamineBillApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        List<String> fieldKeys = evt.getFieldKeys();
        // Loads these fields with each bill, so the fields written in beginOperationTransaction
        // and the ones passed on to startExam are present on the entity.
        fieldKeys.add("examplan");
        fieldKeys.add("examinestatus");
        fieldKeys.add("examcoopratio");
        fieldKeys.add("nominatebill");
        fieldKeys.add("person");
        fieldKeys.add("billno");
        fieldKeys.add("latestarrangerecord");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new ExamineBillStartValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        OperateOption option = this.getOption();
        // Long.valueOf throws NumberFormatException when examplan is not set or not numeric; the
        // single plan found here is then put on every selected bill.
        Long examPlanSourceVid = Long.valueOf(option.getVariableValue("examplan"));
        DynamicObject examPlanS = examineBillApplicationService.queryExamPlanByExamPlanId(examPlanSourceVid);
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("examinestatus", ExamineStatusEnum.IN_EXAMINE.getNumber());
            // The ratio is overwritten with a single space on every bill started here, whatever it
            // held before.
            dataEntity.set("examcoopratio", " ");
            dataEntity.set("examplan", examPlanS);
        }
        // Saves the status, ratio and plan changes for all bills in one call inside the
        // transaction.
        examineBillApplicationService.updateData(dataEntities);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        OperateOption option = this.getOption();
        String interviewee = option.getVariableValue("interviewee");
        // The cast expects a map from string keys to lists of ids, and the same map is passed to
        // every bill.
        Map<String, List<Long>> intervieweeMap = (Map<String, List<Long>>) SerializationUtils.deSerializeFromBase64(interviewee);
        for (DynamicObject dataEntity : dataEntities) {
            examineBillApplicationService.startExam(dataEntity, intervieweeMap);
        }
    }
}
