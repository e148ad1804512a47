// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;

/** Raised before a list opens one of its bills. */
public class BeforeShowBillFormEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private BillShowParameter parameter;

    public BeforeShowBillFormEvent(Object source, BillShowParameter parameter) {
        super(source);
        this.parameter = parameter;
    }
    public BillShowParameter getParameter() { return parameter; }
}
