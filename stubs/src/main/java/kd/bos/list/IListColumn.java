// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.list;

public interface IListColumn {
    void setFixed(boolean fixed);
    String getListFieldKey();
}
