// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) { }
}
