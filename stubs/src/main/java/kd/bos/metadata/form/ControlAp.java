// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Control;

/** Design-time description of a control: its key; builds the runtime control and its client metadata. */
public class ControlAp {
    private String key;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }

    /** The control's metadata as the client gets it. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        control.put("key", key);
        control.put("type", getClass().getSimpleName());
        return control;
    }

    /** The runtime control for this description. */
    public Control buildRuntimeControl() {
        Control control = new Control();
        control.setKey(key);
        return control;
    }
}
