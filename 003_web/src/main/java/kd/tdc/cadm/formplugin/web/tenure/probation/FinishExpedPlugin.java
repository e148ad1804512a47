/*
 * Backs a dialog that edits expedresult and expedcomment. When the parent form is cadm_expedbill,
 * those two fields are prefilled from the parent's model before binding. A successful
 * "donothing_confirm" triggers "save", and a successful "save" returns success and the record's
 * primary key to the parent and closes the dialog.
 */
package kd.tdc.cadm.formplugin.web.tenure.probation;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;

public class FinishExpedPlugin extends HRDynamicFormBasePlugin {
	/**
	 * A single shared service instance serves every instance of the plugin.
	 */
	private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// Saving is reached only through a successful "donothing_confirm", so save runs as a
		// second step after it.
		if (args.getOperationResult().isSuccess() && "donothing_confirm".equals(args.getOperateKey())) {
			// 确认后执行保存
			this.getView().invokeOperation("save");
		}
		// The parent receives only "success" and "pkValue", not the record's field values.
		if (args.getOperationResult().isSuccess() && "save".equals(args.getOperateKey())) {
			// 保存并关闭，关闭弹窗，并返回数据给父页面
			Map<String, Object> returnDataMap = Maps.newHashMap();
			Object pkValue = this.getModel().getDataEntity().getPkValue();
			returnDataMap.put("success", Boolean.TRUE);
			returnDataMap.put("pkValue", pkValue);
			this.getView().returnDataToParent(returnDataMap);
			this.getView().close();
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// Either field changing marks both through the service, so the pair is always handled
		// together.
		if ("expedcomment".equals(e.getProperty().getName()) || "expedresult".equals(e.getProperty().getName())) {
			cadmFormService.setPropertyNotDataChanged(this.getModel(), new String[]{"expedresult", "expedcomment"});
		}

	}
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView parentView = this.getView().getParentView();
		DynamicObject dataEntity = this.getModel().getDataEntity(true);
		// The values are copied only when the parent is cadm_expedbill; other parents leave both
		// fields as loaded.
		if ("cadm_expedbill".equals(parentView.getEntityId())) {
			IDataModel model = parentView.getModel();
			this.getModel().setValue("expedresult", model.getValue("expedresult"));
			this.getModel().setValue("expedcomment", model.getValue("expedcomment"));
		}
		// An empty expedcoopratio is shown as "-" rather than blank.
		if (HRStringUtils.isEmpty(dataEntity.getString("expedcoopratio"))) {
			this.getModel().setValue("expedcoopratio", "-");
		}
		// Resets the changed flag so the values set above are not treated as user edits of the
		// loaded record.
		this.getModel().setDataChanged(false);
	}

}
