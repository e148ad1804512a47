// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

import java.util.List;
import java.util.Map;

public interface IPageCache {
    void put(String key, String value);
    void put(Map<String, String> values);
    String get(String key);
    void remove(String key);
    void batchRemove(List<String> keys);
    Map<String, String> getAll();
}
