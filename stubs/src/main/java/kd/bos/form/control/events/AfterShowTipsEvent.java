// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

public class AfterShowTipsEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public AfterShowTipsEvent(Object source) { super(source); }
}
