// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

public class Image extends Control {
    private String url;

    public void setUrl(String url) { this.url = url; }
    public String getUrl() { return url; }
}
