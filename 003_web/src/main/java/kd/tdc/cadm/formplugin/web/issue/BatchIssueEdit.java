/*
 * Backs a form for entering issue details for one or more bills. Before binding, it prefills from
 * the stored bill when exactly one id is passed, and otherwise from the current user and the
 * passed batch number. The notice-document picker is limited to enabled documents of form
 * "cadm_appointissue", and the preview and download buttons delegate to IssueFormService. After a
 * successful "donothing_ok" it runs the parent's "hassubmitperm" operation and, only if that
 * succeeds, returns the entered values to the parent as a map and closes.
 */
package kd.tdc.cadm.formplugin.web.issue;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueTypeEnum;
import kd.tdc.cadm.formplugin.web.formservice.IssueFormService;

/**
 * @Description： 批量填写签发信息:编辑页
 */
public class BatchIssueEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    private final IssueFormService issueFormService = ServiceFactory.getService(IssueFormService.class);
    private final IssueBillApplicationService issueBillApplicationService = ServiceFactory.getService(IssueBillApplicationService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These are the button keys that click dispatches on; the F7 listener makes beforeF7Select
        // run for the notice document field.
        this.addClickListeners(new String[]{"previewfile", "downloadfile"});
        final BasedataEdit noticeDocEdit = (BasedataEdit) this.getView().getControl("appnoticedoc");
        noticeDocEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        final String fieldName = beforeF7SelectEvent.getProperty().getName();
        if ("appnoticedoc".equals(fieldName)) {
            // Both filters are added, so the picker lists only documents bound to form number
            // "cadm_appointissue" whose enable flag is "1".
            final QFilter entityQFilter = new QFilter("formid.number", "=", "cadm_appointissue");
            final QFilter isEnable = new QFilter("enable", "=", "1");
            beforeF7SelectEvent.addCustomQFilter(entityQFilter);
            beforeF7SelectEvent.addCustomQFilter(isEnable);
        }
    }

    @Override
    public void beforeBindData(EventObject evt){
        super.beforeBindData(evt);
        final FormShowParameter showParameter = this.getView().getFormShowParameter();
        final Map<String, Object> customParams = showParameter.getCustomParams();
        // The parent passes bill ids under "ids" and a batch number under "issuebatchnum". A
        // missing id list, or one with several ids, falls through to the defaults in the else
        // branch.
        List<Long> pkIds = (List<Long>) customParams.get("ids");
        Object batchNumObj = customParams.get("issuebatchnum");
        //单选打开,赋上默认数据
        if(pkIds != null && pkIds.size() == 1){
            DynamicObject[] issueBills = issueBillApplicationService.queryOriginalIssueBillById
                    ("issuetype,issuehandler,issueresult,issuetime,appnoticedoc,issueoptions,issuestatus,issuebatchnum",pkIds);
            // The query is made with a single id and its first element is used. Only non-empty
            // values are copied onto the form, so fields the bill leaves unset keep the form's
            // defaults.
            DynamicObject issueBill = issueBills[0];
            //签发类型
            String issueType = issueBill.getString("issuetype");
            if (HRStringUtils.isNotEmpty(issueType)) {
                this.getModel().setValue("issuetype", issueType);
            }
            //签发处理人，为空时取当前用户
            final long issueHandlerId = issueBill.getLong("issuehandler");
            // A handler id of 0 means the bill has none, and the current user is used instead.
            if (issueHandlerId != 0) {
                this.getModel().setValue("issuehandler", issueHandlerId);
            }else{this.getModel().setValue("issuehandler", RequestContext.get().getCurrUserId());}
            //签发结果
            final String issueResult = issueBill.getString("issueresult");
            if (HRStringUtils.isNotEmpty(issueResult)) {
                this.getModel().setValue("issueresult", issueResult);
            }
            //签发时间
            final Date issueTime = issueBill.getDate("issuetime");
            if (issueTime != null) {
                this.getModel().setValue("issuetime", issueTime);
            }
            //类型是线上开启，时间展示为当前时间;原申请单签发时间为空时
            if(issueTime == null || IssueTypeEnum.ONLINE.getNumber().equals(issueType)){
                // This runs after the copy above, so for the ONLINE issue type, or when the bill
                // has no time, the form shows the current time instead of the stored one.
                this.getModel().setValue("issuetime",new Date());
            }
            //关联的任免文件
            final String appNoticeDocId = issueBill.getString("appnoticedoc");
            if (HRStringUtils.isNotEmpty(appNoticeDocId)) {
                this.getModel().setValue("appnoticedoc", appNoticeDocId);
            }
            //备注
            final String issueOptions = issueBill.getString("issueoptions");
            if (HRStringUtils.isNotEmpty(issueOptions)) {
                this.getModel().setValue("issueoptions", issueOptions);
            }
            //签发批号
            String batchNum = issueBill.getString("issuebatchnum");
            // The bill's own batch number wins. The passed value fills in only when the bill has
            // none, e.g. an empty bill value and a parameter "B01" gives "B01".
            if (HRStringUtils.isEmpty(batchNum)&&null!=batchNumObj) {
                batchNum = batchNumObj.toString();
            }
            this.getModel().setValue("issuebatchnum", batchNum);
        }else{
            // With several ids or none, nothing is loaded: the handler defaults to the current
            // user and the batch number is taken as passed, possibly null.
            this.getModel().setValue("issuehandler", RequestContext.get().getCurrUserId());
            this.getModel().setValue("issuebatchnum", batchNumObj);

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args){
        super.afterDoOperation(args);
        final String operateKey = args.getOperateKey();
        final OperationResult operationResult = args.getOperationResult();
        if ("donothing_ok".equals(operateKey) && operationResult != null && operationResult.isSuccess()) {
            //是否有提交权限
            final OperationResult hasSubmitPerm = this.getView().getParentView().invokeOperation("hassubmitperm");
            if (hasSubmitPerm == null || !hasSubmitPerm.isSuccess()) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“签发”的“提交”权限，请联系管理员。", "BatchIssueEdit_0", "tdc-cadm-formplugin", new Object[0]));
                return;
            }
            //将填写的签发信息返回父页面
            final DynamicObject issueBill = this.getModel().getDataEntity();
            final String issueType = issueBill.getString("issuetype");
            final DynamicObject issueHandler = issueBill.getDynamicObject("issuehandler");
            // Reference fields are reduced to ids for the parent: 0 for no handler and null for no
            // notice document.
            final long issueHandlerId = issueHandler == null ? 0L : issueHandler.getLong("id");
            final String issueResult = issueBill.getString("issueresult");
            final Date issueTime = issueBill.getDate("issuetime");
            final DynamicObject appNoticeDoc = issueBill.getDynamicObject("appnoticedoc");
            final String appNoticeDocId = appNoticeDoc == null ? null : appNoticeDoc.getString("id");
            final String issueOptions = issueBill.getString("issueoptions");
            final String batchNum = issueBill.getString("issuebatchnum");
            Map<String, Object> map = new HashMap<>(16);
            map.put("issuetype", issueType);
            map.put("issuehandler", issueHandlerId);
            map.put("issueresult", issueResult);
            map.put("issuetime", issueTime);
            map.put("appnoticedoc", appNoticeDocId);
            map.put("issueoptions", issueOptions);
            map.put("issuebatchnum", batchNum);
            // The map's keys match the bill's field names, and the form closes only after the data
            // has been handed to the parent.
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control btnControl = (Control)evt.getSource();
        String key = btnControl.getKey();
        // Both keys are checked independently, and each button acts on the current model and view.
        if ("previewfile".equals(key)) {
            issueFormService.previewIssueFile(this.getModel(), this.getView());
        }
        if ("downloadfile".equals(key)) {
            issueFormService.downloadIssueFile(this.getModel(), this.getView());
        }

    }
}
