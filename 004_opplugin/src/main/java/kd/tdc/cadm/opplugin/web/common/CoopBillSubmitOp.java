/*
 * Marks submitted coop bills as completed, then refreshes the coop progress of the bill each one
 * belongs to. Subclasses supply the completed status value, the name of the field that holds the
 * owning bill's id, and updateCoopRatio. onPreparePropertys loads the two fields that later steps
 * read. beginOperationTransaction stamps status, handler, handle time and elapsed days on every
 * entity, and endOperationTransaction passes each entity's owning bill id to updateCoopRatio.
 */
package kd.tdc.cadm.opplugin.web.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.common.constants.AppointCommonConstants;

/**
 * 协作单提交（考察协作、转正考察协作）：协作完成，再更新所属单据的协作进度
 */
public abstract class CoopBillSubmitOp extends HRDataBaseOp {

    /**
     * Status value written to coopstatus on submit; each subclass fixes it in its constructor.
     */
    private final String completedStatus;

    /**
     * 协作单上所属单据ID的字段
     */
    private final String billIdField;

    protected CoopBillSubmitOp(String completedStatus, String billIdField) {
        this.completedStatus = completedStatus;
        this.billIdField = billIdField;
    }

    /**
     * 更新所属单据的协作进度
     */
    protected abstract void updateCoopRatio(Long billId);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("starttime");
        e.getFieldKeys().add(billIdField);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // One timestamp and one handler are taken before the loop, so every bill in the batch gets
        // the same handletime and handler, and its elapsed time is measured to that same instant.
        Date now = new Date();
        DynamicObject handler = UserServiceHelper.getCurrentUser("number");
        for (DynamicObject dataEntity : args.getDataEntities()) {
            dataEntity.set("coopstatus", completedStatus);
            dataEntity.set("handler", handler);
            dataEntity.set("handletime", now);
            // 已用考察时间：协作开始到提交的天数，保留一位小数（所属单据展示已完成协作的用时）
            BigDecimal costTimeMills = BigDecimal.valueOf(now.getTime() - dataEntity.getDate("starttime").getTime());
            dataEntity.set("cooptaketime", costTimeMills.divide(AppointCommonConstants.MILLISECONDS_IN_A_DAY, 1, RoundingMode.HALF_UP));
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        for (DynamicObject dataEntity : args.getDataEntities()) {
            updateCoopRatio(dataEntity.getLong(billIdField));
        }
    }
}
