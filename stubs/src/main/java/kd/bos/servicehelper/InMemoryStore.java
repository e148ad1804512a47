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
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjects;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.metadata.MetadataRegistry;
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
 * <li>An entity the registry maps onto an entry of another ({@code <entity>.entryof=...}) is queried
 * as the rows of that entry, each with its parent row (see {@link #entryRows}); saving one writes
 * its entry row.</li>
 * <li>As the host writes only changed data, saving a row keeps the stored version of each entry row
 * the caller loaded and left unchanged (another save may have changed it since).</li>
 * </ul>
 * Seed data goes in through the ordinary data helpers (or {@link #save}); {@link #clear()} empties it.
 */
public final class InMemoryStore {
    private static final Map<String, LinkedHashMap<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final long FIRST_ID = 100000L;
    private static final int REFERENCE_DEPTH = 2;
    private static final AtomicLong LAST_ID = new AtomicLong(FIRST_ID);
    /** Entry rows handed out by loads and queries (and saved), with a copy of their values then. */
    private static final Map<DynamicObject, DynamicObject> HANDED_OUT_ENTRY_ROWS = new WeakHashMap<>();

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
        if (MetadataRegistry.get(entityName + ".entryof") != null) {
            return saveEntryRow(entityName, row);
        }
        DynamicObjects.assignIds(row, InMemoryStore::newId);
        Object key = key(row.getPkValue());
        if (key instanceof Long) {
            LAST_ID.accumulateAndGet((Long) key, Math::max);
        }
        DynamicObject stored = DynamicObjects.deepCopy(row, DynamicObjectType.of(entityName));
        DynamicObjects.replaceReferences(stored, InMemoryStore::thin);
        DynamicObject old = table(entityName).get(key);
        if (old != null) {
            keepUnchangedEntryRows(row, stored, old);
        }
        table(entityName).put(key, stored);
        remember(row);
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
        if (stored == null) {
            for (DynamicObject row : entryRows(entityName)) {
                if (key(row.getPkValue()).equals(key(pk))) {
                    return row;
                }
            }
        }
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
                result.add(fresh(stored));
            }
        }
        result.addAll(entryRows(entityName));
        result.removeIf(row -> !QFilter.matchesAll(filters, row));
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

    /**
     * The rows of an entity that the registry maps onto the entry of another entity
     * ({@code <entity>.entryof=<parentEntity>.<entryKey>:<parentField>}): copies of those entry
     * rows, each holding its parent row in the reference {@code parentField}, and under
     * {@code <field>} the value of each {@code <entity>.entryof.fields=<field>:<entryRowField>,...}.
     */
    private static List<DynamicObject> entryRows(String entityName) {
        List<DynamicObject> rows = new ArrayList<>();
        String[] entryOf = entryOf(entityName);
        LinkedHashMap<Object, DynamicObject> parents = entryOf == null ? null : TABLES.get(entryOf[0]);
        if (parents == null) {
            return rows;
        }
        for (DynamicObject stored : parents.values()) {
            DynamicObject parent = fresh(stored);
            for (DynamicObject entryRow : parent.getDynamicObjectCollection(entryOf[1])) {
                DynamicObject row = DynamicObjects.deepCopy(entryRow, DynamicObjectType.of(entityName));
                row.set(entryOf[2], parent);
                for (Map.Entry<String, String> field : entryFields(entityName).entrySet()) {
                    DynamicObjects.putRaw(row, field.getKey(), DynamicObjects.raw(row, field.getValue()));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** The registry's {@code <entity>.entryof=<parentEntity>.<entryKey>:<parentField>} as those three; null when absent. */
    private static String[] entryOf(String entityName) {
        String entryOf = MetadataRegistry.get(entityName + ".entryof");
        int dot = entryOf == null ? -1 : entryOf.indexOf('.');
        int colon = entryOf == null ? -1 : entryOf.indexOf(':');
        if (dot < 0 || colon < dot) {
            return null;
        }
        return new String[] {entryOf.substring(0, dot).trim(), entryOf.substring(dot + 1, colon).trim(),
            entryOf.substring(colon + 1).trim()};
    }

    /** The registry's {@code <entity>.entryof.fields}: field → entry row field, in lower case. */
    private static Map<String, String> entryFields(String entityName) {
        Map<String, String> fields = new LinkedHashMap<>();
        MetadataRegistry.getPairs(entityName + ".entryof.fields")
            .forEach((field, entryField) -> fields.put(field.toLowerCase(Locale.ROOT), entryField.toLowerCase(Locale.ROOT)));
        return fields;
    }

    /**
     * Saves a row of an entity mapped onto an entry ({@link #entryRows}) into the entry row with its
     * id (a new row goes into the entry of the parent its {@code parentField} holds); the parent
     * field is not stored, and mapped fields are stored under their entry row names.
     */
    private static Object saveEntryRow(String entityName, DynamicObject row) {
        String[] entryOf = entryOf(entityName);
        LinkedHashMap<Object, DynamicObject> parents = table(entryOf[0]);
        String entryKey = entryOf[1];
        String parentField = entryOf[2];
        DynamicObjects.assignIds(row, InMemoryStore::newId);
        DynamicObject target = null;
        for (DynamicObject parent : parents.values()) {
            for (DynamicObject entryRow : parent.getDynamicObjectCollection(entryKey)) {
                if (key(entryRow.getPkValue()).equals(key(row.getPkValue()))) {
                    target = entryRow;
                }
            }
        }
        if (target == null) {
            DynamicObject parent = parents.get(key(row.get(parentField)));
            if (parent == null) {
                throw new IllegalArgumentException("No " + MetadataRegistry.get(entityName + ".entryof") + " parent holds the row: " + row);
            }
            target = parent.getDynamicObjectCollection(entryKey).addNew();
        }
        Map<String, String> fields = entryFields(entityName);
        DynamicObject copy = DynamicObjects.deepCopy(row, null);
        DynamicObjects.replaceReferences(copy, InMemoryStore::thin);
        for (String name : DynamicObjects.keys(copy)) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (!lower.equals(parentField.toLowerCase(Locale.ROOT)) && !fields.containsValue(lower)) {
                DynamicObjects.putRaw(target, fields.getOrDefault(lower, name), DynamicObjects.raw(copy, name));
            }
        }
        return row.getPkValue();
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
        return remember(fresh(stored, REFERENCE_DEPTH));
    }

    /** Keeps a copy of the values of each entry row of a row handed out, to tell later whether it was changed. */
    private static DynamicObject remember(DynamicObject row) {
        for (String key : DynamicObjects.keys(row)) {
            Object value = DynamicObjects.raw(row, key);
            if (value instanceof DynamicObjectCollection && !(value instanceof MulBasedataDynamicObjectCollection)) {
                for (DynamicObject entryRow : (DynamicObjectCollection) value) {
                    if (entryRow != null) {
                        HANDED_OUT_ENTRY_ROWS.put(entryRow, DynamicObjects.deepCopy(entryRow, null));
                    }
                }
            }
        }
        return row;
    }

    /**
     * In the copy {@code stored} of {@code row} about to replace {@code old}: each entry row that
     * {@code row} holds as it was handed out becomes the stored entry row with its id again.
     */
    private static void keepUnchangedEntryRows(DynamicObject row, DynamicObject stored, DynamicObject old) {
        for (String key : DynamicObjects.keys(row)) {
            Object rows = DynamicObjects.raw(row, key);
            Object oldRows = DynamicObjects.raw(old, key);
            if (!(rows instanceof DynamicObjectCollection) || !(oldRows instanceof DynamicObjectCollection)
                    || rows instanceof MulBasedataDynamicObjectCollection) {
                continue;
            }
            DynamicObjectCollection storedRows = (DynamicObjectCollection) DynamicObjects.raw(stored, key);
            for (int i = 0; i < ((DynamicObjectCollection) rows).size(); i++) {
                DynamicObject entryRow = ((DynamicObjectCollection) rows).get(i);
                DynamicObject handedOut = entryRow == null ? null : HANDED_OUT_ENTRY_ROWS.get(entryRow);
                if (handedOut == null || !sameValues(handedOut, entryRow)) {
                    continue;
                }
                for (DynamicObject oldRow : (DynamicObjectCollection) oldRows) {
                    if (oldRow != null && Objects.equals(key(oldRow.getPkValue()), key(entryRow.getPkValue()))) {
                        storedRows.set(i, oldRow);
                    }
                }
            }
        }
    }

    /** Whether two rows hold the same values: references by id, entries row by row. */
    private static boolean sameValues(DynamicObject a, DynamicObject b) {
        List<String> keys = DynamicObjects.keys(a);
        if (keys.size() != DynamicObjects.keys(b).size()) {
            return false;
        }
        for (String key : keys) {
            Object x = DynamicObjects.raw(a, key);
            Object y = DynamicObjects.raw(b, key);
            if (x instanceof DynamicObjectCollection || y instanceof DynamicObjectCollection) {
                if (!(x instanceof DynamicObjectCollection) || !(y instanceof DynamicObjectCollection)
                        || ((DynamicObjectCollection) x).size() != ((DynamicObjectCollection) y).size()) {
                    return false;
                }
                for (int i = 0; i < ((DynamicObjectCollection) x).size(); i++) {
                    DynamicObject xRow = ((DynamicObjectCollection) x).get(i);
                    DynamicObject yRow = ((DynamicObjectCollection) y).get(i);
                    if (xRow == null || yRow == null ? xRow != yRow : !sameValues(xRow, yRow)) {
                        return false;
                    }
                }
            } else if (x instanceof DynamicObject || y instanceof DynamicObject
                    ? !Objects.equals(key(x), key(y)) : !Objects.equals(x, y)) {
                return false;
            }
        }
        return true;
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

    /** A reference to a stored row kept as its type and id only (loads read the row it points at); null for any other. */
    private static DynamicObject thin(DynamicObject ref) {
        if (stored(ref) == null) {
            return null;
        }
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
                DynamicObjects.putRaw(out, field.alias, flatValue(valueOf(row, field.path, binding, false)));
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
