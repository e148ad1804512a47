// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

public class Image extends Control {
    public void setUrl(String url) { }
}
