// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.LongSupplier;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in only: copying and walking data objects for the store and the utilities. */
public final class DynamicObjects {
    private DynamicObjects() {
    }

    /** The property names set on {@code obj}, in the order they were first set. */
    public static List<String> keys(DynamicObject obj) {
        return new ArrayList<>(obj.values.keySet());
    }

    /** The value stored under {@code key}, as stored (a reference set by id stays an id). */
    public static Object raw(DynamicObject obj, String key) {
        String found = obj.findKey(key);
        return found == null ? null : obj.values.get(found);
    }

    /** Puts the value under {@code key} as it is (a dotted or {@code _id} name stays one key). */
    public static void putRaw(DynamicObject obj, String key, Object value) {
        String found = obj.findKey(key);
        obj.values.put(found == null ? key : found, value);
        obj.getDataEntityType().registerProperty(found == null ? key : found, value);
    }

    /**
     * A deep copy: entries and their rows are copied, with the entry types of the copy's type;
     * references are copied too. {@code asType} null keeps the source's type.
     */
    public static DynamicObject deepCopy(DynamicObject source, DynamicObjectType asType) {
        return copy(source, asType, new IdentityHashMap<>());
    }

    /** Copies every value of {@code source} into {@code target} (entries become rows of the target's entries). */
    public static void copyInto(DynamicObject source, DynamicObject target) {
        Map<Object, Object> seen = new IdentityHashMap<>();
        for (Map.Entry<String, Object> e : source.values.entrySet()) {
            target.put(e.getKey(), copyValue(e.getValue(), target, e.getKey(), seen));
        }
    }

    /** Gives {@code obj} and its entry rows (at every depth) a new id where they have none. */
    public static void assignIds(DynamicObject obj, LongSupplier ids) {
        if (isEmptyId(raw(obj, "id"))) {
            putId(obj, ids.getAsLong());
        }
        for (DynamicObject row : entryRows(obj)) {
            assignIds(row, ids);
        }
    }

    /** Sets the id of {@code obj} and of its entry rows (at every depth) to 0. */
    public static void clearIds(DynamicObject obj) {
        putId(obj, 0L);
        for (DynamicObject row : entryRows(obj)) {
            clearIds(row);
        }
    }

    /**
     * Replaces each reference of {@code obj} and of its entry rows by {@code fresh.apply(reference)}
     * where that gives an object (one level: the replacements are left as they come).
     */
    public static void replaceReferences(DynamicObject obj, Function<DynamicObject, DynamicObject> fresh) {
        for (Map.Entry<String, Object> e : obj.values.entrySet()) {
            if (e.getValue() instanceof DynamicObject) {
                DynamicObject replacement = fresh.apply((DynamicObject) e.getValue());
                if (replacement != null) {
                    e.setValue(replacement);
                }
            }
        }
        for (DynamicObject row : entryRows(obj)) {
            replaceReferences(row, fresh);
        }
    }

    /** Whether an id is unset: null, 0 or a blank or "0" text. */
    public static boolean isEmptyId(Object id) {
        if (id == null) {
            return true;
        }
        if (id instanceof Number) {
            return ((Number) id).longValue() == 0L;
        }
        String text = id.toString().trim();
        return text.isEmpty() || "0".equals(text);
    }

    /** A plain map of the values of {@code obj} (values as stored). */
    public static Map<String, Object> toMap(DynamicObject obj) {
        return new LinkedHashMap<>(obj.values);
    }

    /** The rows (null ones left out) of every entry and multi-select field of {@code obj}, one level deep. */
    private static List<DynamicObject> entryRows(DynamicObject obj) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object value : obj.values.values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (row != null) {
                        rows.add(row);
                    }
                }
            }
        }
        return rows;
    }

    private static void putId(DynamicObject obj, long id) {
        String key = obj.findKey("id");
        obj.put(key == null ? "id" : key, id);
    }

    private static DynamicObject copy(DynamicObject source, DynamicObjectType asType, Map<Object, Object> seen) {
        Object done = seen.get(source);
        if (done != null) {
            return (DynamicObject) done;
        }
        DynamicObject target = new DynamicObject(asType == null ? source.getDataEntityType() : asType);
        seen.put(source, target);
        for (Map.Entry<String, Object> e : source.values.entrySet()) {
            Object value = copyValue(e.getValue(), target, e.getKey(), seen);
            target.values.put(e.getKey(), value);
            if (asType != null && asType != source.getDataEntityType()) {
                target.register(e.getKey(), value);
            }
        }
        DataEntityState from = source.getDataEntityState();
        DataEntityState to = target.getDataEntityState();
        to.setBizChanged(from.isBizChanged());
        to.setDirty(from.isDirty());
        to.setPushChanged(from.isPushChanged());
        return target;
    }

    private static Object copyValue(Object value, DynamicObject owner, String key, Map<Object, Object> seen) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectType rowType = owner.getDataEntityType().getEntryType(key);
            DynamicObjectCollection copy = rows instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection(rowType, owner)
                    : new DynamicObjectCollection(rowType, owner);
            for (DynamicObject row : rows) {
                copy.add(row == null ? null : copy(row, rowType, seen));
            }
            return copy;
        }
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value, null, seen);
        }
        if (value instanceof Date) {
            return ((Date) value).clone();
        }
        if (value instanceof LocaleString) {
            LocaleString from = (LocaleString) value;
            LocaleString to = value instanceof OrmLocaleValue ? new OrmLocaleValue() : new LocaleString();
            from.copyItemsTo(to);
            return to;
        }
        return value;
    }
}
