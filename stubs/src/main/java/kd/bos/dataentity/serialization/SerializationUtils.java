// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.serialization;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class SerializationUtils {
    public static String toJsonString(Object obj) { return null; }
    public static <T> T fromJsonString(String json, Class<T> clazz) { return null; }
    public static <T> List<T> fromJsonStringToList(String json, Class<T> clazz) { return null; }
    public static String serializeToBase64(Object obj) { return null; }
    public static <T> T deSerializeFromBase64(String base64) { return null; }
}
