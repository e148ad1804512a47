// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public interface IFormView {
    <T extends kd.bos.form.control.Control> T getControl(String key);
    kd.bos.entity.datamodel.IDataModel getModel();
    kd.bos.form.IPageCache getPageCache();
    kd.bos.form.FormShowParameter getFormShowParameter();
    kd.bos.form.IFormView getParentView();
    String getPageId();
    String getEntityId();
    <T> T getService(Class<T> clazz);
    void showForm(kd.bos.form.FormShowParameter parameter);
    void close();
    void updateView(String key);
    void setVisible(Boolean visible, String... keys);
    void setEnable(Boolean enable, String... keys);
    void setEnable(Boolean enable, int rowIndex, String... keys);
    void setStatus(kd.bos.bill.OperationStatus status);
    kd.bos.entity.operate.result.OperationResult invokeOperation(String operateKey);
    kd.bos.entity.operate.result.OperationResult invokeOperation(String operateKey, kd.bos.dataentity.OperateOption option);
    void returnDataToParent(Object data);
    void sendFormAction(kd.bos.form.IFormView view);
    void download(String url);
    void updateControlMetadata(String key, Map<String, Object> metadata);
    void showMessage(String msg);
    void showErrorNotification(String msg);
    void showSuccessNotification(String msg);
    void showTipNotification(String msg);
    void showOperationResult(kd.bos.entity.operate.result.OperationResult result);
    void showOperationResult(kd.bos.entity.operate.result.OperationResult result, String operateName);
    void showConfirm(String msg, kd.bos.form.MessageBoxOptions options, kd.bos.form.ConfirmCallBackListener listener);
    void showConfirm(String msg, kd.bos.form.MessageBoxOptions options, kd.bos.form.ConfirmTypes confirmTypes, kd.bos.form.ConfirmCallBackListener listener);
    void showConfirm(String msg, String detail, kd.bos.form.MessageBoxOptions options, kd.bos.form.ConfirmTypes confirmTypes, kd.bos.form.ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps);
}
