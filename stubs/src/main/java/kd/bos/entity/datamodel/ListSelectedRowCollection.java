// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class ListSelectedRowCollection extends ArrayList<kd.bos.entity.datamodel.ListSelectedRow> {
    public Object[] getPrimaryKeyValues() { return null; }
    public kd.bos.entity.datamodel.ListSelectedRowCollection getBillListSelectedRowCollection() { return null; }
}
