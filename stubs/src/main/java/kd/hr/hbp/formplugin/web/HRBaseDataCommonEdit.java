// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.formplugin.web;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class HRBaseDataCommonEdit extends kd.hr.hbp.formplugin.web.HRDataBaseEdit {
    public HRBaseDataCommonEdit() { }
}
