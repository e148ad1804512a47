// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;

public interface SetFilterListener {
    void setFilter(kd.bos.form.events.SetFilterEvent e);
}
