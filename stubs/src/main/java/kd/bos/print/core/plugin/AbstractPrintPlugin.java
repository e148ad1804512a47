// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.core.plugin;

import java.util.Map;

import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

public abstract class AbstractPrintPlugin {
    private Map<String, Object> extParam;

    public AbstractPrintPlugin() { }

    public Map<String, Object> getExtParam() { return extParam; }

    /** Set by the print service before it loads data: the print work's extension parameters. */
    public void setExtParam(Map<String, Object> extParam) { this.extParam = extParam; }

    public void loadCustomData(CustomDataLoadEvent e) { }
}
