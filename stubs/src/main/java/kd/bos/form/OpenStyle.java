// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

import java.util.Map;

public class OpenStyle {
    private ShowType showType;
    private String targetKey;
    private Map<String, String> custParam;

    public void setShowType(ShowType showType) { this.showType = showType; }
    public ShowType getShowType() { return showType; }
    public void setTargetKey(String targetKey) { this.targetKey = targetKey; }
    public String getTargetKey() { return targetKey; }
    public void setCustParam(Map<String, String> custParam) { this.custParam = custParam; }
    public Map<String, String> getCustParam() { return custParam; }
}
