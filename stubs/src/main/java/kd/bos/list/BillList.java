// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.orm.query.QFilter;

/** A list control: its selected rows (a test sets them), its filter and its listeners. */
public class BillList extends Control {
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private QFilter filter;
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();

    public ListSelectedRowCollection getSelectedRows() { return selectedRows; }

    /** The focused row: the first selected row (null when none). */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public void setFilter(QFilter filter) { this.filter = filter; }
    public QFilter getFilter() { return filter; }
    public void addSetFilterListener(SetFilterListener listener) { setFilterListeners.add(listener); }
    /** Nothing here clicks a list cell link, so the listener is not kept. */
    public void addHyperClickListener(HyperLinkClickListener listener) { }
    public void addPackageDataListener(PackageDataListener listener) { packageDataListeners.add(listener); }

    /** Stand-in only: shares the selection with the list view that owns this control. */
    public void bindSelectedRows(ListSelectedRowCollection rows) { this.selectedRows = rows; }

    /** Stand-in only: a user selects the rows with these primary keys (the first gets the focus). */
    public void selectRows(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    /**
     * Stand-in only: the list loads. Its filter and the set-filter listeners' filters make up the
     * returned event (the filters of the load are its QFilters plus its custom QFilters).
     */
    public SetFilterEvent fireSetFilter(List<QFilter> qFilters) {
        List<QFilter> filters = new ArrayList<>(qFilters);
        if (filter != null) {
            filters.add(filter);
        }
        SetFilterEvent event = new SetFilterEvent(this, filters, null);
        for (SetFilterListener listener : new ArrayList<>(setFilterListeners)) {
            listener.setFilter(event);
        }
        return event;
    }

    /** Stand-in only: packs one cell of {@code rowData} (at index {@code row}) for the column {@code column}; returns the packed value. */
    public Object firePackageData(Object column, DynamicObject rowData, int row, Object formatValue) {
        PackageDataEvent event = new PackageDataEvent(column, rowData, formatValue);
        firePackageData(event);
        return event.getFormatValue();
    }

    /** Stand-in only: packs one cell into an event whose listeners this list's listeners are. */
    public void firePackageData(PackageDataEvent event) {
        for (PackageDataListener listener : new ArrayList<>(packageDataListeners)) {
            listener.packageData(event);
        }
    }
}
