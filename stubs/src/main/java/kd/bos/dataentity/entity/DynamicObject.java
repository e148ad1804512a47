// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.servicehelper.InMemoryStore;

/**
 * A data object: a map of property values typed by an entity name, without a schema.
 * <ul>
 * <li>A reference holds a {@code DynamicObject} or its id; {@code getLong(ref)} gives the id, and a
 * reference declared in the metadata registry ({@code <entity>.ref.<field>=<entity>}) and set by id
 * is loaded from the store when read as an object.</li>
 * <li>{@code x_id} reads (and writes) the id of the reference {@code x}; dotted names walk references.</li>
 * <li>Entries are {@link DynamicObjectCollection}s created empty on first read.</li>
 * <li>Names are matched without regard to case.</li>
 * </ul>
 */
public class DynamicObject extends DataEntityBase {
    private static final long serialVersionUID = 1L;
    private static final String ID_SUFFIX = "_id";

    private DynamicObjectType type;
    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType() : type;
    }

    // ---------------------------------------------------------------- reading

    public Object get(String name) {
        if (name == null) {
            return null;
        }
        String key = findKey(name);
        if (key != null) {
            return refValue(key, values.get(key));
        }
        for (int dot = name.lastIndexOf('.'); dot > 0; dot = name.lastIndexOf('.', dot - 1)) {
            String prefix = findKey(name.substring(0, dot));
            if (prefix != null) {
                return walk(prefix, refValue(prefix, values.get(prefix)), name.substring(dot + 1));
            }
        }
        String base = idBase(name);
        if (base != null) {
            Object ref = get(base);
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        // A name that matches no stored key, no dotted path and no x_id reference gives null here;
        // the platform's DynamicObject instead throws for a property its entity type does not
        // declare.
        return null;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            // a text field the registry names ({@code <entity>.textfields}) reads back blank, as the host's
            return type.getName() != null && MetadataRegistry.getList(type.getName() + ".textfields").contains(name) ? "" : null;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value.toString();
    }

    public long getLong(String name) {
        return toNumber(get(name)).longValue();
    }

    public int getInt(String name) {
        return toNumber(get(name)).intValue();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value == null) {
            return false;
        }
        String text = value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof DynamicObject || value instanceof Boolean) {
            return BigDecimal.valueOf(toNumber(value).longValue());
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    public Date getDate(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return (Date) value;
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if (value == null || value instanceof Collection) {
            return null;
        }
        DynamicObject owner = this;
        String field = name;
        int dot = name.lastIndexOf('.');
        if (findKey(name) == null && dot > 0) {
            owner = getDynamicObject(name.substring(0, dot));
            field = name.substring(dot + 1);
            if (owner == null) {
                return null;
            }
        }
        String key = owner.findKey(field);
        return owner.resolveRef(key == null ? field : key, value, true);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        int dot = name.lastIndexOf('.');
        if (findKey(name) == null && dot > 0) {
            DynamicObject owner = getDynamicObject(name.substring(0, dot));
            return owner == null ? null : owner.getDynamicObjectCollection(name.substring(dot + 1));
        }
        if (value != null) {
            return null;
        }
        String key = findKey(name);
        if (key == null) {
            key = name;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type.getEntryType(key), this);
        values.put(key, rows);
        register(key, rows);
        return rows;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    public Object getPkValue() {
        String key = findKey("id");
        Object pk = key == null ? null : values.get(key);
        return pk == null ? Long.valueOf(0L) : pk;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return findKey(name) != null || type.getProperty(name) != null;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    // ---------------------------------------------------------------- writing

    public void set(String name, Object value) {
        String key = findKey(name);
        int dot = name.lastIndexOf('.');
        if (key == null && dot > 0) {
            DynamicObject owner = getDynamicObject(name.substring(0, dot));
            if (owner != null) {
                owner.set(name.substring(dot + 1), value);
            }
            return;
        }
        String base = key == null ? idBase(name) : null;
        if (base != null) {
            key = findKey(base);
            put(key == null ? base : key, value);
            return;
        }
        // Any name is stored and then registered as a property of the type (see register), whereas
        // the platform's type is fixed by metadata and setting an undeclared property throws.
        put(key == null ? name : key, value);
    }

    void put(String key, Object value) {
        if (value instanceof Number && ((Number) value).longValue() == 0L && refEntity(key) != null) {
            value = null; // a declared reference set to id 0 is empty
        }
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).adopt(type.getEntryType(key));
        }
        values.put(key, value);
        register(key, value);
    }

    /** Makes {@code key} a property of the type; a reference also gets its {@code key_id} property. */
    void register(String key, Object value) {
        type.registerProperty(key, value);
        if (value instanceof DynamicObject || value != null && !(value instanceof Collection) && refEntity(key) != null) {
            type.registerProperty(key + ID_SUFFIX, null);
        }
    }

    /** Binds a row added to an entry to that entry's type. */
    void adoptAsRow(DynamicObjectType entryType) {
        if (type.getName() == null && type != entryType) {
            type = entryType;
            for (Map.Entry<String, Object> e : values.entrySet()) {
                register(e.getKey(), e.getValue());
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The stored key for {@code name}: itself, or a key equal to it without regard to case. */
    String findKey(String name) {
        if (values.containsKey(name)) {
            return name;
        }
        for (String key : values.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }

    /** For {@code x_id}: {@code x}; null for any other name. */
    private static String idBase(String name) {
        return name.length() > ID_SUFFIX.length() && name.toLowerCase().endsWith(ID_SUFFIX)
            ? name.substring(0, name.length() - ID_SUFFIX.length()) : null;
    }

    private Object walk(String key, Object head, String rest) {
        if (head == null) {
            return null;
        }
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            return rows.isEmpty() ? null : rows.get(0).get(rest);
        }
        if ("id".equalsIgnoreCase(rest)) {
            return head;
        }
        DynamicObject ref = resolveRef(key, head, false);
        return ref == null ? null : ref.get(rest);
    }

    /** A reference declared in the registry and holding an id reads as the loaded object. */
    private Object refValue(String key, Object value) {
        if (value == null || value instanceof DynamicObject || value instanceof Collection
                || !(value instanceof Number || value instanceof String) || refEntity(key) == null) {
            return value;
        }
        DynamicObject ref = resolveRef(key, value, false);
        return ref == null ? value : ref;
    }

    /**
     * The object a reference holding {@code id} points at: loaded from the store when the registry
     * names its entity (then kept in the reference), else, when {@code stub}, an object with that id.
     */
    DynamicObject resolveRef(String key, Object id, boolean stub) {
        if (DynamicObjects.isEmptyId(id)) {
            return null;
        }
        String entity = refEntity(key);
        if (entity != null) {
            DynamicObject loaded = InMemoryStore.load(entity, id);
            if (loaded != null) {
                values.put(key, loaded);
                return loaded;
            }
        }
        if (!stub) {
            return null;
        }
        DynamicObject ref = new DynamicObject(entity == null ? new DynamicObjectType() : DynamicObjectType.of(entity));
        ref.put("id", id);
        return ref;
    }

    private String refEntity(String key) {
        for (DynamicObjectType t = type; t != null; t = t.getParent()) {
            if (t.getName() != null) {
                String entity = MetadataRegistry.get(t.getName() + ".ref." + key);
                if (entity != null && !entity.trim().isEmpty()) {
                    return entity.trim();
                }
            }
        }
        return null;
    }

    private static Number toNumber(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof DynamicObject) {
            return toNumber(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return 0L;
        }
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return Boolean.parseBoolean(text) ? 1L : 0L;
        }
        return new BigDecimal(text);
    }

    @Override
    public String toString() {
        return "DynamicObject{" + type + ", id=" + getPkValue() + "}";
    }
}
