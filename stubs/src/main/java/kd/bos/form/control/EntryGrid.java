// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.mvc.form.FormDataModel;

/** The grid of the entry with the same key. Selecting a row makes it the entry's current row. */
public class EntryGrid extends Control {
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();
    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();
    private final List<Control> items = new ArrayList<>();
    private int[] selectRows = new int[0];

    public void addCellClickListener(CellClickListener listener) { cellClickListeners.add(listener); }
    public void addHyperClickListener(HyperLinkClickListener listener) { hyperLinkClickListeners.add(listener); }
    public void addPackageDataListener(PackageDataListener listener) { packageDataListeners.add(listener); }
    public void setCellStyle(List<CellStyle> styles) { }
    public void setColumnProperty(String fieldKey, String property, Object value) { }
    /** The grid's columns (controls a form or a test adds). */
    public List<Control> getItems() { return items; }

    public void selectRows(int row) {
        selectRows = new int[] {row};
        if (getView() != null && getView().getModel() instanceof FormDataModel) {
            ((FormDataModel) getView().getModel()).setEntryCurrentRowIndex(getKey(), row);
        }
    }
    public int[] getSelectRows() { return selectRows.clone(); }

    /** Stand-in only: a user clicks a cell. */
    public void fireCellClick(String fieldKey, int row) {
        for (CellClickListener listener : new ArrayList<>(cellClickListeners)) {
            listener.cellClick(new CellClickEvent(this, fieldKey, row));
        }
    }

    /** Stand-in only: a user clicks the link of a cell. */
    public void fireHyperLinkClick(String fieldName, int row) {
        for (HyperLinkClickListener listener : new ArrayList<>(hyperLinkClickListeners)) {
            listener.hyperLinkClick(new HyperLinkClickEvent(this, fieldName, row));
        }
    }

    /**
     * Stand-in only: the grid packs one cell of {@code rowData} (at index {@code row}); {@code column} is the
     * event source (an {@link OperationColumn}, or a column control). Returns the packed value.
     */
    public Object firePackageData(Object column, DynamicObject rowData, int row, Object formatValue) {
        PackageDataEvent event = new PackageDataEvent(column, rowData, formatValue);
        for (PackageDataListener listener : new ArrayList<>(packageDataListeners)) {
            listener.packageData(event);
        }
        return event.getFormatValue();
    }
}
