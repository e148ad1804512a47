// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

/** What a search box raises when a user presses enter (nothing here types into one). */
public class SearchEnterEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private String text;

    public SearchEnterEvent(Object source, String text) {
        super(source);
        this.text = text;
    }
    public String getText() { return text; }
}
