// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;

import java.util.EventObject;

/** The source is the form's show parameter. */
public class LoadCustomControlMetasArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    public LoadCustomControlMetasArgs(Object source) { super(source); }
}
