// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.utils;

/** Empty: null, an empty text, array, collection or map. */
public class ObjectUtils {
    public static boolean isEmpty(Object obj) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(obj);
    }
}
