// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

/** Records what the form's code sends to the client, for tests to read. */
public class ClientViewProxy implements IClientViewProxy {
    private final List<Object[]> entryProperties = new ArrayList<>();

    @Override
    public void setEntryProperty(String entryKey, String property, Map<String, Object> value) {
        entryProperties.add(new Object[] {entryKey, property, value});
    }

    /** Each call as {entryKey, property, value}. */
    public List<Object[]> getEntryProperties() { return entryProperties; }
}
