// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.business.init;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.init.InitOutParam;

/**
 * The init framework's service base: the framework hands in the imported data (as maps and as
 * data objects, with {@code data} and {@code idmapping}), then calls validate() and save().
 */
public abstract class AbstractInitDomainDataService {
    private Map<String, Object> infoWithMap = new HashMap<>();
    private Map<String, Object> infoWithDynamicObject = new HashMap<>();
    private final InitOutParam initOutParam = new InitOutParam();

    public AbstractInitDomainDataService() { }

    /** What the framework does before validate(): hands in the imported data. */
    public void init(Map<String, Object> infoWithMap, Map<String, Object> infoWithDynamicObject) {
        this.infoWithMap = infoWithMap;
        this.infoWithDynamicObject = infoWithDynamicObject;
    }

    public void validate() { }

    public void save() { }

    public Map<String, Object> getInfoWithMap() { return infoWithMap; }

    public Map<String, Object> getInfoWithDynamicObject() { return infoWithDynamicObject; }

    public InitOutParam getInitOutParam() { return initOutParam; }

    /** Sets the audit fields the framework fills on imported rows: creator, modifier and their times. */
    public void setInitDefalutValue(List<DynamicObject> dataList) {
        Date now = new Date();
        long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject data : dataList) {
            data.set("creator", userId);
            data.set("createtime", now);
            data.set("modifier", userId);
            data.set("modifytime", now);
        }
    }
}
