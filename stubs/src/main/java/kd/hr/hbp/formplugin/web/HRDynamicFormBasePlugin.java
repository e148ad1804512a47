// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Base of the HR dynamic-form plug-ins. */
public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
    public HRDynamicFormBasePlugin() { }
}
