/*
 * Drives the exam plan bill form, keeping the examplanentry rows and each row's itemremarkentry
 * sub-entry of per-item remarks in step. Adding an entry opens the cadm_examplanadditem picker
 * with the items already chosen. When the picker closes, the current rows and remarks are
 * snapshotted, the rows are rebuilt for the returned groups with the saved settings restored, and
 * the remark sub-entries are regenerated. The remark operation is cancelled and replaced by the
 * cadm_examitemremark dialog, whose result overwrites the current row's remarks. The snapshots
 * must be taken before the rebuild, because the rebuild deletes every existing row.
 */
package kd.tdc.cadm.formplugin.web.examine;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.common.bo.NodeBo;

public class ExamPlanEdit extends HRCoreBaseBillEdit {

    /**
     * Used only by closedCallBack to log the picker result.
     */
    private static final Log LOG = LogFactory.getLog(ExamPlanEdit.class);

    /**
     * 新建完数据后触发的事件
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Only when the form was opened with his_action set to open_insert_new_data_page are the
        // rows flagged; otherwise the new data is left as created.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String action = (String) customParams.get("his_action");
        if (HRStringUtils.equals(action, "open_insert_new_data_page")) {
            DynamicObjectCollection entryRows = this.getModel().getEntryEntity("examplanentry");
            for (DynamicObject entryRow : entryRows) {
                // Marks every preloaded plan row as business-changed, dirty and push-changed, so
                // the platform treats these rows as modified data rather than untouched defaults.
                entryRow.getDataEntityState().setBizChanged(true);
                entryRow.getDataEntityState().setDirty(true);
                entryRow.getDataEntityState().setPushChanged(true);
            }
        }
    }

    /**
     * 页面加载后触发的事件
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // initSubEntry can fill remark rows. Resetting the changed flag afterwards keeps that
        // generated content from counting as an unsaved user edit.
        initSubEntry();
        this.getModel().setDataChanged(false);
    }

    /**
     * 拦截备注操作，改为打开考察项备注页面
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (HRStringUtils.equals(operateKey, "remarkoperation")) {
            // Cancelling stops the platform from running the remark operation itself; the dialog
            // replaces it.
            args.setCancel(true);
            showExamItemRemarkForm();
        }
    }

    /**
     * 增加分录成功后打开考察项选择页面
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // A missing result is treated like a failure, and the picker is not opened.
        if (operationResult == null) {
            return;
        }
        if (operationResult.isSuccess() && "donothing_addentry".equals(operateKey)) {
            // The ids of the items already on the plan are passed to the picker as selectitemid.
            List<String> examItemIds = getEntryExamItemId();
            showExamItemList(examItemIds);
        }
    }

    /**
     * 打开编辑考察项备注页面
     */
    private void showExamItemRemarkForm() {
        // The dialog edits remarks of whichever plan row is focused. Its index is sent along and
        // returned by the dialog, so updateSubEntry can find the same row.
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("examplanentry");
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("examplanentry", currentRowIndex);
        if (entryRowEntity == null) {
            return;
        }
        DynamicObject itemGroup = entryRowEntity.getDynamicObject("itemgroup");
        String itemGroupName = itemGroup.getString("name");
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("itemgroup", itemGroupName);
        customParams.put("currentRowIndex", currentRowIndex);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("cadm_examitemremark");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id cadm_examitemremark is what routes the dialog's result to the second
        // branch of closedCallBack.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "cadm_examitemremark"));
        formShowParameter.setCustomParams(customParams);
        String billStatus = (String) this.getModel().getValue("status");
        // Remarks are editable only when the bill status is A or G. In any other status the dialog
        // opens read-only.
        OperationStatus status = billStatus.equals("A")
                || billStatus.equals("G") ? OperationStatus.EDIT : OperationStatus.VIEW;
        formShowParameter.setStatus(status);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 页面关闭回调逻辑
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Matches the callback id set in showExamItemList, not an operation. An empty or null
        // result leaves the entries unchanged.
        if ("donothing_addentry".equals(actionId)) {
            Map<String, Object> returnData = CastUtils.castMap(closedCallBackEvent.getReturnData(), String.class);
            if (CollectionUtils.isEmpty(returnData)) {
                LOG.info("ExamPlanEdit.closedCallBack: returnData is empty.");
                return;
            }
            // entryparentid holds the selected group ids as strings, in the order the rows will be
            // created. entryitemmap maps each of those ids to the item nodes chosen under it.
            List<String> parentIdList = (List<String>) returnData.get("entryparentid");
            LOG.info(MessageFormat.format("ExamPlanEdit.closedCallBack: groupIds return are {0}",
                parentIdList));
            Map<String, List<NodeBo>> examItemTreeNodeMap = (Map<String, List<NodeBo>>) returnData.get("entryitemmap");
            // Both snapshots are read here, before insertExamPlanEntry deletes the rows. Taking
            // them afterwards would lose every row setting and remark.
            Map<Long, Map<String, Object>> entryDataMap = getExamPlanEntryRowValue();
            Map<Long, Map<Long, String>> itemRemarkEntryValue = getItemRemarkEntryValue();
            insertExamPlanEntry(parentIdList, examItemTreeNodeMap, entryDataMap);
            // Regenerates the remarks for the new rows. Items that already had a remark under the
            // same group keep it; new items get the default text.
            insertSubEntry(itemRemarkEntryValue);
        }
        if ("cadm_examitemremark".equals(actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();
            // A non-map result, such as null, is ignored, so the row keeps its previous remarks.
            if (returnData instanceof Map) {
                updateSubEntry((Map<String, Object>) returnData);
            }
        }
    }

    /**
     * Replaces the remark rows of the plan row at the returned currentRowIndex with new rows built
     * from the dialog's itemremarkentry. Each new row takes its exam item from the dialog row's
     * planexamitem field. Clearing first means items dropped in the dialog disappear, not just the
     * edited ones.
     */
    private void updateSubEntry(Map<String, Object> returnData) {
        if (returnData == null) {
            return;
        }
        int currentRowIndex = (int) returnData.get("currentRowIndex");
        DynamicObjectCollection itemRemarkEntry = (DynamicObjectCollection) returnData.get("itemremarkentry");
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("examplanentry", currentRowIndex);
        DynamicObjectCollection subCollection = entryRowEntity.getDynamicObjectCollection("itemremarkentry");
        subCollection.clear();
        DynamicObjectType dynamicObjectType = subCollection.getDynamicObjectType();
        for (DynamicObject examItem : itemRemarkEntry) {
            DynamicObject planExamItem = examItem.getDynamicObject("planexamitem");
            String itemRemark = examItem.getString("itemremark");
            DynamicObject dynamicObject = new DynamicObject(dynamicObjectType);
            dynamicObject.set("examitem", planExamItem);
            dynamicObject.set("itemremark", itemRemark);
            subCollection.add(dynamicObject);
        }
        this.getView().updateView("itemremarkentry");
    }

    /**
     * Builds a snapshot keyed by item group id, then by exam item id, holding each remark. For
     * example, a row for group 10 with remarks on items 5 and 7 gives {10: {5: r5, 7: r7}}. If two
     * plan rows share a group, the later row's map replaces the earlier one.
     */
    private Map<Long, Map<Long, String>> getItemRemarkEntryValue() {
        DynamicObjectCollection itemEntry = this.getModel().getEntryEntity("examplanentry");
        Map<Long, Map<Long, String>> entryDataMap = new HashMap<>(16);
        for (DynamicObject entryRow : itemEntry) {
            long itemGroupId = entryRow.getLong("itemgroup.id");
            Map<Long, String> rowDataMap = new HashMap<>(16);
            DynamicObjectCollection itemRemarkEntry = entryRow.getDynamicObjectCollection("itemremarkentry");
            for (DynamicObject object : itemRemarkEntry) {
                long examItemId = object.getLong("examitem.id");
                String itemRemark = object.getString("itemremark");
                rowDataMap.put(examItemId, itemRemark);
            }
            entryDataMap.put(itemGroupId, rowDataMap);
        }
        return entryDataMap;
    }

    /**
     * Runs on every data bind. Remarks are generated only when the itemremarkentry read here is
     * empty, and the empty map makes every item get the default remark.
     */
    private void initSubEntry() {
        DynamicObjectCollection itemRemarkEntry = this.getModel().getEntryEntity("itemremarkentry");
        if (CollectionUtils.isEmpty(itemRemarkEntry)) {
            insertSubEntry(new HashMap<>(0));
        }
    }

    /**
     * 按各分录的考察项重建备注子分录，已有备注保留，其余填默认备注
     */
    private void insertSubEntry(Map<Long, Map<Long, String>> itemRemarkEntryValue) {
        DynamicObjectCollection examPlanEntry = this.getModel().getEntryEntity("examplanentry");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("itemremarkentry");
        if (entryEntity != null) {
            // Existing remark data is removed first, so regenerating never leaves stale rows for
            // items no longer selected.
            this.getModel().deleteEntryData("itemremarkentry");
        }
        // The sub-entry row type is read from the plan entry's metadata, so the new collections
        // match the declared itemremarkentry structure.
        SubEntryProp subEntryProp = (SubEntryProp) examPlanEntry.getDynamicObjectType().getProperty("itemremarkentry");
        DynamicObjectType subEntryType = subEntryProp.getDynamicCollectionItemPropertyType();
        for (int i = 0; i < examPlanEntry.size(); i++) {
            DynamicObject entryRow = (DynamicObject) examPlanEntry.get(i);
            DynamicObjectCollection planExamItem = entryRow.getDynamicObjectCollection("planexamitem");
            DynamicObjectCollection subEntryRows = new DynamicObjectCollection(subEntryType, subEntryProp);
            long itemGroupId = entryRow.getLong("itemgroup.id");
            Map<Long, String> map = itemRemarkEntryValue.get(itemGroupId);
            for (DynamicObject examItem : planExamItem) {
                DynamicObject subEntryRow = subEntryRows.addNew();
                DynamicObject dynamicObject = examItem.getDynamicObject("fbasedataid");
                long examItemId = dynamicObject.getLong("id");
                subEntryRow.set("examitem", dynamicObject);
                if (map != null && map.containsKey(examItemId)) {
                    String name = map.get(examItemId);
                    subEntryRow.set("itemremark", name);
                } else {
                    subEntryRow.set("itemremark",
                        ResManager.loadKDString("打1星代表较差，打5星代表非常优秀。", "ExamPlanEdit_1", "tdc-cadm-formplugin"));
                }
            }
            // The whole collection is swapped in per row rather than appended to, so each row ends
            // with exactly one remark per selected item.
            entryRow.set("itemremarkentry", subEntryRows);
        }

    }

    private List<String> getEntryExamItemId() {
        DynamicObjectCollection examPlanEntry = this.getModel().getEntryEntity("examplanentry");
        // Flattens the selected items of all rows into string ids for the picker. An item chosen
        // in several rows appears once per row.
        List<String> examItemIds = examPlanEntry.stream()
            .flatMap(entry -> entry.getDynamicObjectCollection("planexamitem").stream())
            .map(examItem -> {
                return String.valueOf(HRDyObjectPropUtil.getId(examItem.getDynamicObject("fbasedataid")));
            })
            .collect(Collectors.toList());
        return examItemIds;
    }

    private void showExamItemList(List<String> examItemIds) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("selectitemid", examItemIds);
        showParameter.setFormId("cadm_examplanadditem");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The callback id deliberately equals the add-entry operation key, which is what
        // closedCallBack checks.
        showParameter.setCloseCallBack(new CloseCallBack(this, "donothing_addentry"));
        showParameter.setCaption(ResManager.loadKDString("考察项", "ExamPlanEdit_0", "tdc-cadm-formplugin"));
        this.getView().showForm(showParameter);
    }

    /**
     * An empty selection returns early, leaving the old rows in place. When there is a selection,
     * all rows are deleted and recreated one per selected group, in selection order.
     */
    private void insertExamPlanEntry(List<String> parentIdList, Map<String, List<NodeBo>> examItemTreeNodeMap,
        Map<Long, Map<String, Object>> entryDataMap) {
        if (CollectionUtils.isEmpty(parentIdList)) {
            return;
        }
        this.getModel().deleteEntryData("examplanentry");
        int[] newEntryRow = this.getModel().batchCreateNewEntryRow("examplanentry", parentIdList.size());
        // The value assignments are bracketed by beginInit and endInit. Afterwards the cache is
        // updated and the grid is refreshed, so the client sees the rebuilt rows.
        this.getModel().beginInit();
        for (int i = 0; i < newEntryRow.length; i++) {
            Long groupId = Long.valueOf(parentIdList.get(i));
            // The items for a row come from entryitemmap under the same string group id. They are
            // converted to Long ids and set as the multi-value planexamitem.
            Object[] itemIds = examItemTreeNodeMap.get(parentIdList.get(i)).stream().map(nodeBo -> {
                return Long.valueOf(nodeBo.getId());
            }).toArray();
            this.getModel().setValue("itemgroup", groupId, newEntryRow[i]);
            this.getModel().setValue("planexamitem", itemIds, newEntryRow[i]);
            // Settings are restored only for groups that already had a row. Example: old rows for
            // groups 1 and 2, new selection 2 and 3. The group 2 row regains its exam way, policy,
            // scene, SLA, add mode and members, group 3 starts blank, and group 1 is dropped.
            // planexamitem is not restored, because the new selection replaces it.
            Map<String, Object> oldDataMap = entryDataMap.get(groupId);
            if (!CollectionUtils.isEmpty(oldDataMap)) {
                Object planExamWayId = oldDataMap.get("planexamway");
                Object handlerPolicyId = oldDataMap.get("handlerpolicy");
                Object handlerSceneId = oldDataMap.get("handlerscene");
                Object examSla = oldDataMap.get("examsla");
                Object addMode = oldDataMap.get("addmode");
                Object groupMember = oldDataMap.get("groupmember");
                this.getModel().setValue("planexamway", planExamWayId, newEntryRow[i]);
                this.getModel().setValue("handlerpolicy", handlerPolicyId, newEntryRow[i]);
                this.getModel().setValue("handlerscene", handlerSceneId, newEntryRow[i]);
                this.getModel().setValue("examsla", examSla, newEntryRow[i]);
                this.getModel().setValue("addmode", addMode, newEntryRow[i]);
                this.getModel().setValue("groupmember", groupMember, newEntryRow[i]);
            }
        }
        this.getModel().endInit();
        this.getModel().updateCache();
        this.getView().updateView("examplanentry");
    }

    /**
     * Snapshots each row's editable settings by group id. Reference fields are reduced to ids, so
     * setValue can reapply them after the rows are recreated. A later row with the same group id
     * overwrites an earlier one.
     */
    private Map<Long, Map<String, Object>> getExamPlanEntryRowValue() {
        DynamicObjectCollection examPlanEntry = this.getModel().getEntryEntity("examplanentry");
        Map<Long, Map<String, Object>> entryDataMap = new HashMap<>(16);
        for (DynamicObject entryRow : examPlanEntry) {
            Map<String, Object> rowDataMap = new HashMap<>(16);
            Long itemGroupId = HRDyObjectPropUtil.getId(entryRow.getDynamicObject("itemgroup"));
            DynamicObjectCollection planExamItem = entryRow.getDynamicObjectCollection("planexamitem");
            rowDataMap.put("planexamitem", planExamItem);
            String planExamWay = entryRow.getString("planexamway");
            rowDataMap.put("planexamway", planExamWay);
            Long handlerPolicyId = HRDyObjectPropUtil.getId(entryRow.getDynamicObject("handlerpolicy"));
            rowDataMap.put("handlerpolicy", handlerPolicyId);
            Long handlerSceneId = HRDyObjectPropUtil.getId(entryRow.getDynamicObject("handlerscene"));
            rowDataMap.put("handlerscene", handlerSceneId);
            BigDecimal examSla = entryRow.getBigDecimal("examsla");
            rowDataMap.put("examsla", examSla);
            String addMode = entryRow.getString("addmode");
            rowDataMap.put("addmode", addMode);
            DynamicObjectCollection groupMember = entryRow.getDynamicObjectCollection("groupmember");
            rowDataMap.put("groupmember", groupMember);
            entryDataMap.put(itemGroupId, rowDataMap);
        }
        return entryDataMap;
    }
}
