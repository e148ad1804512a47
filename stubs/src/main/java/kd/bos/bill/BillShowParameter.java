// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus;

    public BillShowParameter() { }
    public void setPkId(Object pkId) { this.pkId = pkId; }
    public Object getPkId() { return pkId; }
    public void setBillStatus(BillOperationStatus status) { this.billStatus = status; }
    /** The status set, else the one the bill was opened with (new, edit or view). */
    public BillOperationStatus getBillStatus() {
        return billStatus != null || getStatus() == null ? billStatus : BillOperationStatus.valueOf(getStatus().name());
    }
}
