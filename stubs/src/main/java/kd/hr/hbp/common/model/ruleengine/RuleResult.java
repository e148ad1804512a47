// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

public class RuleResult {
    private final Map<String, Object> matchResults;

    public RuleResult(Map<String, Object> matchResults) {
        this.matchResults = matchResults;
    }

    public Map<String, Object> getMatchResults() { return matchResults; }
}
