// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.business.servicehelper;

import java.io.Serializable;

/** One column of an exported sheet: the row key and its caption (nothing here exports). */
public class HRExportHeadObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public HRExportHeadObject(String fieldKey, String name) {
    }
}
