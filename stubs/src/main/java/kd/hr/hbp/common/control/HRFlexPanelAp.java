// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.control;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class HRFlexPanelAp extends kd.bos.metadata.form.container.FlexPanelAp {
    
    public static class Builder {
        public Builder(String key) { }
        public kd.hr.hbp.common.control.HRFlexPanelAp.Builder setWrap(boolean wrap) { return null; }
        public kd.hr.hbp.common.control.HRFlexPanelAp.Builder setGrow(int grow) { return null; }
        public kd.hr.hbp.common.control.HRFlexPanelAp.Builder setShrink(int shrink) { return null; }
        public kd.hr.hbp.common.control.HRFlexPanelAp.Builder setWidth(String width) { return null; }
        public kd.hr.hbp.common.control.HRFlexPanelAp.Builder setMarginBottom(String margin) { return null; }
        public kd.bos.metadata.form.container.FlexPanelAp build() { return null; }
    }
}
