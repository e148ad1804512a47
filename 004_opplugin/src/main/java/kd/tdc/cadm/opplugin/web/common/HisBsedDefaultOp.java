/*
 * Fills the bsed field with today's date, with the time removed. The confirmchangenoaudit
 * operation gets this before the transaction. Every operation bound to this plugin gets it again
 * when the transaction begins.
 */
package kd.tdc.cadm.opplugin.web.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class HisBsedDefaultOp extends HRDataBaseOp {

    private static final String BSED = "bsed";

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        String operationKey = args.getOperationKey();
        // 免审变更的时候填入当前的生效时间
        if ("confirmchangenoaudit".equals(operationKey)) {
            for (DynamicObject dynamicObject : args.getDataEntities()) {
                // truncateDate drops the time of day, so bsed holds the date only.
                dynamicObject.set(BSED, HRDateTimeUtils.truncateDate(new Date()));
            }
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // 无论触发哪个操作, 都自动将起始日期填成当日
        for (DynamicObject dynamicObject : args.getDataEntities()) {
            // Overwrites any bsed value, including one the user entered or one set in the step
            // above.
            dynamicObject.set(BSED, HRDateTimeUtils.truncateDate(new Date()));
        }
    }
}
