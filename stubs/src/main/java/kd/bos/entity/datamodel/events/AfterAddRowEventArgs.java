// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/** Raised after a row is added to an entry; the source is the model. */
public class AfterAddRowEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    public AfterAddRowEventArgs(Object source) {
        super(source);
    }
}
