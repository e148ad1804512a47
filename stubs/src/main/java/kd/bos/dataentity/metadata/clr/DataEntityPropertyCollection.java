// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.metadata.clr;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class DataEntityPropertyCollection extends ArrayList<kd.bos.dataentity.metadata.IDataEntityProperty> {
    public kd.bos.dataentity.metadata.IDataEntityProperty get(String name) { return null; }
}
