// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.control;

import java.util.Map;

import kd.bos.metadata.form.container.FlexPanelAp;

/** A flex panel description with layout settings, built by {@link Builder}. */
public class HRFlexPanelAp extends FlexPanelAp {
    private boolean wrap;
    private int grow;
    private int shrink;
    private String width;
    private String marginBottom;

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("wrap", wrap);
        control.put("grow", grow);
        control.put("shrink", shrink);
        control.put("width", width);
        control.put("marginBottom", marginBottom);
        return control;
    }

    public static class Builder {
        private final HRFlexPanelAp ap = new HRFlexPanelAp();

        public Builder(String key) { ap.setKey(key); }
        public Builder setWrap(boolean wrap) { ap.wrap = wrap; return this; }
        public Builder setGrow(int grow) { ap.grow = grow; return this; }
        public Builder setShrink(int shrink) { ap.shrink = shrink; return this; }
        public Builder setWidth(String width) { ap.width = width; return this; }
        public Builder setMarginBottom(String margin) { ap.marginBottom = margin; return this; }
        public FlexPanelAp build() { return ap; }
    }
}
