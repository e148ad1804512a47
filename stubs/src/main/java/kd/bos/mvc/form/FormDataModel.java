// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.FieldProperty;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.servicehelper.InMemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The model of one form: one live {@link DynamicObject} of the form's entity, with its entries.
 * {@code setValue} raises propertyChanged on the form's plug-ins unless inside beginInit/endInit.
 *
 * <p>There is no schema, so the entry a field belongs to is found from the data's type: an entry
 * whose row type has the field, else the entry last added to. A sub-entry (rows under the
 * current row of another entry) is known from the data's type, or named in the registry as
 * {@code <formId>.subentries=<subEntryKey>:<parentEntryKey>,...}. New data gets the registry's
 * default values {@code <formId>.defaults=<field>:<value>,...} (as text).
 */
public class FormDataModel extends AbstractFormDataModel {
    private final String entityName;
    private final FormView view;
    private DynamicObject data;
    private int initDepth;
    private boolean dataChanged;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Map<String, String> fieldEntries = new HashMap<>();
    private final Set<String> knownEntries = new LinkedHashSet<>();
    private String lastEntry;
    private Map<String, String> subEntries;

    public FormDataModel(String entityName, FormView view) {
        this.entityName = entityName;
        this.view = view;
    }

    /** Replaces the data by a new empty object of the entity, with the form's default values. */
    public void createNewData() {
        DynamicObject fresh = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        for (Map.Entry<String, String> field : pairs(".defaults").entrySet()) {
            fresh.set(field.getKey(), field.getValue());
        }
        setDataEntity(fresh);
    }

    /** Stand-in only: replaces the data (no events; the data counts as unchanged). */
    public void setDataEntity(DynamicObject dataEntity) {
        this.data = dataEntity;
        currentRows.clear();
        lastEntry = null;
        dataChanged = false;
        for (Map.Entry<String, String> subEntry : subEntries().entrySet()) {
            data.getDataEntityType().getEntryType(subEntry.getValue())
                .registerProperty(subEntry.getKey(), new DynamicObjectCollection());
        }
    }

    /** The registry's {@code <formId><suffix>=<key>:<value>,...} as a map. */
    private Map<String, String> pairs(String suffix) {
        return MetadataRegistry.getPairs(view.getFormShowParameter().getFormId() + suffix);
    }

    private Map<String, String> subEntries() {
        if (subEntries == null) {
            subEntries = pairs(".subentries");
        }
        return subEntries;
    }

    @Override public DynamicObject getDataEntity() { return data; }
    @Override public DynamicObject getDataEntity(boolean includeEntry) { return data; }
    @Override public IDataEntityType getDataEntityType() { return data.getDataEntityType(); }

    @Override
    public Object getValue(String key) {
        String entry = fieldEntries.get(key);
        if (entry != null) {
            int row = getEntryCurrentRowIndex(entry);
            return row < 0 ? null : getValue(key, row);
        }
        return data.get(key);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        String entry = entryOfRowField(key);
        if (entry == null) {
            return data.get(key);
        }
        return getEntryEntity(entry).get(rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = fieldEntries.get(key);
        if (entry != null) {
            setValue(key, value, getEntryCurrentRowIndex(entry));
            return;
        }
        set(data, key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entry = entryOfRowField(key);
        if (entry == null) {
            set(data, key, value, -1);
            return;
        }
        fieldEntries.put(key, entry);
        set(getEntryEntity(entry).get(rowIndex), key, value, rowIndex);
    }

    private void set(DynamicObject target, String key, Object value, int rowIndex) {
        Object oldValue = target.get(key);
        target.set(key, value instanceof Object[] ? mulBasedata(target, key, (Object[]) value) : value);
        Object newValue = target.get(key);
        if (initDepth > 0) {
            return;
        }
        markChanged();
        if (!sameValue(oldValue, newValue)) {
            ChangeData change = new ChangeData(rowIndex, target, oldValue, newValue);
            IDataEntityProperty property = target.getDataEntityType().getProperty(key);
            view.firePropertyChanged(new PropertyChangedArgs(this, property == null ? new FieldProperty(key) : property,
                new ChangeData[] {change}));
        }
    }

    /**
     * Pks set on a multi-select base data field become its rows, each holding in fbasedataid the
     * stored object ({@code <entity>.ref.<field>}), else the pk.
     */
    private DynamicObjectCollection mulBasedata(DynamicObject target, String key, Object[] pks) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
        target.set(key, rows);
        String refEntity = MetadataRegistry.get(entityName + ".ref." + key);
        for (Object pk : pks) {
            DynamicObject ref = refEntity == null || pk == null ? null : InMemoryStore.load(refEntity, pk);
            rows.addNew().set("fbasedataid", ref == null ? pk : ref);
        }
        return rows;
    }

    private static boolean sameValue(Object oldValue, Object newValue) {
        if (oldValue instanceof DynamicObject && newValue instanceof DynamicObject) {
            Object oldPk = ((DynamicObject) oldValue).getPkValue();
            return oldValue == newValue || oldPk != null && oldPk.equals(((DynamicObject) newValue).getPkValue());
        }
        return Objects.equals(oldValue, newValue);
    }

    /** The entry (or sub-entry) of a field addressed with a row index; null for a head field. */
    private String entryOfRowField(String key) {
        String entry = fieldEntries.get(key);
        if (entry != null) {
            return entry;
        }
        for (String candidate : entryKeys()) {
            if (isField(getEntryEntity(candidate).getDynamicObjectType().getProperty(key))) {
                return candidate;
            }
            for (IDataEntityProperty sub : getEntryEntity(candidate).getDynamicObjectType().getProperties()) {
                if (sub instanceof SubEntryProp
                        && isField(((SubEntryProp) sub).getDynamicCollectionItemPropertyType().getProperty(key))) {
                    return sub.getName();
                }
            }
        }
        if (isField(data.getDataEntityType().getProperty(key))) {
            return null;
        }
        if (lastEntry != null) {
            return lastEntry;
        }
        Set<String> entries = entryKeys();
        return entries.size() == 1 ? entries.iterator().next() : null;
    }

    private static boolean isField(IDataEntityProperty property) {
        return property != null && !(property instanceof EntryProp);
    }

    /** The head's entries: those its type knows and those the form's calls named. */
    private Set<String> entryKeys() {
        Set<String> keys = new LinkedHashSet<>(knownEntries);
        for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp && !(property instanceof SubEntryProp)) {
                keys.add(property.getName());
            }
        }
        return keys;
    }

    /** The head entry whose rows hold the sub-entry {@code entryKey}, or null. */
    private String parentEntryOf(String entryKey) {
        String parent = subEntries().get(entryKey);
        if (parent != null) {
            return parent;
        }
        IDataEntityProperty own = data.getDataEntityType().getProperty(entryKey);
        if (own instanceof EntryProp && !(own instanceof SubEntryProp) || knownEntries.contains(entryKey)) {
            return null;
        }
        for (String candidate : entryKeys()) {
            if (getEntryEntity(candidate).getDynamicObjectType().getProperty(entryKey) instanceof SubEntryProp) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String parent = parentEntryOf(entryKey);
        if (parent != null) {
            int parentRow = getEntryCurrentRowIndex(parent);
            DynamicObjectCollection parentRows = getEntryEntity(parent);
            if (parentRow < 0 || parentRow >= parentRows.size()) {
                return new DynamicObjectCollection();
            }
            return parentRows.get(parentRow).getDynamicObjectCollection(entryKey);
        }
        knownEntries.add(entryKey);
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return getEntryEntity(entryKey).get(rowIndex);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        if (row != null) {
            return row;
        }
        return getEntryEntity(entryKey).isEmpty() ? -1 : 0;
    }

    /** Stand-in only: the user puts the focus on a row of the entry (what selecting a grid row does). */
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public int getEntryRowCount(String entryKey) { return getEntryEntity(entryKey).size(); }

    /** Adds one row (numbered from 1 in seq), makes it the current row and raises afterAddRow (as a user adding a row). */
    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew().set("seq", rows.size());
        int row = rows.size() - 1;
        lastEntry = entryKey;
        currentRows.put(entryKey, row);
        if (initDepth == 0) {
            markChanged();
            view.fireAfterAddRow(new AfterAddRowEventArgs(this));
        }
        return row;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows.addNew().set("seq", rows.size());
            indexes[i] = rows.size() - 1;
        }
        lastEntry = entryKey;
        if (rowCount > 0) {
            markChanged();
        }
        return indexes;
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = 0; i < setter.getCount(); i++) {
            DynamicObject row = rows.addNew();
            row.set("seq", rows.size());
            for (String field : setter.getFields()) {
                row.set(field, setter.getValue(field, i));
                if (!"id".equals(field)) {
                    fieldEntries.put(field, entryKey);
                }
            }
        }
        lastEntry = entryKey;
        if (setter.getCount() > 0) {
            markChanged();
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
        markChanged();
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        currentRows.remove(entryKey);
        markChanged();
    }

    /** Outside beginInit/endInit, a change marks the data changed. */
    private void markChanged() {
        if (initDepth == 0) {
            dataChanged = true;
        }
    }

    @Override
    public void moveEntryRowDown(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rowIndex >= 0 && rowIndex + 1 < rows.size()) {
            List<DynamicObject> pair = new ArrayList<>(rows.subList(rowIndex, rowIndex + 2));
            rows.set(rowIndex, pair.get(1));
            rows.set(rowIndex + 1, pair.get(0));
            if (Integer.valueOf(rowIndex).equals(currentRows.get(entryKey))) {
                currentRows.put(entryKey, rowIndex + 1);
            }
        }
    }

    @Override public void setDataChanged(boolean changed) { this.dataChanged = changed; }

    /** Stand-in only: whether the data changed since it was loaded, created or marked unchanged. */
    public boolean isDataChanged() { return dataChanged; }

    /** The client cache and the model are one here: nothing to do. */
    @Override public void updateCache() { }

    @Override public void beginInit() { initDepth++; }
    @Override public void endInit() {
        if (initDepth > 0) {
            initDepth--;
        }
    }
}
