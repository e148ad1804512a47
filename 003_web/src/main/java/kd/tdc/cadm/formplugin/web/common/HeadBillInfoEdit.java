/*
 * Fills a bill header card from custom params passed by the opening page. Each of the bill type,
 * bill number, appointment type and organization fields is shown and filled only when its param is
 * not blank; otherwise it is hidden. statusBtnControl selects which of three status labels is
 * visible. Handler and handle time are always filled and show "-" when empty.
 */
package kd.tdc.cadm.formplugin.web.common;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

public class HeadBillInfoEdit extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parameter = getView().getFormShowParameter();
        Map<String, Object> customParams = parameter.getCustomParams();
        /** 单据类型 */
        String billTypeName = (String) customParams.get("billtypename");
        /** 单据编号 */
        String billNo = (String) customParams.get("billno");
        /** 任免类型 */
        String appointType = (String) customParams.get("appointtype");
        /** 所属组织 */
        String orgName = (String) customParams.get("orgname");
        /** 单据状态名称 */
        String statusName = (String) customParams.get("statusname");
        /** 单据状态类型 */
        String statusType = (String) customParams.get("statustype");
        /** 经办人 */
        String handlerName = (String) customParams.get("handlername");
        /** 经办人人员编码 */
        String handlerNumber = (String) customParams.get("handlernumber");
        /** 经办时间 */
        String handleTime = (String) customParams.get("handletime");
        /** 是否快速申请 */
        Boolean isFastApply = (Boolean) customParams.get("isfastapply");
        // The fastapply element's visibility follows the isfastapply flag directly.
        getView().setVisible(isFastApply,new String[]{"fastapply"});
        if (HRStringUtils.isBlank(billTypeName)) {
            getView().setVisible(Boolean.FALSE,new String[]{"billtypename"});
        } else {
            getView().setVisible(Boolean.TRUE,new String[]{"billtypename"});
            getModel().setValue("billtypename", billTypeName);
        }
        if (HRStringUtils.isBlank(billNo)) {
            getView().setVisible(Boolean.FALSE,new String[]{"billno"});
        } else {
            getView().setVisible(Boolean.TRUE,new String[]{"billno"});
            getModel().setValue("billno", billNo);
        }
        if (HRStringUtils.isBlank(appointType)) {
            getView().setVisible(Boolean.FALSE,new String[]{"appointtype"});
        } else {
            getView().setVisible(Boolean.TRUE,new String[]{"appointtype"});
            getModel().setValue("appointtype", appointType);
        }
        if (HRStringUtils.isBlank(orgName)) {
            getView().setVisible(Boolean.FALSE,new String[]{"orgname"});
        } else {
            getView().setVisible(Boolean.TRUE,new String[]{"orgname"});
            getModel().setValue("orgname", orgName);
        }
        statusBtnControl(statusName, statusType);
        // Example: a name "A" with number "001" gives "A 001"; a number alone gives "001"; neither
        // gives "-" on the next assignment.
        String handler = "";
        if (HRStringUtils.isNotEmpty(handlerName) || HRStringUtils.isNotEmpty(handlerNumber)) {
            handler = HRStringUtils.isEmpty(handlerName) ? handlerNumber
                    : (HRStringUtils.isEmpty(handlerNumber) ? handlerName : handlerName + " " + handlerNumber);
        }
        getModel().setValue("handler", HRStringUtils.isEmpty(handler) ? "-" : handler);
        getModel().setValue("handletime", HRStringUtils.isEmpty(handleTime) ? "-" : handleTime);
    }

    /**
     * Hides all three status labels, then shows at most one whose enum name equals statusType; an
     * unknown or null type leaves all three hidden. Every label gets the same statusName text, so
     * whichever label is visible displays it.
     */
    private void statusBtnControl(String statusName, String statusType) {
        getView().setVisible(Boolean.FALSE,new String[]{"underway", "completed", "invalid"});
        // The comparison uses name(), so statustype must carry the enum constant name rather than
        // a number.
        if (StatusTypeEnum.INVALID.name().equals(statusType)) {
            getView().setVisible(Boolean.TRUE,new String[]{"invalid"});
        }
        if (StatusTypeEnum.UNDERWAY.name().equals(statusType)) {
            getView().setVisible(Boolean.TRUE,new String[]{"underway"});
        }
        if (StatusTypeEnum.COMPLETED.name().equals(statusType)) {
            getView().setVisible(Boolean.TRUE,new String[]{"completed" });
        }
        getModel().setValue("underway", statusName);
        getModel().setValue("completed", statusName);
        getModel().setValue("invalid", statusName);
    }
}
