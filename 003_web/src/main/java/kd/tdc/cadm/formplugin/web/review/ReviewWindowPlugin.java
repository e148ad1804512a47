/*
 * Drives the dialog for launching a review on one or more review bills chosen in a parent view.
 * Before binding, it stores the selected ids in the page cache. When exactly one bill is chosen,
 * it prefills reviewers, topic, points, time and place from that bill, and shows the repeat-review
 * control only if the bill has non-discarded cooperation entries. When the donothing_areview
 * operation succeeds, it asks the parent view to check the launch permission, checks that at least
 * one selected bill is awaiting or in review, calls the review service, and returns the failed
 * bill numbers to the parent before closing. The cached id list is the only state carried from
 * binding to the operation.
 */
package kd.tdc.cadm.formplugin.web.review;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;
import kd.tdc.cadm.bussiness.util.CastUtils;

/**
 * 发起评议弹框 plugin
 */
public class ReviewWindowPlugin extends HRDynamicFormBasePlugin {

    /**
     * Looked up once and shared by every instance of the plugin; both the prefill query and the
     * review call go through it.
     */
    private final static ReviewBillApplicationService reviewBillApplicationService = ServiceFactory.getService(ReviewBillApplicationService.class);

    private static final String A_REVIEW = "areview";
    private static final String HAS_REVIEW_PERM = "hasreviewperm";
    /**
     * Page cache key under which the selected bill ids are kept, Base64-serialized, between
     * beforeBindData and afterDoOperation.
     */
    private static final String PK_IDS = "pkIds";

    /**
     * Key of the repeat-review control; it is hidden unless a single selected bill still has at
     * least one non-discarded cooperation entry.
     */
    private final static String REPEAT_START_REVIEW= "repeatstartreview";


    @Override
    public void registerListener(EventObject eve) {

        super.registerListener(eve);

        // Registering the click listener on the areview button is what lets its click reach this
        // plugin.
        Button btn = (Button) getView().getControl(A_REVIEW);
        btn.addClickListener(this);

    }

    @Override
    public void beforeBindData(EventObject eve) {

        super.beforeBindData(eve);

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = showParameter.getCustomParams();

        IDataModel model = this.getModel();

        List<Long> pkIds = CastUtils.castList(customParams.get("ids"), Long.class);

        // The ids are cached because afterDoOperation reads them back from the page cache rather
        // than from the custom params; without this the launch would have no bills to act on.
        this.getView().getPageCache().put(PK_IDS, SerializationUtils.serializeToBase64(pkIds));

        // 仅当选择一行进行评议时，评议人带入正式单据的评议人员
        if (pkIds.size() == 1) {

            // Only the listed fields are loaded. A null or empty result hides the repeat control
            // and leaves every dialog field unfilled.
            DynamicObject[] reviewBills = reviewBillApplicationService.queryReviewBillById("reviewtopic,reviewpoints,cooperateentry.cooperater,cooperateentry.coopsla,cooperateentry.coopstatus,reviewtime,reviewplace", pkIds);
            if (reviewBills == null || reviewBills.length == 0) {
                getView().setVisible(Boolean.FALSE,new String[] { REPEAT_START_REVIEW});
                return;
            }
            DynamicObject reviewBill = reviewBills[0];

            // 获取该单据下的正式条目集合, 过滤已作废的
            DynamicObjectCollection cooperEntry = reviewBill.getDynamicObjectCollection("cooperateentry");
            // Discarded entries are dropped. For a bill with three cooperation entries of which
            // one is discarded, two reviewer ids reach the reviewer field and the repeat control
            // is shown.
            List<DynamicObject> notDisCardCoopBills = cooperEntry.stream().filter(coopBill -> !CoopStatusEnum.DISCARD.getVal().equals(coopBill.getString("coopstatus"))).collect(Collectors.toList());
            // 单据过滤后为空,说明未有未作废的评议人员
            Long[] reviewerIds = new Long[notDisCardCoopBills.size()];
            for (int i = 0; i < notDisCardCoopBills.size(); i++) {
                Long reviewerId = notDisCardCoopBills.get(i).getLong("cooperater.id");
                reviewerIds[i] = reviewerId;
            }
            if(ArrayUtils.isNotEmpty(reviewerIds)){
                getView().setVisible(Boolean.TRUE,new String[] { REPEAT_START_REVIEW});
            }else{
                getView().setVisible(Boolean.FALSE,new String[] { REPEAT_START_REVIEW});
            }
            // The reviewer field is set even when the array is empty.
            model.setValue("reviewer", reviewerIds);


            String reviewTopic = reviewBill.getString("reviewtopic");
            // Each text field is copied only when non-empty, so a blank bill value leaves the
            // dialog's own value in place; the same holds for a null review time below.
            if (HRStringUtils.isNotEmpty(reviewTopic))
                model.setValue("reviewtopic", reviewTopic);

            String reviewPoints = reviewBill.getString("reviewpoints");
            if (HRStringUtils.isNotEmpty(reviewPoints))
                model.setValue("reviewpoints", reviewPoints);

            Date reviewTime = reviewBill.getDate("reviewtime");
            if (reviewTime != null) {
                model.setValue("reviewtime", reviewTime);
            }

            String reviewPlace = reviewBill.getString("reviewplace");
            if (HRStringUtils.isNotEmpty(reviewPlace))
                model.setValue("reviewplace", reviewPlace);
        } else {
            // 多选时隐藏重复发起评议
            getView().setVisible(Boolean.FALSE,new String[] { REPEAT_START_REVIEW});
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Reacts only to a successful donothing_areview operation; other operations and failed
        // ones pass through untouched.
        if (HRStringUtils.equals("donothing_areview", args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            // 校验当前用户是否具有发起评议权限
            OperationResult hasReviewPerm = this.getView().getParentView().invokeOperation(HAS_REVIEW_PERM);
            if (hasReviewPerm == null || !hasReviewPerm.isSuccess()) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“评议记录”的“发起评议”权限，请联系管理员。", "ReviewWindowPlugin_2",
                        "tdc-cadm-formplugin", new Object[0]));
                return;
            }

            IDataModel model = getModel();
            DynamicObjectCollection reviewers = (DynamicObjectCollection) model.getDataEntity().get("reviewer");
            String reviewPoints = (String) model.getValue("reviewpoints");
            String reviewTopic = (String) model.getValue("reviewtopic");
            Date reviewTime = (Date) model.getValue("reviewtime");
            String reviewPlace = (String) model.getValue("reviewplace");

            // 获取待发起评议(多选)的单据集合
            String pkIdsStr = this.getView().getPageCache().get(PK_IDS);
            // Reads back the list cached in beforeBindData, so that method must have run for this
            // page first.
            List<Long> pkIds = (List<Long>) SerializationUtils.deSerializeFromBase64(pkIdsStr);

            // Only bills in BE_REVIEW or IN_REVIEW status are returned. The launch stops only when
            // none match; if some match, doReview still receives the full id list.
            DynamicObject[] dynamicObjects = reviewBillApplicationService.queryReviewBillByIdAndStatus(
                    Arrays.asList(
                            ReviewStatusEnum.BE_REVIEW,
                            ReviewStatusEnum.IN_REVIEW
                    ),
                    pkIds
            );
            if (dynamicObjects.length == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("单据状态异常。", "ReviewWindowPlugin_3",
                        "tdc-cadm-formplugin", new Object[0]));
                return;
            }

            // doReview returns the numbers of bills that could not be reviewed; they go to the
            // parent under failedIds, together with isClose set to true.
            Set<String> failedBillNos = reviewBillApplicationService.doReview(pkIds, reviewers, reviewPoints, reviewTopic, reviewTime, reviewPlace);
            Map<Object, Object> returnMap = Maps.newHashMap();
            returnMap.put("isClose", Boolean.TRUE);
            returnMap.put("failedIds", failedBillNos);
            this.getView().returnDataToParent(returnMap);
            this.getView().close();

        }
    }

}
