/*
 * Immutable, serializable value for one item of a two-level tree, holding its own id and name plus
 * its group's. All four fields are final and set only by the constructor.
 */
package kd.tdc.cadm.common.bo;

import java.io.Serializable;

/**
 * One node of a two-level tree: an item (id, name) under its group (parentId, parentName).
 */
public class NodeBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String parentId;

    private final String parentName;

    private final String id;

    private final String name;

    public NodeBo(String parentId, String parentName, String id, String name) {
        this.parentId = parentId;
        this.parentName = parentName;
        this.id = id;
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
