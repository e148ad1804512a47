// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rows of values for {@code batchCreateNewEntryRow(entryKey, setter)}, one value per field. */
public class TableValueSetter {
    private final List<String> fields;
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) { this.fields = Arrays.asList(fields); }
    public void addRow(Object... values) { rows.add(values); }
    public List<String> getFields() { return fields; }
    public int getCount() { return rows.size(); }
    public Object getValue(String field, int row) {
        int index = fields.indexOf(field);
        Object[] values = rows.get(row);
        return index < 0 || index >= values.length ? null : values[index];
    }
}
