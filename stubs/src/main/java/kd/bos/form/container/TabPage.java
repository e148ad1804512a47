// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.container;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class TabPage extends kd.bos.form.container.Container {
    public void setText(kd.bos.dataentity.entity.LocaleString text) { }
}
