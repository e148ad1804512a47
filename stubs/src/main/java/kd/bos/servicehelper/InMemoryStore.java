// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjects;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in only: the one in-memory database behind every data helper. Entity name → rows by id.
 * <ul>
 * <li>{@link #save} stores a deep copy with the row's entries; a row or entry row without an id
 * (null or 0) gets a new unique id, set on the caller's object too.</li>
 * <li>Loads and queries return deep copies, so nothing changes in the store until the code saves it.
 * A reference to a stored row is kept as its id and read fresh from its entity on each load (and the
 * references of that row too, two levels deep).</li>
 * <li>{@link #queryFlat} gives flat rows keyed by the select string's names (a base data field gives
 * its id), one per entry row when entry fields are selected.</li>
 * </ul>
 * Seed data goes in through the ordinary data helpers (or {@link #save}); {@link #clear()} empties it.
 */
public final class InMemoryStore {
    private static final Map<String, LinkedHashMap<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final long FIRST_ID = 100000L;
    private static final int REFERENCE_DEPTH = 2;
    private static final AtomicLong LAST_ID = new AtomicLong(FIRST_ID);

    private InMemoryStore() {
    }

    /** Empties every entity (ids go on counting from where they were, so none is reused). */
    public static synchronized void clear() {
        TABLES.clear();
    }

    /** A new unique id. */
    public static long newId() {
        return LAST_ID.incrementAndGet();
    }

    /** Inserts or replaces the row (with its entries); returns its id. */
    public static synchronized Object save(String entityName, DynamicObject row) {
        if (entityName == null) {
            throw new IllegalArgumentException("A row is saved under an entity name: " + row);
        }
        DynamicObjects.assignIds(row, InMemoryStore::newId);
        Object key = key(row.getPkValue());
        if (key instanceof Long) {
            LAST_ID.accumulateAndGet((Long) key, Math::max);
        }
        DynamicObject stored = DynamicObjects.deepCopy(row, DynamicObjectType.of(entityName));
        DynamicObjects.replaceReferences(stored, ref -> stored(ref) == null ? null : thin(ref));
        table(entityName).put(key, stored);
        return row.getPkValue();
    }

    /** Saves each row; returns the same rows, now with ids. */
    public static synchronized DynamicObject[] save(String entityName, DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            save(entityName, row);
        }
        return rows;
    }

    /** A copy of the row with this id, or null. */
    public static synchronized DynamicObject load(String entityName, Object pk) {
        LinkedHashMap<Object, DynamicObject> table = TABLES.get(entityName);
        DynamicObject stored = table == null ? null : table.get(key(pk));
        return stored == null ? null : fresh(stored);
    }

    /** Whether a row with this id exists. */
    public static synchronized boolean exists(String entityName, Object pk) {
        LinkedHashMap<Object, DynamicObject> table = TABLES.get(entityName);
        return table != null && table.containsKey(key(pk));
    }

    /** Copies of the rows matching every filter (null: all), sorted by {@code orderBy} (null: as saved). */
    public static synchronized List<DynamicObject> query(String entityName, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        LinkedHashMap<Object, DynamicObject> table = TABLES.get(entityName);
        if (table != null) {
            for (DynamicObject stored : table.values()) {
                DynamicObject row = fresh(stored);
                if (QFilter.matchesAll(filters, row)) {
                    result.add(row);
                }
            }
        }
        sort(result, orderBy);
        return result;
    }

    /** Flat rows of the matching rows: see the class comment. */
    public static synchronized List<DynamicObject> queryFlat(String entityName, String selectFields, QFilter[] filters,
                                                             String orderBy) {
        List<DynamicObject> flat = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (DynamicObject row : query(entityName, filters, orderBy)) {
            flat.addAll(project(row, selectFields, rowType));
        }
        return flat;
    }

    /** Number of rows matching every filter. */
    public static synchronized int count(String entityName, QFilter[] filters) {
        return query(entityName, filters, null).size();
    }

    /** Deletes the row with this id; returns whether there was one. */
    public static synchronized boolean delete(String entityName, Object pk) {
        LinkedHashMap<Object, DynamicObject> table = TABLES.get(entityName);
        return table != null && table.remove(key(pk)) != null;
    }

    /** Deletes the rows matching every filter; returns how many. */
    public static synchronized int delete(String entityName, QFilter[] filters) {
        LinkedHashMap<Object, DynamicObject> table = TABLES.get(entityName);
        int deleted = 0;
        if (table != null) {
            for (Iterator<DynamicObject> it = table.values().iterator(); it.hasNext(); ) {
                if (QFilter.matchesAll(filters, fresh(it.next()))) {
                    it.remove();
                    deleted++;
                }
            }
        }
        return deleted;
    }

    // ---------------------------------------------------------------- internals

    private static LinkedHashMap<Object, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }

    /** The store key of an id: a Long where the id is a number or numeric text. */
    private static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk != null) {
            String text = pk.toString().trim();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                return text;
            }
        }
        return null;
    }

    /** A copy of a stored row whose references to stored rows are read fresh, two levels deep. */
    private static DynamicObject fresh(DynamicObject stored) {
        return fresh(stored, REFERENCE_DEPTH);
    }

    private static DynamicObject fresh(DynamicObject stored, int depth) {
        DynamicObject copy = DynamicObjects.deepCopy(stored, null);
        if (depth > 0) {
            DynamicObjects.replaceReferences(copy, ref -> {
                DynamicObject current = stored(ref);
                return current == null || current == stored ? null : fresh(current, depth - 1);
            });
        }
        return copy;
    }

    /** The stored row a reference points at, or null. */
    private static DynamicObject stored(DynamicObject ref) {
        String entity = ref.getDataEntityType().getName();
        LinkedHashMap<Object, DynamicObject> table = entity == null ? null : TABLES.get(entity);
        return table == null ? null : table.get(key(ref.getPkValue()));
    }

    /** A reference kept as its type and id only: loads read the row it points at. */
    private static DynamicObject thin(DynamicObject ref) {
        DynamicObject thin = new DynamicObject(ref.getDataEntityType());
        thin.set("id", ref.getPkValue());
        return thin;
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String path = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> one = (a, b) -> compareForOrder(QFilter.pathValues(a, path).get(0),
                    QFilter.pathValues(b, path).get(0));
            if (desc) {
                one = one.reversed();
            }
            order = order == null ? one : order.thenComparing(one);
        }
        if (order != null) {
            rows.sort(order);
        }
    }

    private static int compareForOrder(Object a, Object b) {
        boolean aNull = a == null;
        boolean bNull = b == null;
        if (aNull || bNull) {
            return aNull == bNull ? 0 : aNull ? -1 : 1;
        }
        Integer c = QFilter.compare(a, b);
        return c != null ? c : String.valueOf(a).compareTo(String.valueOf(b));
    }

    // ---------------------------------------------------------------- flat rows

    private static final class Field {
        final String path;
        final String alias;

        Field(String path, String alias) {
            this.path = path;
            this.alias = alias;
        }
    }

    private static List<Field> fields(DynamicObject row, String selectFields) {
        List<Field> fields = new ArrayList<>();
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            for (String key : DynamicObjects.keys(row)) {
                if (!(DynamicObjects.raw(row, key) instanceof DynamicObjectCollection)) {
                    fields.add(new Field(key, key));
                }
            }
            return fields;
        }
        for (String part : selectFields.split(",")) {
            String field = part.trim();
            if (field.isEmpty()) {
                continue;
            }
            String[] words = field.split("(?i)\\s+as\\s+");
            fields.add(new Field(words[0].trim(), words.length > 1 ? words[1].trim() : field));
        }
        return fields;
    }

    /** The flat rows of one row: one per combination of the rows of the entries the fields go through. */
    private static List<DynamicObject> project(DynamicObject row, String selectFields, DynamicObjectType rowType) {
        List<Field> fields = fields(row, selectFields);
        List<String> entryPaths = new ArrayList<>();
        for (Field field : fields) {
            findEntryPaths(row, field.path, entryPaths);
        }
        entryPaths.sort(Comparator.comparingInt(p -> p.split("\\.").length));
        List<Map<String, DynamicObject>> bindings = new ArrayList<>();
        bind(row, entryPaths, 0, new LinkedHashMap<>(), bindings);
        List<DynamicObject> flat = new ArrayList<>();
        for (Map<String, DynamicObject> binding : bindings) {
            DynamicObject out = new DynamicObject(rowType);
            for (Field field : fields) {
                DynamicObjects.putRaw(out, field.alias, flatValue(valueOf(row, field.path, binding)));
            }
            flat.add(out);
        }
        return flat;
    }

    /** Adds the paths (prefixes of {@code path}) at which {@code path} goes through an entry. */
    private static void findEntryPaths(DynamicObject row, String path, List<String> entryPaths) {
        if (row.containsProperty(path) && !(row.get(path) instanceof DynamicObjectCollection)) {
            return;
        }
        String[] segments = path.split("\\.");
        Object current = row;
        StringBuilder prefix = new StringBuilder();
        for (String segment : segments) {
            if (!(current instanceof DynamicObject)) {
                return;
            }
            Object value = ((DynamicObject) current).get(segment);
            prefix.append(prefix.length() == 0 ? "" : ".").append(segment);
            if (value instanceof DynamicObjectCollection) {
                String entryPath = prefix.toString().toLowerCase(Locale.ROOT);
                if (!entryPaths.contains(entryPath)) {
                    entryPaths.add(entryPath);
                }
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                current = rows.isEmpty() ? null : rows.get(0);
            } else {
                current = value;
            }
        }
    }

    private static void bind(DynamicObject row, List<String> entryPaths, int index, Map<String, DynamicObject> binding,
                             List<Map<String, DynamicObject>> out) {
        if (index == entryPaths.size()) {
            out.add(new LinkedHashMap<>(binding));
            return;
        }
        String entryPath = entryPaths.get(index);
        Object rows = valueOf(row, entryPath, binding, true);
        if (!(rows instanceof DynamicObjectCollection) || ((DynamicObjectCollection) rows).isEmpty()) {
            binding.put(entryPath, null);
            bind(row, entryPaths, index + 1, binding, out);
        } else {
            for (DynamicObject entryRow : (DynamicObjectCollection) rows) {
                binding.put(entryPath, entryRow);
                bind(row, entryPaths, index + 1, binding, out);
            }
        }
        binding.remove(entryPath);
    }

    private static Object valueOf(DynamicObject row, String path, Map<String, DynamicObject> binding) {
        return valueOf(row, path, binding, false);
    }

    /** The value of {@code path}, read from the bound row of the longest entry path it goes through. */
    private static Object valueOf(DynamicObject row, String path, Map<String, DynamicObject> binding, boolean collection) {
        String lower = path.toLowerCase(Locale.ROOT);
        String best = null;
        for (String entryPath : binding.keySet()) {
            boolean under = lower.startsWith(entryPath + ".") || !collection && lower.equals(entryPath);
            if (under && (best == null || entryPath.length() > best.length())) {
                best = entryPath;
            }
        }
        if (best == null) {
            return row.get(path);
        }
        DynamicObject bound = binding.get(best);
        if (bound == null) {
            return null;
        }
        if (lower.equals(best)) {
            DynamicObjectCollection rows = (DynamicObjectCollection) valueOf(row, path, binding, true);
            return rows instanceof MulBasedataDynamicObjectCollection ? bound.get("fbasedataid") : bound.getPkValue();
        }
        return bound.get(path.substring(best.length() + 1));
    }

    private static Object flatValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObjectCollection) {
            return null;
        }
        return value;
    }
}
