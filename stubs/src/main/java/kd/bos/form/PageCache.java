// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One page's string cache: holds only what the form's code put into it. */
public class PageCache implements IPageCache {
    private final Map<String, String> values = new LinkedHashMap<>();

    @Override public void put(String key, String value) { values.put(key, value); }
    @Override public void put(Map<String, String> map) {
        if (map != null) {
            values.putAll(map);
        }
    }
    @Override public String get(String key) { return values.get(key); }
    @Override public void remove(String key) { values.remove(key); }
    @Override public void batchRemove(List<String> keys) {
        if (keys != null) {
            for (String key : keys) {
                values.remove(key);
            }
        }
    }
    @Override public Map<String, String> getAll() { return new LinkedHashMap<>(values); }
}
