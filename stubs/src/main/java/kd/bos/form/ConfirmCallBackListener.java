// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** Callback id of a confirm; with no plug-in every plug-in of the form hears the answer. */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final IFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId) { this(callBackId, null); }
    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }
    public String getCallBackId() { return callBackId; }
    public IFormPlugin getPlugin() { return plugin; }
}
