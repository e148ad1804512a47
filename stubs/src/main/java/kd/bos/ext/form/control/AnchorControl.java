// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.ext.form.control;

import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

/** An anchor control: its settings are taken and not kept (nothing here draws it). */
public class AnchorControl extends Control {
    public void setHighlight(boolean highlight) { }
    public void addItems(List<AnchorItems> anchorItems) { }
}
