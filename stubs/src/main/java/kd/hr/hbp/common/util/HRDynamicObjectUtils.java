// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjects;

public class HRDynamicObjectUtils {
    /** Copies every value of {@code source} (entries as copied rows) into {@code target}. */
    public static void copy(DynamicObject source, DynamicObject target) {
        DynamicObjects.copyInto(source, target);
    }

    /** The values of the object by property name, as they are held. */
    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject obj) {
        return DynamicObjects.toMap(obj);
    }
}
