// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.plugin;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public abstract class AbstractFormPlugin implements kd.bos.form.plugin.IFormPlugin, kd.bos.form.control.events.ClickListener, kd.bos.form.control.events.ItemClickListener {
    public kd.bos.form.IFormView getView() { return null; }
    public kd.bos.entity.datamodel.IDataModel getModel() { return null; }
    public kd.bos.form.IPageCache getPageCache() { return null; }
    public <T extends kd.bos.form.control.Control> T getControl(String key) { return null; }
    public void addClickListeners(String... keys) { }
    public void addItemClickListeners(String... keys) { }
    public void registerListener(EventObject e) { }
    public void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) { }
    public void initialize() { }
    public void loadCustomControlMetas(kd.bos.form.events.LoadCustomControlMetasArgs e) { }
    public void onGetControl(kd.bos.form.events.OnGetControlArgs e) { }
    public void createNewData(kd.bos.entity.datamodel.events.BizDataEventArgs e) { }
    public void afterCreateNewData(EventObject e) { }
    public void afterLoadData(EventObject e) { }
    public void beforeBindData(EventObject e) { }
    public void afterBindData(EventObject e) { }
    public void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) { }
    public void afterAddRow(kd.bos.entity.datamodel.events.AfterAddRowEventArgs e) { }
    public void beforeDeleteRow(kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs e) { }
    public void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs e) { }
    public void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs e) { }
    public void click(EventObject e) { }
    public void customEvent(kd.bos.form.events.CustomEventArgs e) { }
    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) { }
    public void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent e) { }
    public void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) { }
    public void beforePropertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) { }
}
