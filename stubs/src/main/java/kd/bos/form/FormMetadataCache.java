// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.MetadataRegistry;

/** A form's caption is the registry's {@code <formId>.caption}, else the form id. */
public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        String caption = MetadataRegistry.get(formId + ".caption");
        return new FormConfig(new LocaleString(caption == null ? formId : caption));
    }
}
