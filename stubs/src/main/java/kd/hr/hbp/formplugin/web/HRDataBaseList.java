// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.formplugin.web;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class HRDataBaseList extends kd.bos.form.plugin.AbstractFormPlugin {
    public HRDataBaseList() { }
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() { return null; }
    public void setFilter(kd.bos.form.events.SetFilterEvent e) { }
    public void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs e) { }
    public void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs e) { }
    public void beforeShowBill(kd.bos.list.events.BeforeShowBillFormEvent e) { }
    public void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) { }
    public void filterColumnSetFilter(kd.bos.form.events.SetFilterEvent e) { }
    public void filterContainerBeforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent e) { }
    public void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs e) { }
}
