// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.model.ruleengine;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class PolicyResult {
    public List<kd.hr.hbp.common.model.ruleengine.RuleResult> getRuleResults() { return null; }
    public Map<String, Object> getDefaultResults() { return null; }
    public String getPolicyNumber() { return null; }
}
