// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeShowTipsEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean cancel;
    private FormShowParameter formshowParameter;

    public BeforeShowTipsEvent(Object source) { super(source); }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
    public boolean isCancel() { return cancel; }
    public FormShowParameter getFormshowParameter() { return formshowParameter; }
    public void setFormshowParameter(FormShowParameter parameter) { this.formshowParameter = parameter; }
}
