// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.formplugin.web;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;

/** Base of the HR list plug-ins: the list view raises the list events below (no-ops here). */
public class HRDataBaseList extends AbstractFormPlugin {
    public HRDataBaseList() { }

    /** The rows selected in the list. */
    public ListSelectedRowCollection getSelectedRows() { return ((IListView) getView()).getSelectedRows(); }

    public void setFilter(SetFilterEvent e) { }
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs e) { }
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs e) { }
    public void beforeShowBill(BeforeShowBillFormEvent e) { }
    public void packageData(PackageDataEvent e) { }
    public void filterColumnSetFilter(SetFilterEvent e) { }
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) { }
    public void filterContainerInit(FilterContainerInitArgs e) { }
}
