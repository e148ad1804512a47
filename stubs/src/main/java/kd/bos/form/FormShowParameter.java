// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

/** What a form is opened with: form id, status, custom parameters (kept as given), open style, close callback. */
public class FormShowParameter {
    private String formId;
    private String caption;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private CloseCallBack closeCallBack;
    private OperationStatus status = OperationStatus.ADDNEW;
    private boolean cancelDataRight;
    private String appId;
    private String pageId;
    private final OpenStyle openStyle = new OpenStyle();

    public FormShowParameter() { }
    public void setFormId(String formId) { this.formId = formId; }
    public String getFormId() { return formId; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getCaption() { return caption; }
    /** An array arrives as a JSON array (a list), as the host's JSON transport of custom parameters delivers it. */
    public void setCustomParam(String key, Object value) {
        customParams.put(key, value instanceof Object[] ? new com.alibaba.fastjson.JSONArray(new java.util.ArrayList<>(java.util.Arrays.asList((Object[]) value))) : value);
    }
    public void setCustomParams(Map<String, Object> params) {
        if (params != null) {
            params.forEach(this::setCustomParam);
        }
    }
    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) { return (T) customParams.get(key); }
    public Map<String, Object> getCustomParams() { return customParams; }
    public void setCloseCallBack(CloseCallBack closeCallBack) { this.closeCallBack = closeCallBack; }
    public CloseCallBack getCloseCallBack() { return closeCallBack; }
    public void setStatus(OperationStatus status) { this.status = status; }
    public OperationStatus getStatus() { return status; }
    public void setShowTitle(boolean showTitle) { }
    public boolean isCancelDataRight() { return cancelDataRight; }
    public String getAppId() { return appId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
    public String getPageId() { return pageId; }
    public OpenStyle getOpenStyle() { return openStyle; }
}
