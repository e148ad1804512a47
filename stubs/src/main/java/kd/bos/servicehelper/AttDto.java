// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper;

public class AttDto {
    private String path;
    private String fileName;
    private String attKey;
    private Long size;

    public AttDto() { }
    public void setPath(String path) { this.path = path; }
    public String getPath() { return path; }
    public void setFileName(String name) { this.fileName = name; }
    public String getFileName() { return fileName; }
    public void setAttKey(String key) { this.attKey = key; }
    public String getAttKey() { return attKey; }
    public void setSize(Long size) { this.size = size; }
    public Long getSize() { return size; }
}
