// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.formplugin.web;

/** Base of the HR base-data edit plug-ins. */
public class HRBaseDataCommonEdit extends HRDataBaseEdit {
    public HRBaseDataCommonEdit() { }
}
