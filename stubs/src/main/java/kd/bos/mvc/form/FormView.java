// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjects;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.PieChart;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A form opened by id. It creates the registry's plug-ins ({@code <formId>.plugins}), gives them
 * itself, its model and its page cache, and raises the form's events in the host's order:
 * initialize, registerListener, preOpenForm, loadCustomControlMetas, createNewData +
 * afterCreateNewData (new data) or afterLoadData (opened with the pk of a stored row),
 * beforeBindData, afterBindData.
 *
 * <p>Besides {@link IFormView}, it has stand-in-only members for tests: clicks, confirm answers,
 * the messages shown, the child forms opened, visible/enable states, the operations invoked.
 */
public class FormView implements IFormView {
    private static final AtomicLong PAGE_IDS = new AtomicLong();
    private static final Map<String, Class<? extends Control>> CONTROL_TYPES = new HashMap<>();
    /** The operation types after which the model holds the stored row again. */
    private static final List<String> PERSISTING_TYPES = Arrays.asList("save", "submit", "unsubmit", "audit");

    static {
        CONTROL_TYPES.put("Label", Label.class);
        CONTROL_TYPES.put("Button", Button.class);
        CONTROL_TYPES.put("Vector", Vector.class);
        CONTROL_TYPES.put("Image", Image.class);
        CONTROL_TYPES.put("Toolbar", Toolbar.class);
        CONTROL_TYPES.put("Search", Search.class);
        CONTROL_TYPES.put("TreeView", TreeView.class);
        CONTROL_TYPES.put("AttachmentPanel", AttachmentPanel.class);
        CONTROL_TYPES.put("EntryGrid", EntryGrid.class);
        CONTROL_TYPES.put("CardEntry", CardEntry.class);
        CONTROL_TYPES.put("OperationColumn", OperationColumn.class);
        CONTROL_TYPES.put("FlexPanel", Container.class);
        CONTROL_TYPES.put("Tab", Tab.class);
        CONTROL_TYPES.put("TabPage", TabPage.class);
        CONTROL_TYPES.put("PieChart", PieChart.class);
        CONTROL_TYPES.put("TextEdit", TextEdit.class);
        CONTROL_TYPES.put("DateEdit", DateEdit.class);
        CONTROL_TYPES.put("DateTimeEdit", DateTimeEdit.class);
        CONTROL_TYPES.put("ComboEdit", ComboEdit.class);
        CONTROL_TYPES.put("BasedataEdit", BasedataEdit.class);
        CONTROL_TYPES.put("BillList", BillList.class);
        CONTROL_TYPES.put("AnchorControl", AnchorControl.class);
    }

    /** A message, notification or operation result the form showed. */
    public static final class Message {
        private final String type;
        private final String text;
        private final OperationResult operationResult;

        Message(String type, String text, OperationResult operationResult) {
            this.type = type;
            this.text = text;
            this.operationResult = operationResult;
        }
        /** {@code message}, {@code error}, {@code tip}, {@code success} or {@code operationResult}. */
        public String getType() { return type; }
        public String getText() { return text; }
        public OperationResult getOperationResult() { return operationResult; }
        @Override public String toString() { return type + ": " + text; }
    }

    /** A confirm the form showed, waiting for an answer. */
    public static final class Confirm {
        private final String message;
        private final String detail;
        private final ConfirmCallBackListener listener;

        Confirm(String message, String detail, ConfirmCallBackListener listener) {
            this.message = message;
            this.detail = detail;
            this.listener = listener;
        }
        public String getMessage() { return message; }
        public String getDetail() { return detail; }
        public String getCallBackId() { return listener == null ? null : listener.getCallBackId(); }
        public ConfirmCallBackListener getListener() { return listener; }
        @Override public String toString() { return getCallBackId() + ": " + message; }
    }

    /** An operation invoked from the form: its key, and whether a plug-in cancelled it. */
    public static final class InvokedOperation {
        private final String operateKey;
        private final boolean cancelled;

        InvokedOperation(String operateKey, boolean cancelled) {
            this.operateKey = operateKey;
            this.cancelled = cancelled;
        }
        public String getOperateKey() { return operateKey; }
        @Override public String toString() { return operateKey + (cancelled ? " (cancelled)" : ""); }
    }

    private final FormShowParameter parameter;
    private final FormView parent;
    private final String pageId;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final PageCache pageCache = new PageCache();
    private final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private final Map<String, Control> controls = new HashMap<>();
    private Map<String, String> controlTypes;
    protected FormDataModel model;

    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Confirm> pendingConfirms = new ArrayList<>();
    private final List<FormView> childViews = new ArrayList<>();
    private final List<InvokedOperation> invokedOperations = new ArrayList<>();
    private Object returnData;
    private boolean closed;
    private boolean cancelled;
    private String cancelMessage;

    protected FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        this.pageId = parameter.getFormId() + "-" + PAGE_IDS.incrementAndGet();
        parameter.setPageId(pageId);
    }

    /** Opens a form (or, for a {@link ListShowParameter}, a list) with its events; see {@code FormRunner}. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = create(parameter, parent);
        view.open();
        return view;
    }

    private static FormView create(FormShowParameter parameter, FormView parent) {
        return parameter instanceof ListShowParameter
            ? new ListView((ListShowParameter) parameter, parent) : new FormView(parameter, parent);
    }

    /** The registry key prefix of this form's plug-ins and controls. */
    protected String metadataKey() { return parameter.getFormId(); }

    /** The entity whose rows the form works on: the registry's {@code <form>.entity}, else the entity id. */
    public String getStoreEntity() {
        return MetadataRegistry.storeEntity(getEntityId());
    }

    protected void open() {
        model = new FormDataModel(getStoreEntity(), this);
        model.createNewData();
        for (String className : MetadataRegistry.getList(metadataKey() + ".plugins")) {
            plugins.add(newPlugin(className));
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.setView(this);
        }
        EventObject event = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.initialize();
        }
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.registerListener(event);
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.preOpenForm(preOpen);
        }
        if (preOpen.isCancel()) {
            cancelled = true;
            cancelMessage = preOpen.getCancelMessage();
            closed = true;
            return;
        }
        LoadCustomControlMetasArgs customControlMetas = new LoadCustomControlMetasArgs(parameter);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.loadCustomControlMetas(customControlMetas);
        }
        loadData();
        bindData();
    }

    /** New data, or the stored row of the pk the form was opened with. */
    protected void loadData() {
        DynamicObject row = storedRow(parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null);
        if (row != null) {
            setLoadedData(row);
        } else {
            createData();
        }
    }

    /** The stored row with this pk, or null (also for an empty pk). */
    private DynamicObject storedRow(Object pk) {
        return DynamicObjects.isEmptyId(pk) ? null : InMemoryStore.load(getStoreEntity(), pk);
    }

    private void setLoadedData(DynamicObject row) {
        model.setDataEntity(row);
        EventObject event = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.afterLoadData(event);
        }
    }

    private void createData() {
        model.createNewData();
        BizDataEventArgs bizData = new BizDataEventArgs(this);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.createNewData(bizData);
        }
        EventObject event = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.afterCreateNewData(event);
        }
    }

    protected void bindData() {
        EventObject event = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.beforeBindData(event);
        }
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.afterBindData(event);
        }
    }

    private static AbstractFormPlugin newPlugin(String className) {
        try {
            return (AbstractFormPlugin) Class.forName(className, true, Thread.currentThread().getContextClassLoader())
                .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }

    /** A copy of the plug-in list, so that events stay safe while plug-ins open further forms. */
    protected List<AbstractFormPlugin> plugins() { return new ArrayList<>(plugins); }

    // ---------------------------------------------------------------- IFormView

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            for (AbstractFormPlugin plugin : plugins()) {
                plugin.onGetControl(args);
            }
            control = args.getControl() != null ? args.getControl() : createControl(key);
            if (control.getKey() == null) {
                control.setKey(key);
            }
            if (control.getView() == null) {
                control.setView(this);
            }
            controls.put(key, control);
        }
        return (T) control;
    }

    /** A control of the registry's type ({@code <formId>.controls=<key>:<Type>,...}), else a plain one. */
    protected Control createControl(String key) {
        String type = controlTypes().get(key);
        Class<? extends Control> controlClass = type == null ? defaultControlType(key) : controlClass(type);
        try {
            Control control = controlClass.getDeclaredConstructor().newInstance();
            control.setKey(key);
            control.setView(this);
            return control;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create control " + key + " of type " + type, e);
        }
    }

    protected Class<? extends Control> defaultControlType(String key) { return Control.class; }

    private static Class<? extends Control> controlClass(String type) {
        Class<? extends Control> controlClass = CONTROL_TYPES.get(type);
        if (controlClass == null) {
            throw new IllegalStateException("unknown control type " + type);
        }
        return controlClass;
    }

    private Map<String, String> controlTypes() {
        if (controlTypes == null) {
            controlTypes = MetadataRegistry.getPairs(metadataKey() + ".controls");
        }
        return controlTypes;
    }

    @Override public IDataModel getModel() { return model; }
    @Override public IPageCache getPageCache() { return pageCache; }
    @Override public FormShowParameter getFormShowParameter() { return parameter; }
    @Override public IFormView getParentView() { return parent; }

    /** The open form with this page id among this form, its parents and the forms they opened; null when none. */
    @Override
    public IFormView getView(String viewPageId) {
        FormView root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root.find(viewPageId);
    }

    private FormView find(String viewPageId) {
        if (pageId.equals(viewPageId)) {
            return this;
        }
        for (FormView child : childViews) {
            FormView found = child.find(viewPageId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
    @Override public String getPageId() { return pageId; }
    @Override public String getEntityId() { return parameter.getFormId(); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clazz) {
        if (clazz == IPageCache.class) {
            return (T) pageCache;
        }
        if (clazz == IClientViewProxy.class) {
            return (T) clientViewProxy;
        }
        return null;
    }

    /** Opens a child form with its plug-ins and events; a test reaches it through {@link #getChildViews()}. */
    @Override
    public void showForm(FormShowParameter childParameter) {
        FormView child = create(childParameter, this);
        childViews.add(child);
        child.open();
    }

    /** Closes the form: beforeClosed, then the opener's closedCallBack with the returned data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent beforeClosed = new BeforeClosedEvent(this);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.beforeClosed(beforeClosed);
        }
        closed = true;
        CloseCallBack closeCallBack = parameter.getCloseCallBack();
        if (parent != null && closeCallBack != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(parent, closeCallBack.getActionId(), returnData);
            parent.fireAtTarget(closeCallBack.getPlugin(), plugin -> plugin.closedCallBack(event));
        }
    }

    /** Raises a callback on the plug-in it is addressed to, else on every plug-in of this form. */
    private void fireAtTarget(IFormPlugin target, Consumer<AbstractFormPlugin> callback) {
        if (target instanceof AbstractFormPlugin) {
            callback.accept((AbstractFormPlugin) target);
            return;
        }
        for (AbstractFormPlugin plugin : plugins()) {
            callback.accept(plugin);
        }
    }

    @Override public void updateView(String key) { }

    @Override
    public void setVisible(Boolean visibleValue, String... keys) {
        for (String key : keys) {
            visible.put(key, visibleValue);
        }
    }

    @Override
    public void setEnable(Boolean enableValue, String... keys) {
        for (String key : keys) {
            enable.put(key, enableValue);
        }
    }

    @Override
    public void setEnable(Boolean enableValue, int rowIndex, String... keys) {
        for (String key : keys) {
            enable.put(key + "#" + rowIndex, enableValue);
        }
    }

    @Override
    public void setStatus(OperationStatus status) { parameter.setStatus(status); }

    @Override
    public OperationResult invokeOperation(String operateKey) { return invokeOperation(operateKey, null); }

    /**
     * Runs an operation as the host does: the plug-ins' beforeDoOperation (may cancel; then null
     * is returned), the operation ({@link #executeOperation}), then afterDoOperation.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        FormOperate operate = new FormOperate(operateKey, operateOption, this, new LocaleString(operateKey)) { };
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            invokedOperations.add(new InvokedOperation(operateKey, true));
            return null;
        }
        OperationResult result = executeOperation(operateKey, operateOption);
        invokedOperations.add(new InvokedOperation(operateKey, false));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.afterDoOperation(after);
        }
        return result;
    }

    /**
     * The form's data goes through {@code OperationServiceHelper.executeOperate}. After a
     * successful save, submit, unsubmit or audit the model holds the stored row again; "refresh"
     * reloads it and "new" starts new data (each with its events); an operation the registry
     * binds to an entry ({@code <formId>.deleteentry.<opKey>=<entryKey>}) deletes the rows selected
     * in that entry's grid, after beforeDeleteRow.
     */
    protected OperationResult executeOperation(String operateKey, OperateOption option) {
        DynamicObject dataEntity = model.getDataEntity(true);
        OperationResult result = OperationServiceHelper.executeOperate(operateKey, getEntityId(),
            new DynamicObject[] {dataEntity}, option);
        boolean success = result.isSuccess();
        String entryKey = MetadataRegistry.get(getFormShowParameter().getFormId() + ".deleteentry." + operateKey);
        if ("refresh".equals(operateKey)) {
            DynamicObject row = storedRow(dataEntity.getPkValue());
            if (row != null) {
                setLoadedData(row);
                bindData();
            }
        } else if ("new".equals(operateKey)) {
            createData();
            bindData();
        } else if (entryKey != null) {
            if (success) {
                Control grid = getControl(entryKey);
                int[] rows = grid instanceof EntryGrid ? ((EntryGrid) grid).getSelectRows()
                    : new int[] {model.getEntryCurrentRowIndex(entryKey)};
                deleteEntryRows(entryKey, rows);
            }
        } else if (success && PERSISTING_TYPES.contains(OperationServiceHelper.operationType(getEntityId(), operateKey))) {
            Object pk = dataEntity.getPkValue();
            if (DynamicObjects.isEmptyId(pk)) {
                pk = firstSuccessPk(result);
            }
            DynamicObject row = storedRow(pk);
            if (row != null) {
                model.setDataEntity(row);
                if (parameter instanceof BillShowParameter && DynamicObjects.isEmptyId(((BillShowParameter) parameter).getPkId())) {
                    ((BillShowParameter) parameter).setPkId(row.getPkValue());
                }
                if (parameter.getStatus() == OperationStatus.ADDNEW) {
                    parameter.setStatus(OperationStatus.EDIT);
                }
            }
        }
        return result;
    }

    private static Object firstSuccessPk(OperationResult result) {
        List<Object> pks = result.getSuccessPkIds();
        return pks == null || pks.isEmpty() ? null : pks.get(0);
    }

    @Override public void returnDataToParent(Object data) { this.returnData = data; }
    @Override public void sendFormAction(IFormView view) { }
    @Override public void download(String url) { downloads.add(url); }
    @Override public void updateControlMetadata(String key, Map<String, Object> metadata) { }
    @Override public void showMessage(String msg) { messages.add(new Message("message", msg, null)); }
    @Override public void showErrorNotification(String msg) { messages.add(new Message("error", msg, null)); }
    @Override public void showSuccessNotification(String msg) { messages.add(new Message("success", msg, null)); }
    @Override public void showTipNotification(String msg) { messages.add(new Message("tip", msg, null)); }
    @Override public void showOperationResult(OperationResult result) { messages.add(new Message("operationResult", null, result)); }
    @Override public void showOperationResult(OperationResult result, String operateName) {
        messages.add(new Message("operationResult", operateName, result));
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        pendingConfirms.add(new Confirm(msg, null, listener));
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener listener) {
        pendingConfirms.add(new Confirm(msg, null, listener));
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes,
                            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps) {
        pendingConfirms.add(new Confirm(msg, detail, listener));
    }

    // ---------------------------------------------------------------- events raised by the model

    void firePropertyChanged(PropertyChangedArgs args) {
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.propertyChanged(args);
        }
    }

    void fireAfterAddRow(AfterAddRowEventArgs args) {
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.afterAddRow(args);
        }
    }

    // ---------------------------------------------------------------- stand-in only: what a user does

    /** A user clicks the control {@code key} (its registered click listeners hear it). */
    public void click(String key) {
        Control control = getControl(key);
        control.fireClick();
    }

    /** A user clicks the F7 button of the base-data field {@code fieldKey}; returns the beforeF7Select event. */
    public BeforeF7SelectEvent f7Click(String fieldKey) {
        BasedataEdit edit = getControl(fieldKey);
        return edit.fireBeforeF7Select(true);
    }

    /** The client raises a custom event of the control {@code key}. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(getControl(key), key, eventName, eventArgs);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.customEvent(args);
        }
    }

    /** A user deletes entry rows: beforeDeleteRow (may cancel), then the rows go. Returns whether they went. */
    public boolean deleteEntryRows(String entryKey, int... rows) {
        BeforeDeleteRowEventArgs args = new BeforeDeleteRowEventArgs(model, entryKey, rows);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.beforeDeleteRow(args);
        }
        if (args.isCancel()) {
            return false;
        }
        model.deleteEntryRows(entryKey, rows);
        return true;
    }

    /** A user answers the latest open confirm; its listener's plug-in (or every plug-in) hears confirmCallBack. */
    public void answerConfirm(MessageBoxResult result) {
        if (pendingConfirms.isEmpty()) {
            throw new IllegalStateException("no confirm is open on " + pageId);
        }
        answer(pendingConfirms.remove(pendingConfirms.size() - 1), result);
    }

    /** A user answers the open confirm with this callback id. */
    public void answerConfirm(String callBackId, MessageBoxResult result) {
        for (int i = pendingConfirms.size() - 1; i >= 0; i--) {
            if (callBackId.equals(pendingConfirms.get(i).getCallBackId())) {
                answer(pendingConfirms.remove(i), result);
                return;
            }
        }
        throw new IllegalStateException("no confirm " + callBackId + " is open on " + pageId);
    }

    private void answer(Confirm confirm, MessageBoxResult result) {
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, confirm.getCallBackId(), result);
        IFormPlugin target = confirm.getListener() == null ? null : confirm.getListener().getPlugin();
        fireAtTarget(target, plugin -> plugin.confirmCallBack(event));
    }

    // ---------------------------------------------------------------- stand-in only: what a test reads

    public Confirm getLastConfirm() { return pendingConfirms.isEmpty() ? null : pendingConfirms.get(pendingConfirms.size() - 1); }

    /** Every message, notification and operation result shown, in order. */
    public List<Message> getMessages() { return Collections.unmodifiableList(messages); }

    /** The texts shown with the given type ({@code message}, {@code error}, {@code tip}, {@code success}). */
    public List<String> getMessages(String type) {
        List<String> texts = new ArrayList<>();
        for (Message message : messages) {
            if (message.getType().equals(type)) {
                texts.add(message.getText());
            }
        }
        return texts;
    }
    public List<String> getShownMessages() { return getMessages("message"); }
    public List<String> getErrorNotifications() { return getMessages("error"); }
    public List<String> getTipNotifications() { return getMessages("tip"); }
    public List<String> getSuccessNotifications() { return getMessages("success"); }

    public List<OperationResult> getShownOperationResults() {
        List<OperationResult> results = new ArrayList<>();
        for (Message message : messages) {
            if ("operationResult".equals(message.getType())) {
                results.add(message.getOperationResult());
            }
        }
        return results;
    }

    /** The forms this form opened with showForm, in order (cancelled ones included). */
    public List<FormView> getChildViews() { return Collections.unmodifiableList(childViews); }

    /** The last form opened with this form id, or null. */
    public FormView getChildView(String formId) {
        for (int i = childViews.size() - 1; i >= 0; i--) {
            FormView child = childViews.get(i);
            String childFormId = child.getFormShowParameter().getFormId();
            String billFormId = child.getFormShowParameter() instanceof ListShowParameter
                ? ((ListShowParameter) child.getFormShowParameter()).getBillFormId() : null;
            if (formId.equals(childFormId) || formId.equals(billFormId)) {
                return child;
            }
        }
        return null;
    }
    public FormView getLastChildView() { return childViews.isEmpty() ? null : childViews.get(childViews.size() - 1); }

    public FormDataModel getFormDataModel() { return model; }
    public boolean isClosed() { return closed; }
    /** Whether a plug-in cancelled the opening in preOpenForm. */
    public boolean isCancelled() { return cancelled; }
    public String getCancelMessage() { return cancelMessage; }
    public OperationStatus getStatus() { return parameter.getStatus(); }

    /** Whether the control is shown: true unless setVisible(false, key) was the last call for it. */
    public boolean isVisible(String key) { return !Boolean.FALSE.equals(visible.get(key)); }
    /** The last setVisible value for the key, or null when never set. */
    public Boolean getVisibleState(String key) { return visible.get(key); }
    /** Whether the control is enabled: true unless setEnable(false, key) was the last call for it. */
    public boolean isEnable(String key) { return !Boolean.FALSE.equals(enable.get(key)); }
    /** Whether the field is enabled in an entry row (the row setting, else the field's). */
    public boolean isEnable(String key, int rowIndex) {
        Boolean rowValue = enable.get(key + "#" + rowIndex);
        return rowValue == null ? isEnable(key) : rowValue;
    }

    public List<String> getDownloads() { return Collections.unmodifiableList(downloads); }
    public ClientViewProxy getClientViewProxy() { return clientViewProxy; }
    public List<InvokedOperation> getInvokedOperations() { return Collections.unmodifiableList(invokedOperations); }

    @Override public String toString() { return "FormView[" + pageId + "]"; }
}
