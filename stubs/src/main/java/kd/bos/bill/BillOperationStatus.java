// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW;
}
