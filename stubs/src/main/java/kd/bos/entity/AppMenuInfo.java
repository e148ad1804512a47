// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo {
    private final String formId;
    private final LocaleString name;

    public AppMenuInfo(String formId, LocaleString name) {
        this.formId = formId;
        this.name = name;
    }
    public String getFormId() { return formId; }
    public LocaleString getName() { return name; }
}
