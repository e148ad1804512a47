// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    private final Map<String, Boolean> childVisible = new HashMap<>();

    public void setChildVisible(boolean visible, int rowIndex, String... keys) {
        for (String key : keys) {
            childVisible.put(rowIndex + ":" + key, visible);
        }
    }
    /** Stand-in only: whether a child control of a card row is shown (true unless hidden). */
    public boolean isChildVisible(int rowIndex, String key) {
        Boolean visible = childVisible.get(rowIndex + ":" + key);
        return visible == null || visible;
    }
    public void setMustInput(String key, boolean must) { }
}
