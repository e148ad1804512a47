// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

import java.util.Map;

public interface IClientViewProxy {
    void setEntryProperty(String entryKey, String property, Map<String, Object> value);
}
