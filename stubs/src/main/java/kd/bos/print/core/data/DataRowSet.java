// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.print.core.data.field.TextField;

public class DataRowSet {
    private final Map<String, TextField> fields = new LinkedHashMap<>();

    public DataRowSet() { }

    public void put(String key, TextField field) { fields.put(key, field); }

    public Map<String, TextField> getFields() { return fields; }
}
