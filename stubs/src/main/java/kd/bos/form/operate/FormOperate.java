// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.form.IFormView;

public abstract class FormOperate extends AbstractOperate {
    private final ILocaleString operateName;

    protected FormOperate(String operateKey, OperateOption option, IFormView view, ILocaleString operateName) {
        super(operateKey, option, view);
        this.operateName = operateName;
    }
    public ILocaleString getOperateName() { return operateName; }
}
