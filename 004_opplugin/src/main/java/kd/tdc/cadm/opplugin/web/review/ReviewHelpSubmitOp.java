package kd.tdc.cadm.opplugin.web.review;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;

/**
 * 评议协作提交
 */
public class ReviewHelpSubmitOp extends HRDataBaseOp {
    private static final ReviewBillApplicationService reviewBillApplicationService = ServiceFactory.getService(ReviewBillApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("coopstatus");
        fieldKeys.add("review");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        for (DynamicObject dataEntity : args.getDataEntities()) {
            dataEntity.set("coopstatus", CoopStatusEnum.PROCESSED.getVal());
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        // 更新评议单的协作完成率、通过率和评议状态
        for (DynamicObject dataEntity : args.getDataEntities()) {
            reviewBillApplicationService.updateReviewStatusAndRate(dataEntity.getLong("review"));
        }
    }
}
