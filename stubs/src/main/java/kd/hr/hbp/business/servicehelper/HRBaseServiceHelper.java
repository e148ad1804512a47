// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.business.servicehelper;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class HRBaseServiceHelper {
    public HRBaseServiceHelper(String entityName) { }
    public kd.bos.dataentity.entity.DynamicObject[] query(String selectFields, kd.bos.orm.query.QFilter[] filters) { return null; }
    public kd.bos.dataentity.entity.DynamicObject[] query(String selectFields, kd.bos.orm.query.QFilter[] filters, String orderBy) { return null; }
    public kd.bos.dataentity.entity.DynamicObject[] query(kd.bos.orm.query.QFilter[] filters, String orderBy) { return null; }
    public kd.bos.dataentity.entity.DynamicObject queryOne(Object pkId) { return null; }
    public kd.bos.dataentity.entity.DynamicObject queryOne(String selectFields, Object pkId) { return null; }
    public kd.bos.dataentity.entity.DynamicObject queryOne(String selectFields, kd.bos.orm.query.QFilter[] filters) { return null; }
    public kd.bos.dataentity.entity.DynamicObject queryOne(String selectFields, kd.bos.orm.query.QFilter filter) { return null; }
    public kd.bos.dataentity.entity.DynamicObject queryOne(String selectFields, kd.bos.orm.query.QFilter[] filters, String orderBy) { return null; }
    public kd.bos.dataentity.entity.DynamicObject[] queryOriginalArray(String selectFields, kd.bos.orm.query.QFilter[] filters) { return null; }
    public kd.bos.dataentity.entity.DynamicObject[] queryOriginalArray(String selectFields, kd.bos.orm.query.QFilter[] filters, String orderBy) { return null; }
    public kd.bos.dataentity.entity.DynamicObject queryOriginalOne(String selectFields, kd.bos.orm.query.QFilter[] filters) { return null; }
    public kd.bos.dataentity.entity.DynamicObject queryOriginalOne(String selectFields, Object pkId) { return null; }
    public kd.bos.dataentity.entity.DynamicObject loadSingle(Object pkId) { return null; }
    public kd.bos.dataentity.entity.DynamicObject generateEmptyDynamicObject() { return null; }
    public kd.bos.dataentity.entity.DynamicObjectCollection generateEmptyEntryCollection(kd.bos.dataentity.entity.DynamicObject parent, String entryKey) { return null; }
    public Object saveOne(kd.bos.dataentity.entity.DynamicObject dataEntity) { return null; }
    public Object[] save(kd.bos.dataentity.entity.DynamicObject[] dataEntities) { return null; }
    public void update(kd.bos.dataentity.entity.DynamicObject[] dataEntities) { }
    public void updateOne(kd.bos.dataentity.entity.DynamicObject dataEntity) { }
    public void updateDataOne(kd.bos.dataentity.entity.DynamicObject dataEntity) { }
    public void updateDatas(kd.bos.dataentity.entity.DynamicObject[] dataEntities) { }
    public boolean isExists(kd.bos.orm.query.QFilter[] filters) { return false; }
    public boolean isExists(kd.bos.orm.query.QFilter filter) { return false; }
    public boolean isExists(Object pkId) { return false; }
    public void deleteByFilter(kd.bos.orm.query.QFilter[] filters) { }
}
