// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * The list of a bill form. Its plug-ins are the registry's {@code <billFormId>.list.plugins}
 * (controls {@code <billFormId>.list.controls}, optional columns {@code <billFormId>.list.columns}
 * and common filter columns {@code <billFormId>.list.filtercolumns}). Opening raises initialize,
 * registerListener, preOpenForm, loadCustomControlMetas, filterContainerInit,
 * beforeCreateListColumns, then a load (setFilter, beforeCreateListDataProvider, packageData for
 * each column of each row), beforeBindData and afterBindData. A test selects rows with
 * {@link #selectRows(Object...)}; operations run on the selected rows.
 */
public class ListView extends FormView implements IListView {
    private final ListShowParameter listParameter;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<IListColumn> columns = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private String loadOrderBy;
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private final List<Map<String, Object>> cells = new ArrayList<>();

    public ListView(ListShowParameter parameter, FormView parent) {
        super(parameter, parent);
        this.listParameter = parameter;
    }

    @Override protected String metadataKey() { return listParameter.getBillFormId() + ".list"; }
    @Override public String getEntityId() { return listParameter.getBillFormId(); }
    @Override public String getBillFormId() { return listParameter.getBillFormId(); }
    @Override public ListSelectedRowCollection getSelectedRows() { return selectedRows; }

    @Override
    protected Class<? extends Control> defaultControlType(String key) {
        return "billlistap".equals(key) ? BillList.class : Control.class;
    }

    @Override
    protected Control createControl(String key) {
        Control control = super.createControl(key);
        if (control instanceof BillList) {
            ((BillList) control).bindSelectedRows(selectedRows);
        }
        return control;
    }

    private List<HRDataBaseList> listPlugins() {
        List<HRDataBaseList> listPlugins = new ArrayList<>();
        for (AbstractFormPlugin plugin : plugins()) {
            if (plugin instanceof HRDataBaseList) {
                listPlugins.add((HRDataBaseList) plugin);
            }
        }
        return listPlugins;
    }

    @Override
    protected void loadData() {
        for (String fieldName : MetadataRegistry.getList(metadataKey() + ".filtercolumns")) {
            filterColumns.add(new FilterColumn(fieldName));
        }
        FilterContainerInitArgs filterInit = new FilterContainerInitArgs(this, filterColumns);
        for (HRDataBaseList plugin : listPlugins()) {
            plugin.filterContainerInit(filterInit);
        }
        for (String fieldKey : MetadataRegistry.getList(metadataKey() + ".columns")) {
            columns.add(new ListColumn(fieldKey));
        }
        BeforeCreateListColumnsArgs columnArgs = new BeforeCreateListColumnsArgs(this, columns);
        for (HRDataBaseList plugin : listPlugins()) {
            plugin.beforeCreateListColumns(columnArgs);
        }
        refresh();
    }

    /**
     * Stand-in only (the host's refresh): loads the list again. setFilter gets the show
     * parameter's filters; the rows are the stored rows of the bill entity that pass the
     * resulting filters, read through the data provider (a plug-in may replace it); each column
     * of each row is then packed.
     */
    public void refresh() {
        SetFilterEvent setFilter = new SetFilterEvent(this, new ArrayList<>(listParameter.getListFilterParameter().getQFilters()), null);
        for (HRDataBaseList plugin : listPlugins()) {
            plugin.setFilter(setFilter);
        }
        List<QFilter> filters = new ArrayList<>(setFilter.getQFilters());
        filters.addAll(setFilter.getCustomQFilters());
        SetFilterEvent controlFilter = billList().fireSetFilter(filters);
        filters = new ArrayList<>(controlFilter.getQFilters());
        filters.addAll(controlFilter.getCustomQFilters());
        filters.removeIf(java.util.Objects::isNull);
        loadOrderBy = controlFilter.getOrderBy() != null ? controlFilter.getOrderBy() : setFilter.getOrderBy();

        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        for (HRDataBaseList plugin : listPlugins()) {
            plugin.beforeCreateListDataProvider(providerArgs);
        }
        ListDataProvider provider = providerArgs.getListDataProvider() != null
            ? providerArgs.getListDataProvider() : new ListDataProvider();
        provider.setQueryContext(getStoreEntity(), filters, loadOrderBy);
        rows = provider.getData(0, Integer.MAX_VALUE);
        cells.clear();
        for (int row = 0; row < rows.size(); row++) {
            Map<String, Object> rowCells = new HashMap<>();
            for (IListColumn column : columns) {
                rowCells.put(column.getListFieldKey(), packageData(row, column.getListFieldKey()));
            }
            cells.add(rowCells);
        }
    }

    /** Stand-in only: packs the cell of a field column of a loaded row (list plug-ins and list listeners hear it); returns the value. */
    public Object packageData(int row, String fieldKey) {
        DynamicObject rowData = rows.get(row);
        Object value;
        try {
            value = rowData.get(fieldKey);
        } catch (RuntimeException e) {
            value = null;
        }
        return firePackageData(new PackageDataEvent(new ColumnDesc(fieldKey), rowData, value));
    }

    private Object firePackageData(PackageDataEvent event) {
        for (HRDataBaseList plugin : listPlugins()) {
            plugin.packageData(event);
        }
        billList().firePackageData(event);
        return event.getFormatValue();
    }

    private BillList billList() {
        return getControl("billlistap");
    }

    /** Stand-in only: a user opens a bill of the list (null pk: a new bill); beforeShowBill first. Returns the bill's view. */
    public FormView openBill(Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(getBillFormId());
        parameter.setPkId(pk);
        parameter.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, parameter);
        for (HRDataBaseList plugin : listPlugins()) {
            plugin.beforeShowBill(event);
        }
        showForm(parameter);
        return getLastChildView();
    }

    /** Stand-in only: a user selects the rows with these primary keys. */
    public void selectRows(Object... pks) {
        billList().selectRows(pks);
    }

    /** Stand-in only: a user opens the selection list of a filter field; returns the event. */
    public BeforeFilterF7SelectEvent filterF7Select(String fieldName) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, fieldName);
        for (HRDataBaseList plugin : listPlugins()) {
            plugin.filterContainerBeforeF7Select(event);
        }
        return event;
    }

    /** The selected rows' primary keys go through {@code OperationServiceHelper.executeOperate}; "refresh" reloads and "new" opens a new bill. */
    @Override
    protected OperationResult executeOperation(String operateKey, OperateOption option) {
        OperationResult result = OperationServiceHelper.executeOperate(operateKey, getBillFormId(),
            selectedRows.getPrimaryKeyValues(), option);
        if ("refresh".equals(operateKey)) {
            refresh();
        } else if ("new".equals(operateKey)) {
            openBill(null);
        }
        return result;
    }

    public List<FilterColumn> getFilterColumns() { return Collections.unmodifiableList(filterColumns); }
    /** The order of the last load. */
    public String getLoadOrderBy() { return loadOrderBy; }
    /** The rows of the last load. */
    public DynamicObjectCollection getRows() { return rows; }
    /** The packed value of a column of a loaded row. */
    public Object getCellValue(int row, String fieldKey) { return cells.get(row).get(fieldKey); }

    @Override public String toString() { return "ListView[" + getBillFormId() + "]"; }
}
