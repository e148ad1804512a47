// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.model.ruleengine;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class SceneResult {
    public String getResponseCode() { return null; }
    public List<kd.hr.hbp.common.model.ruleengine.PolicyResult> getPolicyResults() { return null; }
}
