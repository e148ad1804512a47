// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

/** Asks the plug-ins for a control the form does not know; a plug-in may supply it. */
public class OnGetControlArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private String key;
    private Control control;

    public OnGetControlArgs(Object source, String key) {
        super(source);
        this.key = key;
    }
    public String getKey() { return key; }
    public void setControl(Control control) { this.control = control; }
    public Control getControl() { return control; }
}
