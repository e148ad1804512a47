// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterListener;

/** A search box; nothing here types into it, so its listeners are not kept. */
public class Search extends Control {
    public void addEnterListener(SearchEnterListener listener) { }
}
