// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.business.init;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public abstract class AbstractInitDomainDataService {
    public AbstractInitDomainDataService() { }
    public void validate() { }
    public void save() { }
    public Map<String, Object> getInfoWithMap() { return null; }
    public Map<String, Object> getInfoWithDynamicObject() { return null; }
    public kd.hr.hbp.common.init.InitOutParam getInitOutParam() { return null; }
    public void setInitDefalutValue(List<kd.bos.dataentity.entity.DynamicObject> dataList) { }
}
