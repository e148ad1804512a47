// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/** A form opened in the host: its controls, model, page cache, parameter, and what it shows. */
public interface IFormView {
    <T extends Control> T getControl(String key);
    IDataModel getModel();
    IPageCache getPageCache();
    FormShowParameter getFormShowParameter();
    IFormView getParentView();
    IFormView getView(String pageId);
    String getPageId();
    String getEntityId();
    <T> T getService(Class<T> clazz);
    void showForm(FormShowParameter parameter);
    void close();
    void updateView(String key);
    void setVisible(Boolean visible, String... keys);
    void setEnable(Boolean enable, String... keys);
    void setEnable(Boolean enable, int rowIndex, String... keys);
    void setStatus(OperationStatus status);
    OperationResult invokeOperation(String operateKey);
    OperationResult invokeOperation(String operateKey, OperateOption option);
    void returnDataToParent(Object data);
    void sendFormAction(IFormView view);
    void download(String url);
    void updateControlMetadata(String key, Map<String, Object> metadata);
    void showMessage(String msg);
    void showErrorNotification(String msg);
    void showSuccessNotification(String msg);
    void showTipNotification(String msg);
    void showOperationResult(OperationResult result);
    void showOperationResult(OperationResult result, String operateName);
    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);
    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener listener);
    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps);
}
