// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.metadata.form.container;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class FlexPanelAp extends kd.bos.metadata.form.container.ContainerAp {
    public Map<String, Object> createControl() { return null; }
    public kd.bos.form.container.Container buildRuntimeControl() { return null; }
}
