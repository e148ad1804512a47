/*
 * Submits review results in two phases. Inside the operation transaction, each bill is marked
 * result-submitted, stamped with the time and the current user's number, and its unhandled review
 * coop entries are terminated. After the transaction, the tasks for every bill's instanceid are
 * consented in one batch call. Both services are looked up once and held in static fields shared
 * by all instances.
 */
package kd.tdc.cadm.opplugin.web.review;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;

/**
 * @description 评议-评议结果提交操作
 */
public class ReviewSubmitOp extends HRDataBaseOp {

    /**
     * Static, so the lookup happens once per class load, not per operation.
     */
    private static final ActvGenerateExtService ACTV_SERVICE =
            ServiceFactory.getService(ActvGenerateExtService.class);
    private static final ReviewBillApplicationService reviewBillApplicationService= ServiceFactory.getService(ReviewBillApplicationService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        // The terminate service is called once per bill with a one-element id list, not batched
        // across the selection.
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("reviewstatus", ReviewStatusEnum.RESULT_SUBMITTED.getReviewStatus());
            // The user's number, not the id, is stored as the submitter.
            dataEntity.set("revdealtime", new Date());
            // 填充提交人
            dataEntity.set("subhandler", UserServiceHelper.getCurrentUser("number"));
            // 评议-结果提交-结果提交时,待协助处理的协助单都自动结束
            reviewBillApplicationService.terminateUnHandledReviewCoop(Lists.newArrayList(dataEntity.getLong("id")), CoopStatusEnum.TERMINATE, "cadm_pytj");
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        // One id per bill in selection order. Duplicate instance ids are kept as they are.
        List<Long> insIds = Stream.of(dataEntities).map(i -> i.getLong("instanceid")).collect(Collectors.toList());
        ACTV_SERVICE.batchConsentTask(insIds, " ");
    }

}
