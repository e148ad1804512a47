// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reads the rule engine's response map: {code, policyResults: [{policyNumber, ruleResults: [{matchResults}], defaultResults}]}. */
public class RuleEngineResponseUtils {
    @SuppressWarnings("unchecked")
    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        List<PolicyResult> policies = new ArrayList<>();
        Object list = response.get("policyResults");
        if (list != null) {
            for (Map<String, Object> policy : (List<Map<String, Object>>) list) {
                List<RuleResult> rules = new ArrayList<>();
                for (Map<String, Object> rule : (List<Map<String, Object>>) policy.get("ruleResults")) {
                    rules.add(new RuleResult((Map<String, Object>) rule.get("matchResults")));
                }
                policies.add(new PolicyResult((String) policy.get("policyNumber"), rules, (Map<String, Object>) policy.get("defaultResults")));
            }
        }
        return new SceneResult((String) response.get("code"), policies);
    }
}
