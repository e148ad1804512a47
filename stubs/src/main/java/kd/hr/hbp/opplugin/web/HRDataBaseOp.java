// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.opplugin.web;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

/**
 * Base of the project's operation plug-ins. The operation pipeline
 * (OperationServiceHelper.executeOperate) creates one per run, sets the caller's option and raises
 * the events below in this order; the base implementations do nothing.
 */
public class HRDataBaseOp {
    private OperateOption option = OperateOption.create();

    public HRDataBaseOp() {
    }

    public OperateOption getOption() {
        return option;
    }

    /** Called by the operation pipeline before the first event. */
    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
