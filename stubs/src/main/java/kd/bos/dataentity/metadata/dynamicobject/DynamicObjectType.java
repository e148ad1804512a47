// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;

/**
 * The type of a data object: an entity name (or, for entry rows, the entry key) without a schema.
 * A type learns its properties from the values set on its objects; an entity's type is one object
 * per entity name ({@link #of(String)}), and an entry's type is one object per entry key under its
 * parent type ({@link #getEntryType(String)}).
 */
public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;
    private static final Map<String, DynamicObjectType> ENTITIES = new ConcurrentHashMap<>();

    private final String name;
    private final DynamicObjectType parent;
    private final boolean registered;
    private transient Map<String, IDataEntityProperty> properties;
    private transient Map<String, DynamicObjectType> entryTypes;

    /** A type of its own, belonging to no entity. */
    public DynamicObjectType() {
        this(null, null, false);
    }

    /** A type of its own with a name, not shared with the entity of that name. */
    public DynamicObjectType(String name) {
        this(name, null, false);
    }

    private DynamicObjectType(String name, DynamicObjectType parent, boolean registered) {
        this.name = name;
        this.parent = parent;
        this.registered = registered;
    }

    /** The type of an entity, one per entity name. */
    public static DynamicObjectType of(String entityName) {
        return ENTITIES.computeIfAbsent(entityName, n -> new DynamicObjectType(n, null, true));
    }

    public String getName() {
        return name;
    }

    /** The type of the bill (or entry row) whose entry this type describes; null for a bill. */
    public DynamicObjectType getParent() {
        return parent;
    }

    /** The type of the rows of the entry {@code entryKey} of this type. */
    public synchronized DynamicObjectType getEntryType(String entryKey) {
        if (entryTypes == null) {
            entryTypes = new LinkedHashMap<>();
        }
        return entryTypes.computeIfAbsent(entryKey.toLowerCase(Locale.ROOT),
                k -> new DynamicObjectType(entryKey, this, registered));
    }

    public synchronized DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(props().values());
    }

    public synchronized IDataEntityProperty getProperty(String name) {
        return name == null ? null : props().get(name.toLowerCase(Locale.ROOT));
    }

    /** Makes {@code name} a property of this type; a collection value makes it an entry. */
    public synchronized IDataEntityProperty registerProperty(String name, Object value) {
        String key = name.toLowerCase(Locale.ROOT);
        IDataEntityProperty existing = props().get(key);
        boolean entry = value instanceof DynamicObjectCollection && !(value instanceof MulBasedataDynamicObjectCollection);
        if (existing != null && !(entry && !(existing instanceof EntryProp))) {
            return existing;
        }
        int ordinal = existing != null ? existing.getOrdinal() : props().size();
        IDataEntityProperty property;
        if (entry) {
            DynamicObjectType itemType = getEntryType(name);
            property = parent == null ? new EntryProp(name, ordinal, itemType) : new SubEntryProp(name, ordinal, itemType);
        } else {
            property = new DynamicProperty(name, ordinal);
        }
        props().put(key, property);
        return property;
    }

    private Map<String, IDataEntityProperty> props() {
        if (properties == null) {
            properties = new LinkedHashMap<>();
        }
        return properties;
    }

    private Object readResolve() throws ObjectStreamException {
        if (!registered) {
            return this;
        }
        return parent == null ? of(name) : parent.getEntryType(name);
    }

    @Override
    public String toString() {
        List<String> path = new ArrayList<>();
        for (DynamicObjectType t = this; t != null; t = t.parent) {
            path.add(0, String.valueOf(t.name));
        }
        return String.join(".", path);
    }
}
