// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.InMemoryStore;

/**
 * The data helper of one entity, over the in-memory store. {@code query*}, {@code queryOne} and
 * {@code load*} give whole objects (copies, with entries; the select string is not needed to read
 * them); {@code queryOriginal*} give flat rows keyed by the select string's names, base data as ids.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        // An entity stored as another's rows (registry <entity>.entity, e.g. cadm_probation) reads those rows.
        this.entityName = kd.bos.metadata.MetadataRegistry.storeEntity(entityName);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return toArray(InMemoryStore.query(entityName, filters, orderBy));
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return query(null, filters, orderBy);
    }

    public DynamicObject queryOne(Object pkId) {
        return InMemoryStore.load(entityName, pkId);
    }

    public DynamicObject queryOne(String selectFields, Object pkId) {
        return InMemoryStore.load(entityName, pkId);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters, null);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter}, null);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = InMemoryStore.query(entityName, filters, orderBy);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return toArray(InMemoryStore.queryFlat(entityName, selectFields, filters, orderBy));
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = InMemoryStore.queryFlat(entityName, selectFields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pkId) {
        return queryOriginalOne(selectFields, new QFilter[]{new QFilter("id", "=", pkId)});
    }

    public DynamicObject loadSingle(Object pkId) {
        return InMemoryStore.load(entityName, pkId);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(DynamicObjectType.of(entityName));
    }

    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject parent, String entryKey) {
        return new DynamicObjectCollection(parent.getDataEntityType().getEntryType(entryKey), parent);
    }

    /** Inserts or updates the object (new ids are set on it); returns the object. */
    public Object saveOne(DynamicObject dataEntity) {
        InMemoryStore.save(entityName, dataEntity);
        return dataEntity;
    }

    /** Inserts or updates the objects (new ids are set on them); returns the objects. */
    public Object[] save(DynamicObject[] dataEntities) {
        return InMemoryStore.save(entityName, dataEntities);
    }

    public void update(DynamicObject[] dataEntities) {
        InMemoryStore.save(entityName, dataEntities);
    }

    public void updateOne(DynamicObject dataEntity) {
        InMemoryStore.save(entityName, dataEntity);
    }

    public void updateDataOne(DynamicObject dataEntity) {
        InMemoryStore.save(entityName, dataEntity);
    }

    public void updateDatas(DynamicObject[] dataEntities) {
        InMemoryStore.save(entityName, dataEntities);
    }

    public boolean isExists(QFilter[] filters) {
        return InMemoryStore.count(entityName, filters) > 0;
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(Object pkId) {
        return InMemoryStore.exists(entityName, pkId);
    }

    public void deleteByFilter(QFilter[] filters) {
        InMemoryStore.delete(entityName, filters);
    }

    private static DynamicObject[] toArray(List<DynamicObject> rows) {
        return rows.toArray(new DynamicObject[0]);
    }
}
