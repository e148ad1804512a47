// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.metadata.form.container;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class TabPageAp extends kd.bos.metadata.form.container.ContainerAp {
    public TabPageAp() { }
    public void setName(kd.bos.dataentity.entity.LocaleString name) { }
}
