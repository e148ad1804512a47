// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class FormShowParameter {
    public FormShowParameter() { }
    public void setFormId(String formId) { }
    public String getFormId() { return null; }
    public void setCaption(String caption) { }
    public void setCustomParam(String key, Object value) { }
    public void setCustomParams(Map<String, Object> params) { }
    public <T> T getCustomParam(String key) { return null; }
    public Map<String, Object> getCustomParams() { return null; }
    public void setCloseCallBack(kd.bos.form.CloseCallBack closeCallBack) { }
    public void setStatus(kd.bos.bill.OperationStatus status) { }
    public kd.bos.bill.OperationStatus getStatus() { return null; }
    public void setShowTitle(boolean showTitle) { }
    public boolean isCancelDataRight() { return false; }
    public String getAppId() { return null; }
    public kd.bos.form.OpenStyle getOpenStyle() { return null; }
}
