// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;

import java.util.EventObject;

/** Raised before an operation invoked from a view; the source is the operate. May cancel. */
public class BeforeDoOperationEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) { super(source); }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
    public boolean isCancel() { return cancel; }
}
