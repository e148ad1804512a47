// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.filter;

/** A common filter column of a list. */
public class FilterColumn {
    private final String fieldName;
    private String defaultValue;

    public FilterColumn(String fieldName) { this.fieldName = fieldName; }
    public String getFieldName() { return fieldName; }
    public void setDefaultValue(String value) { this.defaultValue = value; }
    public String getDefaultValue() { return defaultValue; }
}
