// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.tdc.tdcs.bussiness.application.external;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class ExternalService {
    public ExternalService() { }
    public static Object getSystemParam(String appId, String key) { return null; }
    public static void updateSystemParam(String appId, Map<String, Object> params) { }
    public Map<Long, kd.bos.dataentity.entity.DynamicObject> getEmpPosOrgRel(String selectFields, List<Long> ids) { return null; }
    public kd.bos.dataentity.entity.DynamicObject[] queryEmpJobLevelByEmpIds(Set<Long> empIds) { return null; }
    public Long getBuIdByAdminOrgId(long adminOrgId, long a, long b) { return null; }
}
