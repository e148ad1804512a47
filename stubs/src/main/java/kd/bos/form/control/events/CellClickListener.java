// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control.events;

public interface CellClickListener {
    void cellClick(kd.bos.form.control.events.CellClickEvent e);
    void cellDoubleClick(kd.bos.form.control.events.CellClickEvent e);
}
