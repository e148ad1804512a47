// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.opplugin.web;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class HRDataBaseOp {
    public HRDataBaseOp() { }
    public kd.bos.dataentity.OperateOption getOption() { return null; }
    public void onPreparePropertys(kd.bos.entity.plugin.PreparePropertysEventArgs e) { }
    public void onAddValidators(kd.bos.entity.plugin.AddValidatorsEventArgs e) { }
    public void beforeExecuteOperationTransaction(kd.bos.entity.plugin.args.BeforeOperationArgs e) { }
    public void beginOperationTransaction(kd.bos.entity.plugin.args.BeginOperationTransactionArgs e) { }
    public void endOperationTransaction(kd.bos.entity.plugin.args.EndOperationTransactionArgs e) { }
    public void afterExecuteOperationTransaction(kd.bos.entity.plugin.args.AfterOperationArgs e) { }
}
