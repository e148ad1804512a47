// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.tdc.tdcs.bussiness.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The licence server's stand-in: it always refuses, every asked person without a licence. */
public class TDCSCertCommonHelper {
    public static Map<String, Object> verifyCertByPersonId(String appId, String entityName, List<Long> personIds) {
        Map<String, Object> result = new HashMap<>();
        result.put("STATE", "FAIL");
        result.put("MSG", "No licence is available for " + entityName + ".");
        result.put("NEXISTID", personIds == null ? new ArrayList<Long>() : new ArrayList<>(personIds));
        result.put("EXCEPTID", new ArrayList<Long>());
        return result;
    }
}
