// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.formplugin.web;

/** Base of the HR core list plug-ins. */
public class HRCoreBaseList extends HRDataBaseList {
    public HRCoreBaseList() { }
}
