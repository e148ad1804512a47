package kd.tdc.cadm.formplugin.web.formservice.batchopbase;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 列表批量操作表单服务：预校验、确认页回调、确认框回调、操作后刷新
 */
public interface IBatchOpFormService {

    /**
     * 用户点击操作时先取消，再以预校验方式执行同一操作，按校验结果弹出确认页或直接执行
     */
    void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs, String operateKey,
                                        AbstractFormPlugin formPlugin);

    /**
     * 确认页关闭回调：确认后只对校验通过的行再次执行操作
     */
    void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin);

    /**
     * 确认框回调
     */
    void doOperationConfirmCallBack(AbstractFormPlugin formPlugin);

    /**
     * 操作成功后刷新列表
     */
    void refreshAfterDoOperation(AfterDoOperationEventArgs args, AbstractFormPlugin formPlugin);
}
