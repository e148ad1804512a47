// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.plugin;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class AddValidatorsEventArgs extends EventObject {
    public AddValidatorsEventArgs(Object source) { super(source); }
    public void addValidator(kd.bos.entity.validate.AbstractValidator validator) { }
}
