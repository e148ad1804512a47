// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class LocaleString implements kd.bos.dataentity.entity.ILocaleString {
    public LocaleString() { }
    public LocaleString(String value) { }
    public void setItem(String lang, String value) { }
    public void setLocaleValue(String value) { }
    public String getLocaleValue() { return null; }
}
