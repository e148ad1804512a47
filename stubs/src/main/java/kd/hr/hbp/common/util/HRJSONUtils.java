// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class HRJSONUtils {
    /** A JSON text, a map or a bean as a map. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> convertJSONObjectToMap(Object json) {
        if (json == null) {
            return new LinkedHashMap<>();
        }
        if (json instanceof Map) {
            return new LinkedHashMap<>((Map<String, Object>) json);
        }
        String text = json instanceof String ? (String) json : JSON.toJSONString(json);
        return new LinkedHashMap<>(JSON.parseObject(text));
    }

    /** A number or numeric text as a Long; null for null or an empty text. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Long.valueOf(text);
    }
}
