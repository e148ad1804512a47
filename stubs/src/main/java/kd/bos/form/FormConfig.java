// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {
    private final LocaleString caption;

    public FormConfig(LocaleString caption) { this.caption = caption; }
    public LocaleString getCaption() { return caption; }
}
