// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.portal.pluginnew;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Base of the quick-launch card plug-ins. */
public class QuickLaunchPlugin extends AbstractFormPlugin {
    public QuickLaunchPlugin() { }
}
