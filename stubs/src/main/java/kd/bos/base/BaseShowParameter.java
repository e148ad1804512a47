// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

/** Opens a base-data form; carries a primary key like a bill parameter. */
public class BaseShowParameter extends BillShowParameter {
    public BaseShowParameter() { }
}
