/*
 * Serves the exped bill list: after one of the listed operations succeeds, it either opens the
 * explore window or, for a single selected bill, checks the bill's status and opens the finish or
 * terminate dialog. Each dialog carries a CloseCallBack whose action id is the operate key, so
 * closedCallBack can tell the two dialogs apart. When the returned map reports success,
 * closedCallBack marks the bill COMPLETE or TERMINATED through the exped service and refreshes the
 * list. closedCallBack reads the first selected row again, so the selection must not change
 * between opening and closing a dialog.
 */
package kd.tdc.cadm.formplugin.web.tenure.exped;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;
import kd.tdc.cadm.formplugin.web.formservice.TenureFormService;
import kd.tdc.tdcs.bussiness.formservice.FormCommonService;

/**
 * @Description 转正考察单列表插件
 */
public class ExpedBillList extends HRDataBaseList {

    /**
     * Operation keys handled both here and in closedCallBack; any other key is ignored by both
     * methods.
     */
    private final static List<String> OPERATE_KEY_LIST =
        Lists.newArrayList("donothing_exped", "donothing_stopexped", "donothing_finishexped", "donothing_apply");
    private final static TenureApplicationService TENURE_SERVICE =
        ServiceFactory.getService(TenureApplicationService.class);
    private final static ExpedBillApplicationService EXPED_SERVICE =
        ServiceFactory.getService(ExpedBillApplicationService.class);
    private final static TenureFormService TENURE_FORM_SERVICE =
        ServiceFactory.getService(TenureFormService.class);
    private final static FormCommonService FORM_COMMON_SERVICE =
        ServiceFactory.getService(FormCommonService.class);

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Delegates list column setup to the shared form service, passing the "person.number"
        // field key.
        FORM_COMMON_SERVICE.beforeCreateListColumns(args, "person.number");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Returns early for unhandled keys or failed operations, so dialogs open only after the
        // platform operation itself has succeeded.
        if (!OPERATE_KEY_LIST.contains(operateKey) || !args.getOperationResult().isSuccess()) {
            return;
        }
        // 当点击探索时
        if ("donothing_exped".equals(operateKey)) {
            Map<String, Object> params = Maps.newHashMap();
            // The explore window gets an empty parameter map and no CloseCallBack, which is why
            // closedCallBack skips this key.
            TENURE_FORM_SERVICE.showExploreWindow(this.getView(), params);
            return;
        }
        // Rejects multi-row selection; the get(0) below also needs at least one selected row.
        if (this.getSelectedRows().size() > 1) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("不可批量操作数据", "ExpedBillList_0", "tdc-cadm-formplugin", new Object[0]));
            return;
        }
        Object primaryKeyValue = this.getSelectedRows().get(0).getPrimaryKeyValue();
        // Only the tenure and expedstatus fields are loaded; the status decides which dialog may
        // open.
        DynamicObject expedBill = EXPED_SERVICE.queryExpedOriOneById("tenure,expedstatus", primaryKeyValue);
        String expedStatus = expedBill.getString("expedstatus");
        // The tenure record is read for both actions, but only the terminate branch uses it, to
        // pass the person's name to the dialog.
        DynamicObject tenureDy = TENURE_SERVICE.queryTenureOriginalOneById(
            "person,person.name,prepositivedate,expedcoopratio,positivestatus,expedstatus,realstartdate,extenuredate",
            expedBill.getLong("tenure"));
        // 完成考察前的状态校验
        if ("donothing_finishexped".equals(operateKey)) {
            // Finishing is allowed only from TO_BE_EXAMINE or IN_EXAMINE; any other status shows
            // an error and opens no dialog.
            if (!ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(expedStatus)
                && !ExpedStatusEnum.IN_EXAMINE.getNumber().equals(expedStatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("只可对待启动、考察中的数据执行完成考察操作。",
                    "ExpedBillList_1", "tdc-cadm-formplugin", new Object[0]));
                return;
            }
            // 完成考察
            TENURE_FORM_SERVICE.showFinishWindow(this.getView(), primaryKeyValue,
                new CloseCallBack(this, operateKey));
        } else if ("donothing_stopexped".equals(operateKey)) {
            // 终止考察前的状态校验
            if (!ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(expedStatus)
                && !ExpedStatusEnum.IN_EXAMINE.getNumber().equals(expedStatus)) {
                // Same status rule as for finishing, with its own message.
                this.getView().showErrorNotification(ResManager.loadKDString("只可对待启动、考察中的数据执行终止考察操作。",
                    "ExpedBillList_2", "tdc-cadm-formplugin", new Object[0]));
                return;
            }
            // 终止考察
            TENURE_FORM_SERVICE.showTerminateWindow(this.getView(), tenureDy.get("person.name"), null,
                new CloseCallBack(this, operateKey));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent callBackEvent) {
        super.closedCallBack(callBackEvent);
        String actionId = callBackEvent.getActionId();
        // Only the finish and stop dialogs return here with data to act on.
        if ("donothing_exped".equals(actionId) || !OPERATE_KEY_LIST.contains(actionId)) {
            return;
        }
        Object returnData = callBackEvent.getReturnData();
        // 完成考察
        if ("donothing_finishexped".equals(actionId) && returnData instanceof Map) {
            // The dialog returns a map whose "success" entry is a Boolean; only true leads to a
            // status update.
            Boolean success = (Boolean)((Map)returnData).get("success");
            if (success) {
                // Takes the primary key from the current selection, relying on the single row
                // checked in afterDoOperation still being selected; it is later cast to Long.
                Object primaryKeyValue = this.getSelectedRows().getPrimaryKeyValues()[0];
                DynamicObject expedBill = EXPED_SERVICE.queryExpedOriOneById("tenure", primaryKeyValue);
                // Completion passes a null reason; the bill's tenure id and its own id identify
                // what to update.
                EXPED_SERVICE.completeOrTerminateExpedBill(ExpedStatusEnum.COMPLETE, null, expedBill.getLong("tenure"),
                    (Long)primaryKeyValue);
                this.getView().showSuccessNotification(
                    ResManager.loadKDString("完成考察操作成功。", "ExpedBillList_3", "tdc-cadm-formplugin", new Object[0]));
                // Refreshes the list so the new status shows.
                this.getView().invokeOperation("refresh");
            }
        }
        // 终止考察
        if ("donothing_stopexped".equals(actionId) && returnData instanceof Map) {
            Boolean success = (Boolean)((Map)returnData).get("success");
            if (success) {
                Object primaryKeyValue = this.getSelectedRows().getPrimaryKeyValues()[0];
                DynamicObject expedBill = EXPED_SERVICE.queryExpedOriOneById("tenure", primaryKeyValue);
                // Termination forwards the "terminatereason" entry from the dialog's map as the
                // reason.
                EXPED_SERVICE.completeOrTerminateExpedBill(ExpedStatusEnum.TERMINATED,
                    ((Map)returnData).get("terminatereason"), expedBill.getLong("tenure"), (Long)primaryKeyValue);
                this.getView().showSuccessNotification(
                    ResManager.loadKDString("终止考察操作成功。", "ExpedBillList_4", "tdc-cadm-formplugin", new Object[0]));
                this.getView().invokeOperation("refresh");
            }
        }
    }
}
