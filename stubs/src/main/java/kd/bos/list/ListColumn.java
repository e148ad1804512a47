// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.list;

/** A list column by field key. */
public class ListColumn implements IListColumn {
    private final String listFieldKey;

    public ListColumn(String listFieldKey) { this.listFieldKey = listFieldKey; }
    @Override public void setFixed(boolean fixed) { }
    @Override public String getListFieldKey() { return listFieldKey; }
}
