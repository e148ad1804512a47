// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.mvc.list.ListDataProvider;

public class BeforeCreateListDataProviderArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private ListDataProvider listDataProvider;

    public BeforeCreateListDataProviderArgs(Object source) { super(source); }
    public void setListDataProvider(ListDataProvider provider) { this.listDataProvider = provider; }
    public ListDataProvider getListDataProvider() { return listDataProvider; }
}
