// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

/** An entry grid's operation column; the source of packageData for its cells. */
public class OperationColumn extends Control {
    public OperationColumn() { }
}
