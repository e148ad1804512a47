// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

/**
 * A control of a form by key. Listeners registered by the form's code hear the stand-in-only
 * {@link #fireClick()} and {@link #fireItemClick(String)}, which a test calls in place of a user.
 */
public class Control {
    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public IFormView getView() { return view; }
    public void setView(IFormView view) { this.view = view; }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** Adds a toolbar item click listener (what a toolbar's addItemClickListener does). */
    public void addItemClickListenerOf(ItemClickListener listener) {
        if (!itemClickListeners.contains(listener)) {
            itemClickListeners.add(listener);
        }
    }

    /** Stand-in only: a user clicks this control. */
    public void fireClick() {
        for (ClickListener listener : new ArrayList<>(clickListeners)) {
            listener.click(new EventObject(this));
        }
    }

    /** Stand-in only: a user clicks the item {@code itemKey} of this toolbar. */
    public void fireItemClick(String itemKey) {
        for (ItemClickListener listener : new ArrayList<>(itemClickListeners)) {
            listener.itemClick(new ItemClickEvent(this, itemKey));
        }
    }

    public List<ClickListener> getClickListeners() { return clickListeners; }
    public List<ItemClickListener> getItemClickListeners() { return itemClickListeners; }
}
