// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;
import kd.bos.form.container.TabPage;

public class TabPageAp extends ContainerAp {
    private LocaleString name;

    public TabPageAp() { }
    public void setName(LocaleString name) { this.name = name; }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("name", name == null ? null : name.getLocaleValue());
        return control;
    }

    @Override
    protected Container newContainer() {
        TabPage page = new TabPage();
        page.setText(name);
        return page;
    }
}
