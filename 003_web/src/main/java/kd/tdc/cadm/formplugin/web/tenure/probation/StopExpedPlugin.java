/*
 * Dialog for stopping an exped that shows the name passed in as the custom parameter name. When
 * donothing_confirm succeeds, it hands the parent a map holding the entered termination reason, a
 * true success flag and the expedBillId it was opened with, then closes.
 */
package kd.tdc.cadm.formplugin.web.tenure.probation;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @desc 终止考察
 **/
public class StopExpedPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Label nameLabel = (Label) this.getControl("name");
        nameLabel.setText((String)getView().getFormShowParameter().getCustomParam("name"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if(args.getOperationResult().isSuccess() && "donothing_confirm".equals(args.getOperateKey())){
            Map<String,Object> returnDataMap = Maps.newHashMap();
            returnDataMap.put("terminatereason",getModel().getValue("terminatereason"));
            returnDataMap.put("success",true);
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            // expedBillId is echoed back to the parent unchanged and is null if the parameter was
            // not supplied.
            returnDataMap.put("expedBillId",customParams.get("expedBillId"));
            getView().returnDataToParent(returnDataMap);
            getView().close();
        }
    }
}
