/*
 * Shows a pop-up list of one employee's tenure records and hands the chosen one back to the
 * calling form. beforeBindData reads the employee id and an operate key from the custom parameters
 * and caches the key in the page cache. It then queries the employee's non-LEAVE tenures under the
 * current user's permission filters and fills one entry row per record with a display name and the
 * tenure reference. When the confirm operation succeeds, afterDoOperation reads the first selected
 * row and returns its tenure id, display text and the cached operate key to the parent, then
 * closes the window.
 */
package kd.tdc.cadm.formplugin.web.tenure;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 * @Description 生效任职信息 选择任职信息
 */
public class EffectTenureWindowPlugin extends HRDynamicFormBasePlugin {

    /**
     * Shared service used for the single tenure query in beforeBindData.
     */
    private final static TenureApplicationService tenureApplicationService = ServiceFactory.getService(TenureApplicationService.class);
    private final static String ENTRY_ENTITY = "entryentity";
    private final static String POSITION = "position";
    private final static String JOB = "job";

    /**
     * Key of the tenure field holding the standard position reference, one of the three possible
     * name sources for a row.
     */
    private final static String STANDARD_POSITION = "standardpost";
    /**
     * Key of the field whose value picks which of position, job or standard position supplies the
     * row's display name.
     */
    private final static String POSITION_TYPE = "apositiontype";
    /**
     * Entry field holding the display text; afterDoOperation reads it back as showResult.
     */
    private final static String CURRENT_POSITION = "currentposition";
    /**
     * Operate key of the confirm action; only this key triggers the return to the parent.
     */
    private final static String CLICK_OK = "donothing_selecttenure";


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object employeeObjId = customParams.get("employee");
        Object operateKey = customParams.get("operateKey");
        // The key is cached before the employee checks, so it can still be read later even if the
        // grid stays empty. The toString call needs the operateKey parameter to be present.
        this.getPageCache().put("operateKey", operateKey.toString());
        // With no employee parameter, or an id of 0, no query runs and the grid stays empty.
        if (null == employeeObjId)
            return;
        long employeeId = Long.parseLong(employeeObjId.toString());
        if (employeeId == 0) {
            return;
        }

        List<QFilter> qFilters = new ArrayList<>();
        // These are the current user's permission filters on the tenure entity. They are added
        // only when non-empty, so otherwise the query is limited by employee and status alone.
        List<QFilter> filters = PermissionUtil.getPermissionQFilter("cadm_tenure", RequestContext.get().getCurrUserId(), "47150e89000000ac");
        if (CollectionUtils.isNotEmpty(filters)) {
            qFilters.addAll(filters);
        }
        qFilters.add(new QFilter("employee", "=", employeeId));
        qFilters.add(new QFilter("tenurestatus", "!=", TenureStatusEnum.LEAVE.getNumber()));
        // Newest records come first (createtime desc), so row 0 holds the most recently created
        // tenure.
        DynamicObject[] dynamicObjects = tenureApplicationService.queryEmployeeTenureData("position,job,standardpost,apositiontype,id", qFilters.toArray(new QFilter[]{}), "createtime desc");
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return;
        }
        IDataModel model = this.getModel();
        // One call creates as many rows as there are records, and record i fills row i.
        int[] rows = model.batchCreateNewEntryRow(ENTRY_ENTITY, dynamicObjects.length);
        for (int i = 0; i < rows.length; i++) {
            DynamicObject position = dynamicObjects[i].getDynamicObject(POSITION);
            DynamicObject job = dynamicObjects[i].getDynamicObject(JOB);
            DynamicObject standardPost = dynamicObjects[i].getDynamicObject(STANDARD_POSITION);
            String positionType = dynamicObjects[i].getString(POSITION_TYPE);


            // Only the reference that matches the position type is used. For example, a JOB type
            // writes the job's name. A type matching none of the three leaves the display field
            // unset, but the tenure is still filled.
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                model.setValue(CURRENT_POSITION, HRDyObjectPropUtil.getName(position), i);
            }
            if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                model.setValue(CURRENT_POSITION, HRDyObjectPropUtil.getName(job), i);
            }
            if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                model.setValue(CURRENT_POSITION, HRDyObjectPropUtil.getName(standardPost), i);
            }

            // The row stores the tenure by primary key, and afterDoOperation later reads it back
            // as an object.
            model.setValue("tenure", dynamicObjects[i].getPkValue(), i);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (CLICK_OK.equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
            int[] selectRows = entryGrid.getSelectRows();
            // With no row selected, an error notification is shown and the window stays open.
            if (selectRows.length == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选中一行", "EffectTenureWindowPlugin_0", "tdc-cadm-formplugin", new Object[0]));
                return;
            }
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY_ENTITY);
            // When several rows are selected, only the first one is used.
            int selectRowNum = selectRows[0];
            DynamicObject dynamicObject = entryEntity.get(selectRowNum);
            DynamicObject tenure = dynamicObject.getDynamicObject("tenure");
            Map<Object, Object> returnMap = Maps.newHashMap();
            // This replaces the confirm key with the key passed in by the parent, so the parent
            // gets back its own operate key.
            operateKey = this.getPageCache().get("operateKey");
            returnMap.put("tenure", HRDyObjectPropUtil.getId(tenure));
            returnMap.put("operateKey", operateKey);
            returnMap.put("showResult", dynamicObject.getString(CURRENT_POSITION));
            this.getView().returnDataToParent(returnMap);
            this.getView().close();
        }
    }
}
