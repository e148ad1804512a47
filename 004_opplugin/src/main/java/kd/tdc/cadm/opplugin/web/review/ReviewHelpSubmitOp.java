/*
 * Completes review coop bills. Each one is marked processed and given the days elapsed since it
 * was created. Then the review bill it points to through review has its completion rate, pass rate
 * and status recomputed.
 */
package kd.tdc.cadm.opplugin.web.review;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
        // coopcreatetime feeds the elapsed-time step and review feeds the recompute step, so both
        // must be loaded.
        fieldKeys.add("coopcreatetime");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        for (DynamicObject dataEntity : args.getDataEntities()) {
            dataEntity.set("coopstatus", CoopStatusEnum.PROCESSED.getVal());
            // 协办参与评议的耗时 以天为单位，保留1位小数（评议单展示已处理协办的耗时）
            double takeTimeDay = (System.currentTimeMillis() - dataEntity.getDate("coopcreatetime").getTime()) / 1000.0 / 60 / 60 / 24;
            // Example: 30 hours after coopcreatetime is 108,000,000 ms, or 1.25 days, which
            // HALF_UP at scale 1 stores as 1.3.
            dataEntity.set("cooptaketime", BigDecimal.valueOf(takeTimeDay).setScale(1, RoundingMode.HALF_UP));
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        // 更新评议单的协作完成率、通过率和评议状态
        for (DynamicObject dataEntity : args.getDataEntities()) {
            // One call per coop bill, so a review bill with several coop bills in the batch is
            // recomputed once for each.
            reviewBillApplicationService.updateReviewStatusAndRate(dataEntity.getLong("review"));
        }
    }
}
