// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent e);
}
