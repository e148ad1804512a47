// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named string variables that a caller hands to an operation; the operation's plug-ins read and
 * write the same object through getOption().
 */
public class OperateOption {
    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    /** The value, or null when the variable was never set. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.containsKey(name) ? variables.get(name) : defaultValue;
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }
}
