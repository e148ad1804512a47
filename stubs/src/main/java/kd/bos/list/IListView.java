// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ListSelectedRowCollection getSelectedRows();
    String getBillFormId();
}
