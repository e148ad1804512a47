// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {
    public void setText(LocaleString text) { }
}
