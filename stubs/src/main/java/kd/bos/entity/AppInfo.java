// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity;

public class AppInfo {
    private final String id;

    public AppInfo(String id) { this.id = id; }
    public String getId() { return id; }
}
