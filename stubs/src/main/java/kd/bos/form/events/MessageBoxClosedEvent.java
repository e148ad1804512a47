// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

/** The answer to a confirm: callback id, result, and the result as text ({@code "Yes"}). */
public class MessageBoxClosedEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private String callBackId;
    private MessageBoxResult result;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
    }
    public String getCallBackId() { return callBackId; }
    public MessageBoxResult getResult() { return result; }
    public String getResultValue() { return result == null ? null : result.name(); }
}
