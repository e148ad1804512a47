package kd.tdc.cadm.opplugin.web.appoint;

import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 任免单列表删除的通用操作
 */
public class AppointDeleteCommonOp extends HRDataBaseOp {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        // With isopcancel "1" only the validators run; the bills are left as they are.
        if (HRStringUtils.equals(this.getOption().getVariableValue("isopcancel", null), "1")) {
            e.setCancel(true);
        }
    }
}
