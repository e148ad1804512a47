// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.form.container.Container;

public class FlexPanelAp extends ContainerAp {
    @Override public Map<String, Object> createControl() { return super.createControl(); }
    @Override public Container buildRuntimeControl() { return super.buildRuntimeControl(); }
}
