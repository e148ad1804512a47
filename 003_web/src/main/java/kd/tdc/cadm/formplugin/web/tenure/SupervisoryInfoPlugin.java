/*
 * On the OK button, writes this dialog's fields into a supervisory entry row of the tenure open in
 * the parent view, saves that tenure through the tenure application service, and closes. The
 * operation custom parameter chooses the row: edit finds an existing row by primary key, and any
 * other value appends a new row.
 */
package kd.tdc.cadm.formplugin.web.tenure;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;

/**
 * 监督信息弹窗（cadm_supervisoryinfo）：确定后新增或修改任期的监督信息分录并保存
 */
public class SupervisoryInfoPlugin extends HRDynamicFormBasePlugin {
    private static final TenureApplicationService tenureApplicationService = ServiceFactory.getService(TenureApplicationService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (!"btnok".equals(((Control) evt.getSource()).getKey())) {
            return;
        }
        FormShowParameter parameter = this.getView().getFormShowParameter();
        DynamicObject tenure = this.getView().getParentView().getModel().getDataEntity(true);
        DynamicObjectCollection entry = tenure.getDynamicObjectCollection("supervisoryentryentity");
        DynamicObject row;
        if ("edit".equals(parameter.getCustomParam("operation"))) {
            // The parent sends the row Base64-serialized in entryDO, and only its primary key is
            // used here, so the edited row must already be in the parent's entry.
            DynamicObject entryDO = SerializationUtils.deSerializeFromBase64(parameter.getCustomParam("entryDO"));
            row = entry.stream().filter(entryRow -> entryRow.getPkValue().equals(entryDO.getPkValue())).findFirst().get();
        } else {
            row = entry.addNew();
        }
        HRDynamicObjectUtils.copy(this.getModel().getDataEntity(), row);
        // The whole parent tenure is passed, so the new or changed row is saved together with the
        // tenure's other entries.
        tenureApplicationService.updateSupervisory(tenure);
        this.getView().close();
    }
}
