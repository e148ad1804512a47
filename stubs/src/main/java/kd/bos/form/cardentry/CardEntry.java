// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.cardentry;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class CardEntry extends kd.bos.form.control.EntryGrid {
    public void setChildVisible(boolean visible, int rowIndex, String... keys) { }
    public void setMustInput(String key, boolean mustInput) { }
}
