/*
 * List plugin for brew motion bills that routes the delete and revocation operations through two
 * form services. beforeDoOperation hands each service its operation key, and closedCallBack passes
 * a closed child form's return data to the service whose key equals the action id. After a
 * revocation the list is refreshed.
 */
package kd.tdc.cadm.formplugin.web.brew;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.formplugin.web.formservice.BrewBatchDeleteFormService;
import kd.tdc.cadm.formplugin.web.formservice.BrewBatchUnSubmitFormService;

/**
 * 酝酿动议列表：批量删除、批量撤销
 */
public class BrewBillList extends HRCoreBaseBillList {

    /**
     * Both services are shared static instances, fetched from ServiceFactory once when the class
     * loads.
     */
    private static final BrewBatchDeleteFormService deleteFormService =
            ServiceFactory.getService(BrewBatchDeleteFormService.class);
    private static final BrewBatchUnSubmitFormService unSubmitFormService =
            ServiceFactory.getService(BrewBatchUnSubmitFormService.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Both services see every operation and are each given only their own key.
        super.beforeDoOperation(args);
        // 删除
        deleteFormService.callValidatorBeforeDoOperation(args, "listdelete", this);
        // 撤销
        unSubmitFormService.callValidatorBeforeDoOperation(args, "revocation", this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 撤销后刷新
        if (args.getOperateKey().equals("revocation")) {
            // Only revocation has an after-operation step here; delete has none in this plugin.
            unSubmitFormService.refreshAfterDoOperation(args, this);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A dialog closed without returning data triggers none of the callbacks below.
        if (returnData == null) {
            return;
        }
        // actionId is compared with the same keys used in beforeDoOperation; the two checks are
        // independent, and equals on a null actionId would throw.
        if (actionId.equals("listdelete")) {
            deleteFormService.doOperationClosedCallBack(returnData, "listdelete", this);
        }
        if (actionId.equals("revocation")) {
            unSubmitFormService.doOperationClosedCallBack(returnData, "revocation", this);
        }
    }
}
