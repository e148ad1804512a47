/*
 * Lets a user print cadre resumes from a list whose rows are sorted by post status, then person
 * number. Before the "listprint" operation it checks how many rows are selected, loads those bills
 * into the batch print service and runs that service's validator. After a successful operation it
 * opens the "cadm_resumeprint" dialog with the selected primary keys. The dialog's close callback
 * uses the same key and brings back a URL, which is previewed in a new main tab; a "listprintok"
 * close is handed to the batch print service.
 */
package kd.tdc.cadm.formplugin.web.resume;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.CadreResumeApplicationService;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchPrintFormService;
import kd.tdc.cadm.formplugin.web.formservice.CadreResumeCommonService;
import kd.tdc.cadm.formplugin.web.formservice.PrintFormService;
import kd.tdc.tdcs.bussiness.formservice.FormCommonService;

/**
 * @description 干部履历列表插件
 */
public class CadreResumeListPlugin extends HRCoreBaseBillList {

    /**
     * All services are fetched once from ServiceFactory when the class loads and are shared by
     * every instance of the plugin.
     */
    private static final FormCommonService FORM_COMMON_SERVICE = ServiceFactory.getService(FormCommonService.class);
    private static final CadreResumeCommonService CADRE_RESUME_COMMON_SERVICE = ServiceFactory.getService(CadreResumeCommonService.class);

    private static final CadreResumeApplicationService CADRE_RESUME_APPLICATION_SERVICE = ServiceFactory.getService(CadreResumeApplicationService.class);
    private static final AppointBatchPrintFormService APPOINT_BATCH_PRINT_FORM_SERVICE = ServiceFactory.getService(AppointBatchPrintFormService.class);

    private static final PrintFormService PRINT_FORM_SERVICE = ServiceFactory.getService(PrintFormService.class);

    /**
     * Serves as both the operation key and the close-callback action id, so closedCallBack can
     * recognise data coming back from the print dialog.
     */
    private static final String PRINT = "listprint";
    /**
     * The error message also contains the literal 10, so changing this limit means changing the
     * message text too.
     */
    private static final int MAX_SELECT_ROWS = 10;

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Delegates column setup to the shared form service, passing "person.number" as the field
        // argument.
        FORM_COMMON_SERVICE.beforeCreateListColumns(args, "person.number");
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // Runs before the sort is set, so the order written here is the one left on the event.
        super.setFilter(setFilterEvent);
        // 按岗位状态、人员编号升序排序
        setFilterEvent.setOrderBy("poststatus asc,person.number asc");
    }

    /**
     * 阻断打印操作
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 打印时，校验打印份数并执行打印前校验
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (PRINT.equals(operateKey)) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            int size = selectedRows.size();
            // Example: 11 selected rows gives 11 > 10, so the user sees the notification and the
            // operation is cancelled.
            if (size > MAX_SELECT_ROWS) {
                this.getView().showErrorNotification(ResManager.loadKDString("一次最多打印10份履历。", "CadreResumeListPlugin_0", "tdc-cadm-formplugin"));
                args.setCancel(true);
            }
            // The bills are queried from the current selection just before the validator runs, so
            // the service validates the rows that are selected now.
            APPOINT_BATCH_PRINT_FORM_SERVICE.setExportBills(this.queryBills());
            APPOINT_BATCH_PRINT_FORM_SERVICE.callValidatorBeforeDoOperation(args, PRINT, this);
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 打印时，记录单据id
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The dialog opens only when the print operation reports success.
        if (PRINT.equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            // The primary keys are copied into a list, which becomes the dialog's "id" custom
            // parameter.
            List<Object> pkIdList = Lists.newArrayList(primaryKeyValues);
            // 展示履历打印页面
            this.showForm(pkIdList);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A null return means the dialog closed without handing back data, so both branches below
        // are skipped, including "listprintok".
        if (null == returnData) {
            return;
        }
        // 预览打印文件
        if (PRINT.equals(actionId)) {
            // The returned data is the PDF URL that the print window built, and it is opened as a
            // preview.
            PRINT_FORM_SERVICE.previewFile(this.getView(), returnData.toString(), ShowType.MainNewTabPage);
        }

        if ("listprintok".equals(actionId)) {
            APPOINT_BATCH_PRINT_FORM_SERVICE.printPartCloseCallBack(this);
        }
    }

    /**
     * 打印功能弹窗显示
     */
    private void showForm(List<Object> pkIdList) {
        // 展示页面
        FormShowParameter formShowParameter = CADRE_RESUME_COMMON_SERVICE.showForm("cadm_resumeprint");
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("id", pkIdList);
        formShowParameter.setCustomParams(paramMap);
        // Tagging the callback with PRINT sends the dialog's returned URL to the preview branch in
        // closedCallBack.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, PRINT));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 根据id查询单据
     *
     * @return 单据
     */
    private DynamicObject[] queryBills() {
        // 获取选中的行集合
        List<Object> pkIds = this.getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue)
                .collect(Collectors.toList());
        // Loads the selected bills by id with a fixed field list; an empty selection passes an
        // empty id list.
        return CADRE_RESUME_APPLICATION_SERVICE.queryBills("id,"
                + "employee.person.name,"
                + "person.number,"
                + "person.name,"
                + "employee.person.number,"
                + "gender.name,"
                + "age,"
                + "position,"
                + "workunit", pkIds);
    }
}
