// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class BeforeCreateListDataProviderArgs extends EventObject {
    public BeforeCreateListDataProviderArgs(Object source) { super(source); }
    public void setListDataProvider(kd.bos.mvc.list.ListDataProvider provider) { }
}
