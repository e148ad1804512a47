// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * A form plug-in. The view that creates it hands it the view (and through it the model and the
 * page cache) and raises the events below; every event is a no-op here.
 */
public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener, ItemClickListener {
    private IFormView view;

    public void setView(IFormView view) { this.view = view; }
    public IFormView getView() { return view; }
    public IDataModel getModel() { return view.getModel(); }
    public IPageCache getPageCache() { return view.getPageCache(); }
    public <T extends Control> T getControl(String key) { return view.getControl(key); }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control control = view.getControl(key);
            control.addClickListener(this);
        }
    }

    /** Nothing here clicks toolbar items: the controls are only made, as the host makes them. */
    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            view.getControl(key);
        }
    }

    public void registerListener(EventObject e) { }
    public void preOpenForm(PreOpenFormEventArgs e) { }
    public void initialize() { }
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) { }
    public void onGetControl(OnGetControlArgs e) { }
    public void createNewData(BizDataEventArgs e) { }
    public void afterCreateNewData(EventObject e) { }
    public void afterLoadData(EventObject e) { }
    public void beforeBindData(EventObject e) { }
    public void afterBindData(EventObject e) { }
    public void propertyChanged(PropertyChangedArgs e) { }
    public void afterAddRow(AfterAddRowEventArgs e) { }
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) { }
    public void beforeDoOperation(BeforeDoOperationEventArgs e) { }
    public void afterDoOperation(AfterDoOperationEventArgs e) { }
    @Override public void click(EventObject e) { }
    public void customEvent(CustomEventArgs e) { }
    public void closedCallBack(ClosedCallBackEvent e) { }
    public void confirmCallBack(MessageBoxClosedEvent e) { }
    public void beforeClosed(BeforeClosedEvent e) { }
    public void beforePropertyChanged(PropertyChangedArgs e) { }
}
