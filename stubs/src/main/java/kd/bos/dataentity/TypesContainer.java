// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One instance per class name, created with the public no-argument constructor on first request. */
public class TypesContainer {
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getOrRegisterSingletonInstance(String className) {
        Object instance = INSTANCES.get(className);
        if (instance == null) {
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                Class<?> clazz = Class.forName(className, true, loader != null ? loader : TypesContainer.class.getClassLoader());
                Object created = clazz.getDeclaredConstructor().newInstance();
                Object raced = INSTANCES.putIfAbsent(className, created);
                instance = raced != null ? raced : created;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create an instance of " + className, e);
            }
        }
        return (T) instance;
    }
}
