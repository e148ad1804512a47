/*
 * Drives the publicity maintenance dialog. afterCreateNewData copies the caller's custom
 * parameters into the model, propertyChanged warns when the start date is after the end date, and
 * click previews the chosen template as a PDF. After a successful donothing_publicity operation,
 * afterDoOperation validates the dates and either returns the pending status at once or asks for
 * confirmation, with confirmCallBack finishing the Yes cases. returnDataThanRefresh hands the
 * dates, template id, status and instruction to the parent form and closes the dialog.
 */
package kd.tdc.cadm.formplugin.web.publicity;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.formplugin.web.formservice.NominateCommonFormService;
import kd.tdc.cadm.formplugin.web.formservice.PrintFormService;

/**
 * @Description 公示维护窗口editPlugin
 */
public class PublicityWindowPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    private final static PrintFormService PRINT_FORM_SERVICE = ServiceFactory.getService(PrintFormService.class);
    private static final NominateCommonFormService NOMINATE_COMMON_FORM_SERVICE = ServiceFactory.getService(NominateCommonFormService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 获取批量公示模板控件，注册监听
        BasedataEdit pubFile = this.getView().getControl("pubfile");
        // Registering this plugin as the F7 listener on pubfile is what routes template lookups
        // through beforeF7Select.
        pubFile.addBeforeF7SelectListener(this);
        addClickListeners("filepreview");
    }

    /**
     * 新建页面，自动带入传过来的数据
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = getView().getFormShowParameter();
        // Each field is set from the custom parameter with the same key; a key the caller did not
        // pass puts null into the model.
        Map<String, Object> customParams = showParameter.getCustomParams();
        IDataModel model = getModel();
        Object pubBatchNum = customParams.get("pubbatchnum");
        model.setValue("pubbatchnum", pubBatchNum);
        Object pubFileNum = customParams.get("pubfilenum");
        model.setValue("pubfilenum", pubFileNum);
        Object pubFile = customParams.get("pubfile");
        model.setValue("pubfile",pubFile);
        Object pubBegin = customParams.get("pubstartdate");
        model.setValue("pubstartdate", pubBegin);
        Object pubEnd = customParams.get("pubenddate");
        model.setValue("pubenddate", pubEnd);
        Object pubInstruction = customParams.get("pubinstruction");
        model.setValue("pubinstruction", pubInstruction);
    }

    /**
     * 卡片界面操作后，返回开始结束时间至父页面，并根据实际情况修改公示状态
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        IFormView view = this.getView();
        // Other operations and failed ones are ignored; the checks run only after the
        // donothing_publicity operation succeeds.
        if (HRStringUtils.equals("donothing_publicity", args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            IDataModel model = this.getModel();
            Date startDate = (Date) model.getValue("pubstartdate");
            Date endDate = (Date) model.getValue("pubenddate");
            Date today = HRDateTimeUtils.truncateDate(new Date());
            // An end date before the start date shows an error and keeps the dialog open, with
            // nothing returned to the parent.
            if (HRDateTimeUtils.dayBefore(endDate, startDate)) {
                view.showErrorNotification(ResManager.loadKDString("公示结束日期小于公示开始日期，请重新选择。",
                        "PublicityWindowPlugin_0", "tdc-cadm-formplugin", new Object[0]));
                return;
            }
            // Without a selected template the method returns quietly, so no status is sent and the
            // dialog stays open.
            if (Objects.isNull(this.getModel().getDataEntity().getDynamicObject("pubfile"))) {
                return;
            }
            // 开始日期 - 公示开始日期大于今天时间 公示状态 待生效
            if (HRDateTimeUtils.dayBefore(today, startDate)) {
                this.returnDataThanRefresh(view, PublicityStatusEnum.BE_EFFECTIVE);
                return;
            }
            // 结束日期 - 公示结束日期 小于是今天的时候，公示状态为 已完成
            if (!HRDateTimeUtils.dayAfter(today, endDate)) {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("inPublicity");
                view.showConfirm(ResManager.loadKDString("公示开始日期小于等于当前日期，请慎重选择!",
                                "PublicityWindowPlugin_1", "tdc-cadm-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel, confirmCallBackListener);
            } else {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("completed");
                view.showConfirm(ResManager.loadKDString("公示结束日期小于当前日期，将不会触发公示，请确认是否继续！",
                                "PublicityWindowPlugin_2", "tdc-cadm-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel, confirmCallBackListener);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String fieldName = control.getKey();
        // A template with an id must be chosen before previewing; otherwise a tip is shown and
        // nothing is built.
        if ("filepreview".equals(fieldName)) {
            DynamicObject pubFileDy = getModel().getDataEntity().getDynamicObject("pubfile");
            if (pubFileDy == null || HRStringUtils.isEmpty(pubFileDy.getString("id"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择公示模板。",
                        "PublicityWindowPlugin_3", "tdc-cadm-formplugin", new Object[0]));
                return;
            }
            // 构造打印上下文
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // The ids custom parameter must have been passed as a JSONArray; its entries go into
            // the PDF context built by createPdfExtParam.
            JSONArray idsArray = (JSONArray) this.getView().getFormShowParameter().getCustomParams().get("ids");
            List<Object> selectList = idsArray.toJavaList(Object.class);
            String pinFormId = dataEntity.getString("pubfile.number");
            // An empty template number skips the preview silently; the URL is built from the page
            // id, the cadm_publicity entity and the template id.
            if (!HRStringUtils.isEmpty(pinFormId)) {
                final String pdfURL = PRINT_FORM_SERVICE.buildPdfURL(this.getView().getPageId(), "cadm_publicity",
                        PRINT_FORM_SERVICE.createPdfExtParam(dataEntity, selectList, "cadm_publicity"),
                        dataEntity.getString("pubfile.id"));
                PRINT_FORM_SERVICE.previewFile(this.getView(), pdfURL);
            }
        }
    }

    // 回传数据，更新父页面界面字段
    private void returnDataToParent(String pubStatus) {
        // isClose is always TRUE, and pubfile is sent as the id string rather than the object, so
        // the parent receives plain values.
        Map<String, Object> returnMap = Maps.newHashMap();
        IDataModel model = this.getModel();
        returnMap.put("isClose", Boolean.TRUE);
        returnMap.put("pubstartdate", model.getValue("pubstartdate"));
        returnMap.put("pubenddate", model.getValue("pubenddate"));
        returnMap.put("pubfile", model.getDataEntity().getString("pubfile.id"));
        returnMap.put("pubstatus", pubStatus);
        returnMap.put("pubinstruction", model.getValue("pubinstruction"));
        this.getView().returnDataToParent(returnMap);
    }

    // 弹窗确认回调
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        IFormView view = this.getView();
        // 待公示开始日期小于等于当前日期  公示中
        if ("inPublicity".equals(callBackId) && "Yes".equals(messageBoxClosedEvent.getResultValue())) {
            this.returnDataThanRefresh(view, PublicityStatusEnum.IN_PUBLIC);
        }
        // 公示结束日期小于当前日期  已完成
        if ("completed".equals(callBackId) && "Yes".equals(messageBoxClosedEvent.getResultValue())) {
            this.returnDataThanRefresh(view, PublicityStatusEnum.BE_SUBMIT);
        }
    }

    /**
     * The return map is registered before the view is closed; the status passed in is the only
     * returned value not read from the model.
     */
    private void returnDataThanRefresh(IFormView view, PublicityStatusEnum inPublic) {
        // 返回数据给父页面
        this.returnDataToParent(inPublic.getPubStatus());
        // 关闭当前页面
        view.close();
        view.sendFormAction(view);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The caption is set before delegating, and the rest of the selection setup is left to
        // commonF7Select.
        beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("公示模板", "PublicityBillEdit_12", "tdc-cadm-formplugin", new Object[0]));
        NOMINATE_COMMON_FORM_SERVICE.commonF7Select(beforeF7SelectEvent);
    }

    // 修改属性时候对公示开始结束时间进行校验
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        IDataModel model = this.getModel();
        if (HRStringUtils.equals("pubstartdate", name) || HRStringUtils.equals("pubenddate", name)) {
            Date startDate = (Date) model.getValue("pubstartdate");
            Date endDate = (Date) model.getValue("pubenddate");
            // Nothing is shown until both dates are set, and this is only a tip: the values stay
            // as entered, and the blocking check happens in afterDoOperation.
            if (startDate != null && endDate != null) {
                if (HRDateTimeUtils.dayAfter(startDate, endDate)) {
                    this.getView().showTipNotification(ResManager.loadKDString("公示结束日期小于公示开始日期，请重新选择",
                            "PublicityWindowPlugin_4", "tdc-cadm-formplugin", new Object[0]));
                }
            }
        }
    }
}
