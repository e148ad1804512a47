// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;

public class TabAp extends ContainerAp {
    private int tabStyle;
    private boolean canSlide;
    private boolean showDropdownIcon;

    public TabAp() { }
    public void setTabStyle(int style) { this.tabStyle = style; }
    public void setCanSlide(boolean canSlide) { this.canSlide = canSlide; }
    public void setShowDropdownIcon(boolean show) { this.showDropdownIcon = show; }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("tabStyle", tabStyle);
        control.put("canSlide", canSlide);
        control.put("showDropdownIcon", showDropdownIcon);
        return control;
    }

    @Override protected Container newContainer() { return new Tab(); }
}
