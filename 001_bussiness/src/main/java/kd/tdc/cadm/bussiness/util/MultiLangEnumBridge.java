package kd.tdc.cadm.bussiness.util;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * The multi-language name of an enum constant: its default text and resource key, loaded from the
 * resource bundle on every call.
 */
public class MultiLangEnumBridge implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String defaultText;

    private final String resourceKey;

    private final String resourceProject;

    public MultiLangEnumBridge(String defaultText, String resourceKey, String resourceProject) {
        this.defaultText = defaultText;
        this.resourceKey = resourceKey;
        this.resourceProject = resourceProject;
    }

    public String loadKDString() {
        return ResManager.loadKDString(defaultText, resourceKey, resourceProject, new Object[0]);
    }
}
