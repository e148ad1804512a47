// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.field;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class FieldEdit extends kd.bos.form.control.Control {
    public void setMustInput(boolean mustInput) { }
    public String getFieldKey() { return null; }
    public void addTips(kd.bos.entity.Tips tips) { }
    public void addTipsListener(kd.bos.form.control.events.TipsListener listener) { }
    public void hideTips() { }
    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) { }
}
