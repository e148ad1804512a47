// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;

/** An operation invoked from a view: its key, its option (shared with the operation plug-ins), the view. */
public abstract class AbstractOperate {
    private final String operateKey;
    private final OperateOption option;
    private final IFormView view;

    protected AbstractOperate(String operateKey, OperateOption option, IFormView view) {
        this.operateKey = operateKey;
        this.option = option;
        this.view = view;
    }
    public String getOperateKey() { return operateKey; }
    public OperateOption getOption() { return option; }
    public IFormView getView() { return view; }
}
