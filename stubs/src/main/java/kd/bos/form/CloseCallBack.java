// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** Which plug-in of the opening form hears closedCallBack, and under which action id. */
public class CloseCallBack {
    private final IFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }
    public IFormPlugin getPlugin() { return plugin; }
    public String getActionId() { return actionId; }
}
