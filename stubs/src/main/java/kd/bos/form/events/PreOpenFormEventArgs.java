// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

/** The source is the show parameter of the form being opened; a plug-in may cancel the open. */
public class PreOpenFormEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean cancel;
    private String cancelMessage;

    public PreOpenFormEventArgs(Object source) { super(source); }
    public FormShowParameter getFormShowParameter() { return (FormShowParameter) getSource(); }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
    public boolean isCancel() { return cancel; }
    public void setCancelMessage(String msg) { this.cancelMessage = msg; }
    public String getCancelMessage() { return cancelMessage; }
}
