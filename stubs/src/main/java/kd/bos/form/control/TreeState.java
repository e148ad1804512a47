// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class TreeState {
    private final List<String> selectedNodeId = new ArrayList<>();

    /** The selected node ids; a test selects nodes by adding to this list. */
    public List<String> getSelectedNodeId() { return selectedNodeId; }
}
