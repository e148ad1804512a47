// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    public ComboItem(LocaleString caption, String value) { }
}
