// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * The fields an operation loads. The in-memory store always loads whole rows, so the list only
 * records what the plug-ins asked for.
 */
public class PreparePropertysEventArgs extends EventObject {
    private List<String> fieldKeys = new ArrayList<>();

    public PreparePropertysEventArgs(Object source) {
        super(source);
    }

    public List<String> getFieldKeys() {
        return fieldKeys;
    }

    public void setFieldKeys(List<String> keys) {
        this.fieldKeys = keys;
    }
}
