// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.operation;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class OperationServiceHelper {
    public static kd.bos.entity.operate.result.OperationResult executeOperate(String operateKey, String entityName, Object[] pkIdsOrDataEntities, kd.bos.dataentity.OperateOption option) { return null; }
}
