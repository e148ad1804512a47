// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Opens a list of the bill form {@link #getBillFormId()}; its plug-ins are the registry's {@code <billFormId>.list.plugins}. */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListShowParameter() {
        setFormId("bos_list");
    }
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    public String getBillFormId() { return billFormId; }
    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
}
