// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.model.ruleengine;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class RuleEngineResponseUtils {
    public static kd.hr.hbp.common.model.ruleengine.SceneResult transferToSceneResult(Map<String, Object> response) { return null; }
}
