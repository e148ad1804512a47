// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.tdc.tdcs.bussiness.formservice;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;

public class FormCommonService {
    /** Fixes the list columns from the first up to and including the one whose field key is given. */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args, String entityName) {
        for (IListColumn column : args.getListColumns()) {
            column.setFixed(true);
            if (entityName.equals(column.getListFieldKey())) {
                break;
            }
        }
    }
}
