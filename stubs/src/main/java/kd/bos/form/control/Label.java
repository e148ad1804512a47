// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
}
