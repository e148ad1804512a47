// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.FieldProperty;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.mvc.form.FormView;

/**
 * The edit of a base-data field. Opening its selection list raises beforeF7Select; the list's
 * bill form is the registry's {@code <entity>.ref.<field>}. The chosen value is then set on the
 * model (a test does that with {@code setValue}).
 */
public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private boolean f7Click;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) { f7Listeners.add(listener); }

    /** Opens the selection list as the F7 button does. */
    public void click() { fireBeforeF7Select(true); }

    /** True while beforeF7Select runs for a click on the F7 button. */
    public boolean isF7Click() { return f7Click; }

    /**
     * Stand-in only: the selection list is about to open, from the F7 button ({@code byClick})
     * or from typing in the field. Returns the event (custom filters, list parameter).
     */
    public BeforeF7SelectEvent fireBeforeF7Select(boolean byClick) {
        ListShowParameter parameter = new ListShowParameter();
        if (getView() != null) {
            String entity = getView() instanceof FormView ? ((FormView) getView()).getStoreEntity() : getView().getEntityId();
            parameter.setBillFormId(MetadataRegistry.get(entity + ".ref." + getKey()));
        }
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, new FieldProperty(getKey()), parameter);
        f7Click = byClick;
        try {
            for (BeforeF7SelectListener listener : new ArrayList<>(f7Listeners)) {
                listener.beforeF7Select(event);
            }
        } finally {
            f7Click = false;
        }
        return event;
    }
}
