/*
 * Completes examine bills on submit and closes the work still open around them. In the transaction
 * phase, each bill is marked complete, stamped with the current time and given the current user as
 * its submit handler. After the transaction, each bill's collaboration progress is refreshed.
 * Collaboration bills still unhandled for these bills are then terminated in one batch, and the
 * workflow tasks of all the bills' instances are consented in one batch. The bill ids collected in
 * the loop feed the batch termination that follows it.
 */
package kd.tdc.cadm.opplugin.web.examine;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.ExamCoopBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.opplugin.validator.examine.ExamineBillSaveValidator;

/**
 * @Description 考察提交插件
 */
public class ExamineBillSubmitOp extends HRDataBaseOp {

    private static final ExamineBillApplicationService examineBillApplicationService = ServiceFactory.getService(ExamineBillApplicationService.class);

    private static final ExamCoopBillApplicationService examCoopBillApplicationService = ServiceFactory.getService(ExamCoopBillApplicationService.class);

    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Uses the save validator, so submit checks the same rules as save.
        e.addValidator(new ExamineBillSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // 设置考察状态为已完成
            dataEntity.set("examinestatus", ExamineStatusEnum.COMPLETE.getNumber());
            // 设置考察完成时间
            dataEntity.set("examinetime", new Date());
            // 当前操作用户
            DynamicObject handler = UserServiceHelper.getCurrentUser("number");
            // The current user is loaded with its number field and looked up once per bill; every
            // bill gets the same user.
            dataEntity.set("subhandler", handler);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Sized to the number of bills; the list gathers the ids for the batch termination.
        List<Long> examineIds = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            Long examineId = (Long) dataEntity.getPkValue();
            // These ids go to terminationUnHandledExamCoop, which sets unhandled collaboration
            // bills to TERMINATED under the cadm_finishexam key.
            examineIds.add(examineId);
            //更新考察申请的协作进度
            examineBillApplicationService.updateExamCoopRatio(examineId);
        }
        //对未处理的协作单做终止操作
        examCoopBillApplicationService.terminationUnHandledExamCoop(examineIds, ExamCoopStatusEnum.TERMINATED, "cadm_finishexam");

        // 批量同意流程任务
        List<Long> insIds = Stream.of(dataEntities).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        // Each bill's instanceid is collected in order, and all those tasks are consented in one
        // call with a single-space string as the second argument.
        ACTV_SERVICE.batchConsentTask(insIds, " ");
    }
}
