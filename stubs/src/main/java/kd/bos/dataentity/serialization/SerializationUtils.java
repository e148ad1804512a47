// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjects;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * JSON through fastjson (data objects as maps of their values; dates as yyyy-MM-dd HH:mm:ss text,
 * read back as dates); Base64 through Java serialization.
 */
public class SerializationUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final java.util.regex.Pattern DATE_TEXT = java.util.regex.Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(plain(obj));
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return (T) dates(JSON.parseObject(json, clazz));
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    public static String serializeToBase64(Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serialize " + obj, e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    @SuppressWarnings("unchecked")
    public static <T> T deSerializeFromBase64(String base64) {
        if (base64 == null) {
            return null;
        }
        byte[] bytes = Base64.getDecoder().decode(base64);
        try (ObjectInputStream in = new ContextObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot deserialize", e);
        }
    }

    /** Data objects become maps of their values, multi-language texts their text, at any depth. */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return plain(DynamicObjects.toMap((DynamicObject) value));
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof java.util.Date) {
            return new java.text.SimpleDateFormat(DATE_FORMAT).format((java.util.Date) value);
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(e.getKey(), plain(e.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(plain(element));
            }
            return list;
        }
        if (value != null && value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(plain(Array.get(value, i)));
            }
            return list;
        }
        return value;
    }

    /** Texts written from dates read back as dates, at any depth of maps and lists. */
    @SuppressWarnings("unchecked")
    private static Object dates(Object value) {
        if (value instanceof String && DATE_TEXT.matcher((String) value).matches()) {
            try {
                return new java.text.SimpleDateFormat(DATE_FORMAT).parse((String) value);
            } catch (java.text.ParseException e) {
                return value;
            }
        }
        if (value instanceof Map) {
            ((Map<Object, Object>) value).replaceAll((key, element) -> dates(element));
        } else if (value instanceof List) {
            ((List<Object>) value).replaceAll(SerializationUtils::dates);
        }
        return value;
    }

    private static final class ContextObjectInputStream extends ObjectInputStream {
        ContextObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null) {
                try {
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    // fall back to the default lookup
                }
            }
            return super.resolveClass(desc);
        }
    }
}
