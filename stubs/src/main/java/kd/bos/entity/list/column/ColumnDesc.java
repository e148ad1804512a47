// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.list.column;

/** A list column by field key; the source of packageData for that column. */
public class ColumnDesc {
    private final String fieldKey;

    public ColumnDesc(String fieldKey) { this.fieldKey = fieldKey; }
    public String getFieldKey() { return fieldKey; }
}
