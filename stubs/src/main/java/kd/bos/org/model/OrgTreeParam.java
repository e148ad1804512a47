// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.org.model;

public class OrgTreeParam {
    private long id;

    public OrgTreeParam() { }
    public void setId(long id) { this.id = id; }
    public long getId() { return id; }
}
