// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

import java.util.Map;

public class OpenStyle {
    private ShowType showType;

    public void setShowType(ShowType showType) { this.showType = showType; }
    public ShowType getShowType() { return showType; }
    public void setTargetKey(String targetKey) { }
    public void setCustParam(Map<String, String> custParam) { }
}
