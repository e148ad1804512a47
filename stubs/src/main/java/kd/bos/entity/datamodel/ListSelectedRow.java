// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) { this.primaryKeyValue = primaryKeyValue; }
    public Object getPrimaryKeyValue() { return primaryKeyValue; }

    /** Rows with the same primary key are equal (what removing failed rows from a selection relies on). */
    @Override
    public boolean equals(Object other) {
        return other instanceof ListSelectedRow && java.util.Objects.equals(primaryKeyValue, ((ListSelectedRow) other).primaryKeyValue);
    }

    @Override
    public int hashCode() { return java.util.Objects.hashCode(primaryKeyValue); }
}
