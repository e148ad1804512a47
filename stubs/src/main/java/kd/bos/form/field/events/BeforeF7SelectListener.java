// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(kd.bos.form.field.events.BeforeF7SelectEvent e);
}
