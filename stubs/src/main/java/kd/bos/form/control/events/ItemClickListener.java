// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ItemClickListener {
    default void itemClick(EventObject e) { }
}
