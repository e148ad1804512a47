/*
 * Shows appoint-kind bills in a list and links list buttons to shared batch form services. A
 * filter keeps only bills whose apply kind is the appoint number, with fixed sorting. The page
 * cache holds which new-bill button was pressed, which is passed to the opened bill as
 * "applytype". For terminate, unsubmit and delete, the services validate the operation first and
 * then handle confirm boxes and closed child forms, matched by callback id. The export action
 * downloads a file built from the selected bills. The dismiss-position column shows values read
 * from the page cache by bill primary key.
 */
package kd.tdc.cadm.formplugin.web.nominate;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchDeleteFormService;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchTerminateFormService;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchUnSubmitFormService;
import kd.tdc.cadm.formplugin.web.formservice.NominateCommonFormService;
import kd.tdc.cadm.formplugin.web.formservice.appointedit.AppointEditorUtil;
import kd.tdc.tdcs.bussiness.formservice.FormCommonService;

public class NominateListPlugin extends HRCoreBaseBillList {

    /**
     * Each service is fetched once when the class loads and is shared by every instance of this
     * plugin.
     */
    private static final AppointBatchDeleteFormService deleteFormService =
            ServiceFactory.getService(AppointBatchDeleteFormService.class);
    private static final AppointBatchTerminateFormService terminateFormService =
            ServiceFactory.getService(AppointBatchTerminateFormService.class);
    private static final AppointBatchUnSubmitFormService unSubmitFormService =
            ServiceFactory.getService(AppointBatchUnSubmitFormService.class);
    private static final NominateApplicationService nominateApplicationService =
            ServiceFactory.getService(NominateApplicationService.class);
    private static final FormCommonService formCommonService =
            ServiceFactory.getService(FormCommonService.class);
    private static final NominateCommonFormService nominateCommonFormService =
            ServiceFactory.getService(NominateCommonFormService.class);

    /**
     * EXPORT_APPOINT is the export operation key, while ADD_BILL is only a page-cache key, not an
     * operation.
     */
    private final static String EXPORT_APPOINT = "exportappoint";
    private final static String ADD_BILL = "addBill";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Added after super.setFilter, so any filters the base list set are kept and this one
        // narrows them further.
        QFilter applyKindFilter=new QFilter("applykind","=", ApplyKindEnum.APPOINT.getNumber());
        e.getQFilters().add(applyKindFilter);
        // Sorts by appoint status ascending, then newest first within the same status.
        e.setOrderBy("appointstatus asc,createtime desc");
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Column setup is handed to the common service, with "person.number" as the field it is
        // given.
        formCommonService.beforeCreateListColumns(args, "person.number");
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);

        IPageCache pageCache = (IPageCache)getView().getService(IPageCache.class);
        // Passes the cached key, "tblnew" or "tblquicknew"; if neither was run on this page, the
        // cache has no entry for ADD_BILL.
        e.getParameter().setCustomParam("applytype",pageCache.get(NominateListPlugin.ADD_BILL));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        Object source = args.getSource();
        FormOperate formOperate = (FormOperate)source;
        String operateKey = formOperate.getOperateKey();

        IPageCache pageCache = (IPageCache)getView().getService(IPageCache.class);
        // The key is saved before the validators run, so it is cached even if a validator stops
        // the operation.
        if(HRStringUtils.equals(operateKey,"tblnew")||HRStringUtils.equals(operateKey,"tblquicknew")){
            pageCache.put(NominateListPlugin.ADD_BILL,operateKey);
        }

        // 删除,撤销单据,离任状态强制变更校验
        terminateFormService.callValidatorBeforeDoOperation(args, "terminate", this);
        // All three validators run on every operation, each given its own operation key.
        unSubmitFormService.callValidatorBeforeDoOperation(args, "unsubmit", this);
        deleteFormService.callValidatorBeforeDoOperation(args, "listdelete", this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        boolean newTbl=HRStringUtils.equals(operateKey,"tblnew")||HRStringUtils.equals(operateKey,"tblquicknew");
        // The "new" operation runs only after a successful tblnew or tblquicknew, when the key
        // from beforeDoOperation is already cached.
        if(newTbl && args.getOperationResult().isSuccess()){
            this.getView().invokeOperation("new");
        }
        // terminate,unsubmit都在这个方法中刷新
        if (operateKey.equals("terminate") || operateKey.equals("unsubmit")) {
            terminateFormService.refreshAfterDoOperation(args, this);
        }

        if (EXPORT_APPOINT.equals(operateKey) && args.getOperationResult().isSuccess()) {
            DynamicObject[] nominateBills = getNominateBills();
            // If no rows are selected, the query gets an empty id list, and a zero-length result
            // means no download.
            if (nominateBills.length > 0) {
                String url = AppointEditorUtil.getCacheUrl("appoint",nominateBills);
                this.getView().download(url);
            }
        }
    }

    private DynamicObject[] getNominateBills() {
        // Primary keys are turned into Long through their string form; for example, key 1001
        // becomes "1001" and then 1001L, and a non-numeric key would throw NumberFormatException.
        List<Long> pkIds = getSelectedRows()
                .stream()
                .map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString()))
                .collect(Collectors.toList());
        // Only the listed fields are loaded, so AppointEditorUtil.getCacheUrl can only read these
        // fields from the bills.
        return nominateApplicationService.queryNominateBillsByIds("person,employee,billno,appointreason,aposition,dposition,appointstatus,nominatestatus,atenure",pkIds);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer to the "unsubmit" box goes on; any other result or callback id does
        // nothing here.
        if (callBackId.equals("unsubmit") && MessageBoxResult.Yes == (messageBoxClosedEvent.getResult())) {
            unSubmitFormService.doOperationConfirmCallBack(this);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // When the child form closes with no return data, every branch below is skipped.
        if (returnData == null) {
            return;
        }
        // "cadm_termination" goes to the terminate-all handler and "terminate" goes to the partial
        // one, so keep the two ids apart.
        if (actionId.equals("cadm_termination")) {
            terminateFormService.doTerminateAllCloseCallBack(returnData, this);
        }
        if (actionId.equals("terminate")){
            terminateFormService.doTerminatePartCloseCallBack(returnData, this);
        }
        if (actionId.equals("unsubmit")) {
            unSubmitFormService.doOperationClosedCallBack(returnData, "unsubmit", this);
        }
        if (actionId.equals("listdelete")) {
            deleteFormService.doOperationClosedCallBack(returnData, "listdelete", this);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The page cache is handed over here, and packageData later reads dismiss positions from
        // that same cache.
        nominateCommonFormService.setNominateAndDismissList(args, getView().getPageCache());
    }

    @Override
    public void packageData(PackageDataEvent e){
        super.packageData(e);
        ColumnDesc source = (ColumnDesc)e.getSource();
        String fieldKey = source.getFieldKey();

        // 离任岗位的显示值按单据主键从页面缓存中读取
        if ("dismissposition".equals(fieldKey)){
            IPageCache pageCache = this.getView().getPageCache();
            // The row's primary key in string form is the cache key; for example, bill 1001 shows
            // the entry stored under "1001".
            String pkObj = e.getRowData().getPkValue().toString();
            String dismissPosition = pageCache.get(pkObj);
            e.setFormatValue(dismissPosition);
        }
    }
}
