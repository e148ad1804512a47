// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.container;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class Tab extends kd.bos.form.container.Container {
    public void activeTab(String tabKey) { }
    public void addTabSelectListener(kd.bos.form.control.events.TabSelectListener listener) { }
    public String getCurrentTab() { return null; }
}
