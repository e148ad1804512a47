/*
 * Builds the header row and data rows for an Excel export that reports, bill by bill, whether a
 * list operation on appointment or dismissal bills can proceed. createExcelHeadData picks the
 * columns from the form id and the operation key. createExcelExportData turns each bill into a map
 * whose keys match those column keys, so the two results line up when written together. Each row
 * is marked operable or not by matching the bill id against the messages in the operation result.
 * Rows always carry every key, and the header alone decides which keys appear as columns.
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
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 * @Description:任免台账业务excel导出服务类
 */
public class AppointOpExcelExportService {

    /**
     * Column keys are shared by the header and the row maps, so a rename here must keep both
     * methods matching.
     */
    private static final String EXCEL_IS_OPERABLE = "isoperable";
    private static final String EXCEL_CANNOT_OPERATE_REASON = "cannotoperatereason";

    /**
     * 台账excel表头
     *
     * @param opKey 操作标识
     * @param formId 台账表单标识
     * @return 表头列表
     */
    public List<HRExportHeadObject> createExcelHeadData(String opKey, String formId) {
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        headDatalist.add(new HRExportHeadObject("billno",
                ResManager.loadKDString("单据编号", "AppointOpExcelExportService_0", "tdc-cadm-formplugin", new Object[0])));
        headDatalist.add(new HRExportHeadObject("name",
                ResManager.loadKDString("姓名", "AppointOpExcelExportService_1", "tdc-cadm-formplugin", new Object[0])));
        headDatalist.add(new HRExportHeadObject("number",
                ResManager.loadKDString("工号", "AppointOpExcelExportService_2", "tdc-cadm-formplugin", new Object[0])));
        //提名台账才有拟任岗位
        if (formId.equals("cadm_nominatebill")) {
            // The three proposed-position columns appear only for the nomination form. Other forms
            // still carry these keys in each row but show no column for them.
            headDatalist.add(new HRExportHeadObject("aposition",
                    ResManager.loadKDString("拟任岗位", "AppointOpExcelExportService_3", "tdc-cadm-formplugin", new Object[0])));
            headDatalist.add(new HRExportHeadObject("ajob",
                    ResManager.loadKDString("拟任职位", "AppointOpExcelExportService_16", "tdc-cadm-formplugin", new Object[0])));
            headDatalist.add(new HRExportHeadObject("astandardposition",
                    ResManager.loadKDString("拟任标准岗位", "AppointOpExcelExportService_17", "tdc-cadm-formplugin", new Object[0])));
        }

        // The dismissal column is added for every form and filled only when a bill has a dismissal
        // tenure.
        headDatalist.add(new HRExportHeadObject("dposition",
                ResManager.loadKDString("拟免任岗", "AppointOpExcelExportService_4", "tdc-cadm-formplugin", new Object[0])));

        headDatalist.add(new HRExportHeadObject("appointstatus",
                ResManager.loadKDString("任免状态", "AppointOpExcelExportService_5", "tdc-cadm-formplugin", new Object[0])));
        //免职申请台账表头为“免职申请状态”，任职提名台账为“任命提名状态”
        if (formId.equals("cadm_dismissbill")) {
            // Only the dismissal and nomination forms get a status column. Any other formId leaves
            // nominatestatus out of the header.
            headDatalist.add(new HRExportHeadObject("nominatestatus",
                    ResManager.loadKDString("免职申请状态", "AppointOpExcelExportService_6", "tdc-cadm-formplugin", new Object[0])));
        } else if (formId.equals("cadm_nominatebill")) {
            headDatalist.add(new HRExportHeadObject("nominatestatus",
                    ResManager.loadKDString("任命提名状态", "AppointOpExcelExportService_7", "tdc-cadm-formplugin", new Object[0])));
        }

        // Each operation key adds the same two column keys with its own labels. An operation key
        // matching none of the three adds no operable columns, though rows still hold those keys.
        if (opKey.equals("terminate")) {
            //只有终止任免操作需要展示该列
            headDatalist.add(new HRExportHeadObject(EXCEL_IS_OPERABLE,
                    ResManager.loadKDString("是否可终止任免", "AppointOpExcelExportService_8", "tdc-cadm-formplugin", new Object[0])));
            headDatalist.add(new HRExportHeadObject(EXCEL_CANNOT_OPERATE_REASON,
                    ResManager.loadKDString("不可终止的原因", "AppointOpExcelExportService_9", "tdc-cadm-formplugin", new Object[0])));
        }
        if (opKey.equals("unsubmit")) {
            //只有撤销操作需要展示该列
            headDatalist.add(new HRExportHeadObject(EXCEL_IS_OPERABLE,
                    ResManager.loadKDString("是否可撤销", "AppointOpExcelExportService_10", "tdc-cadm-formplugin", new Object[0])));
            headDatalist.add(new HRExportHeadObject(EXCEL_CANNOT_OPERATE_REASON,
                    ResManager.loadKDString("不可撤销的原因", "AppointOpExcelExportService_111", "tdc-cadm-formplugin", new Object[0])));
        }
        if(opKey.equals("listdelete")){
            //只有删除操作需要展示该列
            headDatalist.add(new HRExportHeadObject(EXCEL_IS_OPERABLE,
                    ResManager.loadKDString("是否可删除", "AppointOpExcelExportService_12", "tdc-cadm-formplugin", new Object[0])));
            headDatalist.add(new HRExportHeadObject(EXCEL_CANNOT_OPERATE_REASON,
                    ResManager.loadKDString("不可删除的原因", "AppointOpExcelExportService_13", "tdc-cadm-formplugin", new Object[0])));
        }
        return headDatalist;
    }


    /**未校验通过的记录-导出模板数据
     *
     * @param operationResult 操作结果，包含所有错误或校验信息
     * @param appointBills 待导出的任免单据
     * @return 导出行数据
     */
    public List<Map<String, Object>> createExcelExportData(OperationResult operationResult, DynamicObject[] appointBills) {
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Message keys come from each primary key's string form parsed as a long, so a key that
        // does not parse as a number makes Long.valueOf throw. Several messages for one bill are
        // joined with line separators. For example, messages "A" and "B" for bill 1001 become "A",
        // a line separator, then "B".
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap(
                opInfo -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage, (v1, v2) -> v1+ System.lineSeparator() +v2));
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        for (DynamicObject appointBill : appointBills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            String billNo = appointBill.getString("billno");
            excelRowData.put("billno", billNo);
            DynamicObject person = appointBill.getDynamicObject("person");
            // A bill with no person exports empty strings for name and number, not null.
            if(HRObjectUtils.isEmpty(person)) {
                excelRowData.put("name", "");
                excelRowData.put("number", "");
            } else {
                excelRowData.put("name", person.getString("name"));
                excelRowData.put("number", person.getString("number"));
            }
            //拟任岗位名称
            String appointPosition = HRDyObjectPropUtil.getName(appointBill.getDynamicObject("aposition"));
            excelRowData.put("aposition", appointPosition);

            String jobName =HRDyObjectPropUtil.getName(appointBill.getDynamicObject("ajob"));
            excelRowData.put("ajob", jobName);

            String standardPositionName =HRDyObjectPropUtil.getName(appointBill.getDynamicObject("astandardposition"));
            excelRowData.put("astandardposition", standardPositionName);

            //拟免任岗位名称
            DynamicObject dTenure = appointBill.getDynamicObject("dismisstenure");
            // The tenure's position type picks which of three fields names the dismissed post.
            // With no tenure, or a type matching none of the three, the dposition key is never
            // put.
            if (null != dTenure) {
                String positionType = dTenure.getString("apositiontype");
                if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                    String dismissPosition = HRDyObjectPropUtil.getName(appointBill.getDynamicObject("dposition"));
                    excelRowData.put("dposition", dismissPosition);
                } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                    String dJobName = HRDyObjectPropUtil.getName(appointBill.getDynamicObject("djob"));
                    excelRowData.put("dposition", dJobName);
                } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                    String dStandardPosition = HRDyObjectPropUtil.getName(appointBill.getDynamicObject("dstandardposition"));
                    excelRowData.put("dposition", dStandardPosition);
                }
            }

            String appointStatus= appointBill.getString("appointstatus");
            // Stored status codes are turned into their display names through the enum lookups.
            excelRowData.put("appointstatus",AppointStatusEnum.getEnumByVal(appointStatus).getName());

            String nominateStatus= appointBill.getString("nominatestatus");
            excelRowData.put("nominatestatus",NominateStatusEnum.getEnumByVal(nominateStatus).getName());

            // The bill id is looked up in the message map built above, which is why both use long
            // keys.
            long billId = appointBill.getLong("id");
            String errorMessage = errorInfo.get(billId);
            // A bill with no message is marked yes and its reason is null. A bill with a message,
            // such as the joined "A"/"B" for bill 1001, is marked no and carries that text.
            excelRowData.put(EXCEL_IS_OPERABLE, HRStringUtils.isEmpty(errorMessage) ? ResManager.loadKDString("是", "AppointOpExcelExportService_14", "tdc-cadm-formplugin", new Object[0]) : ResManager.loadKDString("否", "AppointOpExcelExportService_15", "tdc-cadm-formplugin", new Object[0]));
            excelRowData.put(EXCEL_CANNOT_OPERATE_REASON, errorMessage);

            exportData.add(excelRowData);
        }
        // Returns one row per bill, in the order of appointBills.
        return exportData;
    }

}
