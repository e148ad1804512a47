// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;

/** The edit control of the field with the same key. */
public class FieldEdit extends Control {
    private final List<Tips> tips = new ArrayList<>();
    private final List<TipsListener> tipsListeners = new ArrayList<>();

    public void setMustInput(boolean mustInput) { }
    public String getFieldKey() { return getKey(); }
    public void addTips(Tips tip) { tips.add(tip); }
    public void addTipsListener(TipsListener listener) { tipsListeners.add(listener); }
    public void hideTips() { tips.clear(); }
    public void setCaption(LocaleString caption) { }

    /**
     * Stand-in only: a user opens this field's tips. A tip of type "bill" offers its form (billno,
     * custom parameter {@code fieldKey} = this field). The listeners may cancel or hand a form to
     * show; a form with a form id is then opened as a child of the view. Returns the event.
     */
    public BeforeShowTipsEvent showTips() {
        BeforeShowTipsEvent event = new BeforeShowTipsEvent(this);
        for (Tips tip : tips) {
            if ("bill".equals(tip.getType()) && tip.getBillno() != null) {
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId(tip.getBillno());
                parameter.setCustomParam("fieldKey", getKey());
                event.setFormshowParameter(parameter);
            }
        }
        for (TipsListener listener : new ArrayList<>(tipsListeners)) {
            listener.beforeShowTips(event);
        }
        if (!event.isCancel()) {
            FormShowParameter parameter = event.getFormshowParameter();
            if (parameter != null && parameter.getFormId() != null && getView() != null) {
                getView().showForm(parameter);
            }
            for (TipsListener listener : new ArrayList<>(tipsListeners)) {
                listener.afterShowTips(new AfterShowTipsEvent(this));
            }
        }
        return event;
    }
}
