// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.tdc.tdcs.bussiness.application;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class TenureApplicationService {
    public TenureApplicationService() { }
    public void updateRelationalConfig(Map<String, Object> config) { }
    public void updateDismissRelationalConfig(Map<String, Object> config) { }
}
