// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private String currentTab;
    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void activeTab(String tabKey) { this.currentTab = tabKey; }
    public void addTabSelectListener(TabSelectListener listener) { tabSelectListeners.add(listener); }
    public String getCurrentTab() { return currentTab; }

    /** Stand-in only: a user selects the tab page {@code tabKey}. */
    public void selectTab(String tabKey) {
        currentTab = tabKey;
        for (TabSelectListener listener : new ArrayList<>(tabSelectListeners)) {
            listener.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}
