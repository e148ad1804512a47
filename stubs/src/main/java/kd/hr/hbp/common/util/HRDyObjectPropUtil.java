// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/** Null-safe reads of a base data object: its id (0 for none), name and other texts (null for none). */
public class HRDyObjectPropUtil {
    public static Long getId(DynamicObject obj) {
        return obj == null ? 0L : obj.getLong("id");
    }

    public static String getName(DynamicObject obj) {
        return getString(obj, "name");
    }

    public static String getString(DynamicObject obj, String prop) {
        if (obj == null) {
            return null;
        }
        Object value = obj.get(prop);
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : obj.getString(prop);
    }
}
