// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

import kd.bos.form.control.events.ItemClickListener;

/** A toolbar; nothing here clicks its items, so its item click listeners are not kept. */
public class Toolbar extends Control {
    public void addItemClickListener(ItemClickListener listener) { }
}
