/*
 * Builds the header and row data of the confirmation export that lists the selected brew bills of
 * a batch operation together with the pre-validation outcome. createExcelHeadData gives the
 * columns and adds the operable/reason pair only for the delete and revocation op keys.
 * createExcelExportData fills one row per bill, keyed by the same BrewBillConstants head keys, and
 * marks a bill as operable when no validation message was reported for its id. The two methods
 * share no state and are tied only by those keys.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewStatusEnum;
import kd.tdc.cadm.common.constants.brew.BrewBillConstants;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 * @Description:酝酿动议批量操作excel导出服务类
 */
public class BrewOpExcelExportService {

    /**
     * 酝酿动议批量操作确认页excel表头
     *
     * @param opKey 操作标识
     * @return 表头列表
     */
    public List<HRExportHeadObject> createExcelHeadData(String opKey) {
        // Columns follow the add order: bill number, the three brew object columns, status, then
        // the optional pair.
        List<HRExportHeadObject> headDataList = new ArrayList<>(16);
        headDataList.add(new HRExportHeadObject(BrewBillConstants.EXPORT_HEAD_BILL_NO,
                ResManager.loadKDString("单据编号", "BrewOpExcelExportService_0", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject(BrewBillConstants.EXPORT_HEAD_POSITION,
                ResManager.loadKDString("酝酿岗位", "BrewOpExcelExportService_1", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject(BrewBillConstants.EXPORT_HEAD_JOB,
                ResManager.loadKDString("酝酿职位", "BrewOpExcelExportService_2", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject(BrewBillConstants.EXPORT_HEAD_STANDARD,
                ResManager.loadKDString("酝酿标准岗位", "BrewOpExcelExportService_3", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject(BrewBillConstants.EXPORT_HEAD_STATUS,
                ResManager.loadKDString("酝酿状态", "BrewOpExcelExportService_4", "tdc-cadm-formplugin", new Object[0])));
        // Only the delete and revocation operations have an operable/reason column pair.
        if (BrewBillConstants.OP_LIST_DELETE.equals(opKey)) {
            // Both operations use the same two head keys, and only the titles differ, so the row
            // data has one key pair whatever the operation.
            headDataList.add(new HRExportHeadObject(BrewBillConstants.EXPORT_HEAD_IS_MATCH,
                    ResManager.loadKDString("是否可删除", "BrewOpExcelExportService_5", "tdc-cadm-formplugin", new Object[0])));
            headDataList.add(new HRExportHeadObject(BrewBillConstants.EXPORT_HEAD_FAIL_REASON,
                    ResManager.loadKDString("不可删除的原因", "BrewOpExcelExportService_6", "tdc-cadm-formplugin", new Object[0])));
        }
        if (BrewBillConstants.BTN_REVOCATION.equals(opKey)) {
            headDataList.add(new HRExportHeadObject(BrewBillConstants.EXPORT_HEAD_IS_MATCH,
                    ResManager.loadKDString("是否可撤销", "BrewOpExcelExportService_7", "tdc-cadm-formplugin", new Object[0])));
            headDataList.add(new HRExportHeadObject(BrewBillConstants.EXPORT_HEAD_FAIL_REASON,
                    ResManager.loadKDString("不可撤销的原因", "BrewOpExcelExportService_8", "tdc-cadm-formplugin", new Object[0])));
        }
        return headDataList;
    }

    /**
     * 酝酿动议批量操作确认页excel行数据
     *
     * @param operationResult 预校验操作结果
     * @param brewBills 选中的酝酿动议单
     * @return 导出行数据
     */
    public List<Map<String, Object>> createExcelExportData(OperationResult operationResult, DynamicObject[] brewBills) {
        // Messages are matched to bills by primary key, which is parsed from its text to Long. Two
        // messages A and B for bill 1001 become A, a line separator and B under id 1001.
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Several messages for one bill are joined with line separators.
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap(
                opInfo -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage,
                (v1, v2) -> v1 + System.lineSeparator() + v2));
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // Rows follow the order of brewBills, one per bill whether or not it had messages.
        for (DynamicObject brewBill : brewBills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put(BrewBillConstants.EXPORT_HEAD_BILL_NO, brewBill.getString("billno"));
            // Only the column of the bill's position type is filled.
            String positionType = brewBill.getString("positiontype");
            // A type that matches none of the three enum numbers leaves all three brew object
            // columns empty.
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                excelRowData.put(BrewBillConstants.EXPORT_HEAD_POSITION,
                        HRDyObjectPropUtil.getName(brewBill.getDynamicObject("brewposition")));
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                excelRowData.put(BrewBillConstants.EXPORT_HEAD_JOB,
                        HRDyObjectPropUtil.getName(brewBill.getDynamicObject("brewjob")));
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                excelRowData.put(BrewBillConstants.EXPORT_HEAD_STANDARD,
                        HRDyObjectPropUtil.getName(brewBill.getDynamicObject("brewstandardposition")));
            }
            // Status is shown by its enum name, not by the stored value.
            excelRowData.put(BrewBillConstants.EXPORT_HEAD_STATUS, BrewStatusEnum.getName(brewBill.getString("brewstatus")));
            // A bill without messages gets null here.
            String errorMessage = errorInfo.get(brewBill.getLong("id"));
            // No message (null or empty) gives 是, and any message gives 否. These two columns are
            // filled for every operation, even when the head list has no such columns.
            excelRowData.put(BrewBillConstants.EXPORT_HEAD_IS_MATCH, HRStringUtils.isEmpty(errorMessage)
                    ? ResManager.loadKDString("是", "BrewOpExcelExportService_9", "tdc-cadm-formplugin", new Object[0])
                    : ResManager.loadKDString("否", "BrewOpExcelExportService_10", "tdc-cadm-formplugin", new Object[0]));
            // The reason is the joined message text, or null for a bill that passed.
            excelRowData.put(BrewBillConstants.EXPORT_HEAD_FAIL_REASON, errorMessage);
            exportData.add(excelRowData);
        }
        return exportData;
    }
}
