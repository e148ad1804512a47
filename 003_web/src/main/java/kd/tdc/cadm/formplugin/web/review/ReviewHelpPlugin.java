/*
 * Backs the edit form of a cooperative review bill. preOpenForm picks the bill to open, preferring
 * a formPkId custom parameter, and loads its cooperation status and person name. It opens the form
 * read-only unless the status is WAIT, and it puts the person's name in the caption. afterBindData
 * renders the appointment cards, the person card and a header built by buildCustomParams, and it
 * hides the save, edit and submit buttons outside WAIT. It then copies topic, points, time and
 * place from a linked review-history record and clears the dirty flag. A successful submit
 * refreshes the form.
 */
package kd.tdc.cadm.formplugin.web.review;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyTypeEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;

/**
 * 协作评议单表单插件
 */
public class ReviewHelpPlugin extends HRDataBaseEdit {

    private static final ReviewBillApplicationService reviewBillApplicationService =
        ServiceFactory.getService(ReviewBillApplicationService.class);

    private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);

    private static final String REVIEWPOINTS = "reviewpoints";
    private static final String REVIEWTOPIC = "reviewtopic";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter billShowParameter = (BillShowParameter)e.getSource();

        // 传入了主键时优先使用传入的主键
        String pkIdStr = (String)billShowParameter.getCustomParam("formPkId");
        // A non-empty formPkId replaces the primary key already set on the show parameter.
        if (HRStringUtils.isNotEmpty(pkIdStr)) {
            billShowParameter.setPkId(pkIdStr);
        }

        // The key is parsed from its string form, so it must be numeric or Long.parseLong throws
        // NumberFormatException.
        Long pkId = Long.parseLong(billShowParameter.getPkId().toString());
        DynamicObject[] dataEntities = reviewBillApplicationService.getOriginalReviewHelpBillById("coopstatus,person.name", Collections.singletonList(pkId));

        // If no bill is found, the form opens with its default status and caption.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        DynamicObject reviewHelpBill = dataEntities[0];
        String coopStatus = reviewHelpBill.getString("coopstatus");
        CoopStatusEnum coopStatusEnum = CoopStatusEnum.getEnumByVal(coopStatus);

        // Any status other than WAIT opens the bill read-only, which matches the button hiding in
        // showBtnByCoopStatus.
        if (coopStatusEnum != CoopStatusEnum.WAIT) {
            e.getFormShowParameter().setStatus(OperationStatus.VIEW);
        }

        String personName = reviewHelpBill.getString("person.name");
        // The person's name is placed into the {0} slot of the caption pattern.
        String caption = ResManager.loadKDString("评议协作-{0}", "ReviewHelpPlugin_1",
            "tdc-cadm-formplugin", new Object[] {personName});

        billShowParameter.setCaption(caption);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 显示任免申报信息列表【卡片风格】
        cadmFormService.showAppointInfoFlex(getView(), "nominateflex");

        // 显示人员信息
        cadmFormService.showPersonInfoCard(getView(), "personcardflex");

        // 显示标题信息
        Map<String, Object> customParams = buildCustomParams();
        cadmFormService.showBillHead(getView(), "headbillinfo", customParams);

        // 如果状态不是待协作，不展示按钮
        showBtnByCoopStatus();

        DynamicObject dataEntity = getModel().getDataEntity();
        long recordId = dataEntity.getLong("hisrevrecord");
        // A record id of 0 means no review history is linked, so the fields keep their bound
        // values.
        if (recordId != 0) {
            DynamicObject reviewHistoryDynamic = reviewBillApplicationService.getReviewHisByRecordId("reviewtopic,reviewpoints,reviewtime,reviewplace",recordId);
            if (null == reviewHistoryDynamic) {
                return;
            }

            getModel().setValue(REVIEWTOPIC, reviewHistoryDynamic.getString("reviewtopic"));
            getModel().setValue(REVIEWPOINTS, reviewHistoryDynamic.getString("reviewpoints"));
            getModel().setValue("reviewtime", reviewHistoryDynamic.getDate("reviewtime"));
            getModel().setValue("reviewplace", reviewHistoryDynamic.getString("reviewplace"));
        }

        // Marks the values set during binding and the history copy as unchanged, so they do not
        // count as user edits. It is reached when there is no history record or when one was
        // found.
        getView().getModel().setDataChanged(false);
    }

    private Map<String, Object> buildCustomParams() {
        DynamicObject bill = getModel().getDataEntity();

        Map<String, Object> customParams = new HashMap<>(16);

        // 单据编号
        DynamicObject nominateBill = bill.getDynamicObject("nominatebill");
        // The header's bill number, category and organisation come from the linked nominate bill,
        // not from this bill.
        customParams.put("billno", nominateBill.getString("billno"));

        // 申报类别
        customParams.put("appointtype", nominateBill.getString("appointtype.name"));

        // 申报单位
        customParams.put("orgname", nominateBill.getString("org.name"));

        // 单据类型
        customParams.put("billtypename", ResManager.loadKDString("评议协作", "ReviewHelpPlugin_0", "tdc-cadm-formplugin", new Object[0]));

        // 状态
        CoopStatusEnum coopStatusEnum = CoopStatusEnum.getEnumByVal(bill.getString("coopstatus"));
        // The status name and status type both come from the enum constant matching coopstatus.
        customParams.put("statusname", coopStatusEnum.getName());
        customParams.put("statustype", coopStatusEnum.getStatusType());

        // 处理人
        DynamicObject handler = bill.getDynamicObject("cooperater");
        // The handler name and number are added only when a cooperater is set. Otherwise the
        // header gets no handler entries.
        if (!Objects.isNull(handler)) {
            String handlerName = handler.getString("name");
            String handlerNumber = handler.getString("number");

            customParams.put("handlername", handlerName);
            customParams.put("handlernumber", handlerNumber);
        }

        // 协作创建时间
        customParams.put("handletime", bill.getDate("coopcreatetime"));

        // 申报类型是否为简易申报
        String applyType = bill.getString("nominatebill.applytype");
        // equals is called on the FAST value, so a null applyType yields false instead of
        // throwing.
        customParams.put("isfastapply", ApplyTypeEnum.FAST.getVal().equals(applyType));

        return customParams;
    }

    private void showBtnByCoopStatus() {
        DynamicObject dataEntity = getModel().getDataEntity();
        String coopStatus = dataEntity.getString("coopstatus");
        CoopStatusEnum coopStatusEnum = CoopStatusEnum.getEnumByVal(coopStatus);
        if (coopStatusEnum != CoopStatusEnum.WAIT) {
            // Hides the save, edit and submit toolbar items for every status except WAIT.
            getView().setVisible(Boolean.FALSE, new String[] {"bar_save", "bar_edit", "bar_submit"});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        // Refreshes only when the submit succeeded, so the form reloads the submitted bill.
        if ("submit".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // 提交成功后刷新界面
            getView().invokeOperation("refresh");
        }
    }
}
