/*
 * Drives the edit form of a review bill. It loads the bill's cooperation (coop) records, fills the
 * entry grid with one row per coop, builds one tab page per coop at runtime and embeds a read-only
 * coop form in each tab. It also shows status badges and a person info card that depend on the
 * bill status. Toolbar and row operations arrive in afterDoOperation, and most of them re-read the
 * current status through the application services before acting. They then either invoke a server
 * operation or open a modal whose closedCallBack or confirmCallBack finishes the work.
 * loadPageCoopData is the shared refresh path, and the custom parameter arrangeRecordId switches
 * several methods from the bill's live coops to one arrangement record's coops.
 */
package kd.tdc.cadm.formplugin.web.tenure.exped;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.external.CallRuleEngineService;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ExpedCoopBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.entity.ExamItemBo;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamPlanTypeEnum;
import kd.tdc.cadm.bussiness.domain.exped.entity.ExpedCoopBo;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.bussiness.util.UrlBuilder;
import kd.tdc.cadm.common.constants.AppointCommonConstants;
import kd.tdc.cadm.formplugin.web.formservice.ExamineFormService;
import kd.tdc.cadm.formplugin.web.formservice.TenureFormService;

import org.apache.commons.lang3.StringUtils;

/**
 * Registers itself as the F7 listener of the person field so that picking a person goes through
 * the tenure field instead.
 */
public class ExpedBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
    /**
     * Services are fetched once when the class loads and are shared by every form instance.
     */
    private static final CallRuleEngineService ruleService =
        ServiceFactory.getService(CallRuleEngineService.class);
    private static final CadmFormService cadmFormService =
        ServiceFactory.getService(CadmFormService.class);
    private static final ExamineFormService examineFormService =
        ServiceFactory.getService(ExamineFormService.class);
    private static final TenureApplicationService tenureService =
        ServiceFactory.getService(TenureApplicationService.class);
    private static final ExpedBillApplicationService expedBillApplicationService =
        ServiceFactory.getService(ExpedBillApplicationService.class);
    private static final ExpedCoopBillApplicationService expedCoopService =
        ServiceFactory.getService(ExpedCoopBillApplicationService.class);
    /**
     * Fetches the same service type as cadmFormService; only propertyChanged uses this field.
     */
    private static final CadmFormService cadmService =
        ServiceFactory.getService(CadmFormService.class);
    private static final TenureFormService TENURE_FORM_SERVICE =
        ServiceFactory.getService(TenureFormService.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The form must contain a base-data field keyed "person", or the cast fails here.
        BasedataEdit basedataEdit = getView().getControl("person");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // 选择任职者时不弹出人员列表，改为弹出任职记录的F7列表
        String fieldName = event.getProperty().getName();
        if (HRStringUtils.equals(fieldName, "person")) {
            BasedataEdit basedataEdit = (BasedataEdit)event.getSource();
            boolean f7Click = basedataEdit.isF7Click();

            // The person lookup is cancelled for every trigger. Only a real F7 click then opens
            // the tenure picker, and propertyChanged fills person from the chosen tenure.
            event.setCancel(true);
            // 如果不是点击 F7 事件引起，则不弹出任职记录的F7列表
            if (!f7Click) return;

            BasedataEdit control = getControl("tenure");
            control.click();
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // The grid listener is registered here, once per plugin instance, and runs each time rows
        // are packaged for the client.
        setColItemVisible();
    }

    private void setColItemVisible() {
        EntryGrid entryGrid = getView().getControl("entryentity");
        // Each row's coop status is read through the expedcoop reference on the row, so a row with
        // no coop gets a null status and all four checked items hide.
        entryGrid.addPackageDataListener(pkEvent -> {
            String coopstatus = pkEvent.getRowData().getString("expedcoop.coopstatus");
            if (pkEvent.getSource() instanceof OperationColumn && "operationcolumnap".equalsIgnoreCase(((OperationColumn)pkEvent.getSource()).getKey())) {
                List<OperationColItem> operationColItems = (List<OperationColItem>)pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    String operationKey = operationColItem.getOperationKey();
                    // Visibility by coop status: urge only for TO_BE_HANDLED, start only for
                    // NOT_START, restart only for TO_BE_HANDLED or COMPLETED, adjust person for
                    // NOT_START or TO_BE_HANDLED. For example, a COMPLETED row keeps only restart
                    // among these four, and items with any other key are left untouched.
                    boolean isHide = ("donothing_urge".equals(operationKey) && !ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopstatus)) ||
                        ("donothing_start_coop".equals(operationKey) && !ExpedCoopStatusEnum.NOT_START.getNumber().equals(coopstatus)) ||
                        ("donothing_restart_coop".equals(operationKey) && !ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopstatus) && !ExpedCoopStatusEnum.COMPLETED.getNumber().equals(coopstatus)) ||
                        ("adjust_person".equals(operationKey) && (!ExpedCoopStatusEnum.NOT_START.getNumber().equals(coopstatus) && !ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopstatus)));
                    if (isHide) {
                        // Hidden items are also locked, so the operation cannot be triggered from
                        // that row.
                        operationColItem.setVisible(false);
                        operationColItem.setLocked(true);
                    }
                }
            }
        });
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        // The restart confirm prompt is raised in afterDoOperation; only a Yes result on that
        // callback id runs the restart.
        if ("donothing_restart_coop".equals(callBackId) && MessageBoxResult.Yes.equals(evt.getResult())) {
            startCoopByType("restart_coop");
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Once custom params have been copied, the flag "false" makes later calls on the same page
        // return at once, before creator and create time are set again.
        String isDefault = getPageCache().get("isDefault");
        if (HRStringUtils.equals(isDefault, "false")) return;
        BillShowParameter showParameter = (BillShowParameter)getView().getFormShowParameter();
        Map<String, Object> customParams = showParameter.getCustomParams();

        getModel().setValue("creator", RequestContext.get().getCurrUserId());
        getModel().setValue("createtime", new Date());

        // Setting tenure fires propertyChanged, which reloads person from the tenure record and
        // renders the person card.
        if (!CollectionUtils.isEmpty(customParams)) {
            getPageCache().put("isDefault", "false");
            getModel().setValue("person", customParams.get("person"));
            getModel().setValue("tenure", customParams.get("tenure"));
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Coop data is loaded before binding, and the changed flag is cleared so that these
        // programmatic setValue calls are not treated as user edits.
        loadPageCoopData();
        getModel().setDataChanged(false);
    }

    private void loadPageCoopData() {
        DynamicObject dataEntity = getModel().getDataEntity();
        Long expedId = dataEntity.getLong("id");

        DynamicObject[] coopBills = getExpedCoopDataByExpedId(expedId);
        // With no coops the coop grid and detail panels are hidden and the empty placeholder is
        // shown instead.
        if (coopBills.length > 0) {
            // The steps run in this order because showExamCoopLayout targets tab pages by key, and
            // those pages exist only after createAp's result has been merged into the container.
            List<ExpedCoopBo> expedCoopBos = parseCoopBills(coopBills);
            // 设置考察协作班子信息 Entry 显示
            setExpedCoopEntryVisible(true);
            // 加载考察协作班子信息 Entry
            loadExamCoopEntry(expedCoopBos);
            // 加载领导干部协作的历史数据
            loadHisData(expedCoopBos);
            //加载协作项折叠面板总容器及签字项布局
            FlexPanelAp flexPanelAp = createAp(expedCoopBos);
            // The runtime controls built from the metadata are appended to the live container, and
            // its metadata is replaced, so the new tab pages can serve as targets for embedded
            // forms.
            Container flexPanel = getView().getControl("examdetailsflex");
            flexPanel.getItems().addAll(((Container)flexPanelAp.buildRuntimeControl()).getItems());
            getView().updateControlMetadata("examdetailsflex", flexPanelAp.createControl());
            getView().updateView("examdetailsflex");
            //刷新考察方案及考察完成度
            refreshValue(expedId);
            // 设置协作结果统计
            setResultStatistics(expedCoopBos);
            //显示当前按钮的签字项布局
            for (ExpedCoopBo examCoopBo : expedCoopBos) {
                // Keys have the form prefix-hyphen-coopId, for example
                // "examdetailstabpageap-1001", matching createAp; showExamCoopLayout splits the
                // key on the hyphen to get the id back.
                String key = "examdetailstabpageap-" + examCoopBo.getCoopId();
                showExamCoopLayout(key);
            }

            Tab tab = getControl("examdetailstabap");
            // The list is non-empty in this branch, and its first element is the first coop after
            // adjustCoopsBySeq reordering.
            String firstKey = "examdetailstabpageap-" + expedCoopBos.get(0).getCoopId();
            tab.activeTab(firstKey);
        } else {
            // 设置考察协作班子信息 Entry 显示
            setExpedCoopEntryVisible(false);
        }
        // Cleared again here because afterDoOperation calls this method outside the binding
        // events.
        getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = getModel().getDataEntity();

        // An empty ratio is shown as "-".
        if (HRStringUtils.isEmpty(dataEntity.getString("expedcoopratio"))) {
            dataEntity.set("expedcoopratio", "-");
        }
        String expedStatus = dataEntity.getString("expedstatus");
        DynamicObject person = dataEntity.getDynamicObject("person");
        // 未考察状态：先不显示headflexview基础信息视图
        if (ExpedStatusEnum.NOT.getNumber().equals(expedStatus)) {
            getView().setVisible(false, "headflexview");
            // 任职者为空时隐藏人员信息卡片
            if (Objects.isNull(person)) {
                getView().setVisible(false, "personinfocardedit");
            }
        } else if (HRStringUtils.isEmpty(expedStatus)) {
            getModel().setValue("expedstatus", ExpedStatusEnum.NOT.getNumber());
        } else {// 其他状态需要设置卡片的值
            getModel().setValue("billnocopy", dataEntity.getString("billno"));
            getModel().setValue("orgcopy", dataEntity.getDynamicObject("org").getString("name"));
            getModel().setValue("createtimecopy", dataEntity.getDate("createtime"));
            getModel().setValue("createdatenew", dataEntity.getDate("createtime"));
            getModel().setValue("creatorcopy", dataEntity.get("creator"));
            // 隐藏基础信息编辑界面
            getView().setVisible(false, "headflexedit");
            showPerInfoCardFlex(dataEntity, "personinfocardview");
        }
        if (!Objects.isNull(person)) { // 任职者不为空时，需要显示任职者信息
            showPerInfoCardFlex(dataEntity, "personinfocardedit");
        }
        // 按考察状态显示状态标识
        getView().setVisible(ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(expedStatus), "bestart");
        getView().setVisible(ExpedStatusEnum.IN_EXAMINE.getNumber().equals(expedStatus), "inexplore");
        getView().setVisible(ExpedStatusEnum.COMPLETE.getNumber().equals(expedStatus), "finishstatus");
        getView().setVisible(ExpedStatusEnum.TERMINATED.getNumber().equals(expedStatus), "stopstatus");
        // Clears the changed flag raised by the setValue calls above, such as the status default
        // and the copy fields.
        getModel().setDataChanged(false);
    }

    /**
     * Embeds the cadm_appointbaseinfo form read-only into the target container, passing the
     * department-employee id and employee id read from the bill's tenure record plus the person
     * id; tenure must be set.
     */
    private void showPerInfoCardFlex(DynamicObject dataEntity, String targetKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cadm_appointbaseinfo");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        DynamicObject tenureDy = tenureService.queryTenureOriginalOneById("depemp.id,employee.id", dataEntity.getDynamicObject("tenure").getPkValue());
        showParameter.setCustomParam("depEmpId", tenureDy.getString("depemp.id"));
        showParameter.setCustomParam("personId", dataEntity.getString("person.id")); // 人员ID
        showParameter.setCustomParam("employee", tenureDy.getString("employee.id"));
        showParameter.getOpenStyle().setTargetKey(targetKey);
        getView().showForm(showParameter);
    }

    /**
     * 获取考察协作相关的数据
     */
    private DynamicObject[] getExpedCoopDataByExpedId(Long expedId) {
        // 协作状态, 方案, 交互项, 交互项结果, 交互项说明, 考察方案条目 交互项结果,交互项分数,交互项备注
        String selectProperties =
            "coopstatus,expedplan,expedplan.examplanentry,coopresult,coopcomment,examsla,isurge,createtime,cooptaketime,itemgroup,entryentity.examitem,entryentity.score,entryentity.itemremark,examarrrecordid,startTime,handler,handletime";
        // With arrangeRecordId the coops of that arrangement record are loaded; without it the
        // bill's non-abandoned coops are loaded.
        Object arrangeRecordId = getView().getFormShowParameter().getCustomParams().get("arrangeRecordId");
        DynamicObject[] coops;
        if (arrangeRecordId != null) {
            coops = expedCoopService.queryExpedCoopByArrangeRecordId(selectProperties, Long.parseLong(arrangeRecordId.toString()));
        } else {
            // 返回未废弃的协作
            coops = expedCoopService.queryNotAbandonedDataByExpedId(selectProperties, expedId);
        }
        // Only in live mode, every coop not yet COMPLETED has its result, comment and all item
        // scores blanked on the loaded objects; nothing here saves them. Completed coops and
        // arrangement-record coops keep their values.
        if (arrangeRecordId == null) {
            Arrays.stream(coops).forEach(value -> {
                if (!(ExpedCoopStatusEnum.COMPLETED.getNumber().equals(value.getString("coopstatus")))) {
                    value.set("coopresult", "");
                    value.set("coopcomment", "");
                    DynamicObjectCollection entryEntity = value.getDynamicObjectCollection("entryentity");
                    entryEntity.forEach(element -> element.set("score", 0));
                }
            });
        }
        // Reordering by coop sequence fixes the row order, the tab order and which tab is
        // activated first.
        if (coops.length > 0) {
            // 按照协作顺序调整协作班子序列
            coops = expedCoopService.adjustCoopsBySeq(coops);
        }
        return coops;
    }

    /**
     * 设置考察协作班子信息 Entry 显示
     *
     * @param visible 是否可见
     */
    private void setExpedCoopEntryVisible(boolean visible) {
        // The coop panels and the empty placeholder are always toggled to opposite states.
        getView().setVisible(visible, "entryentity", "expedinfoflex", "expeddetailflex", "examdetailsflex");
        getView().setVisible(!visible, "emptyexpedcoopflex");

        String expedStatus = getModel().getDataEntity().getString("expedstatus");

        // nodataflex is hidden first and shown only when the bill is COMPLETE or TERMINATED and
        // there are no coops; in those two statuses recordsflex is disabled whether or not coops
        // exist.
        getView().setVisible(false, "nodataflex");
        if (ExpedStatusEnum.COMPLETE.getNumber().equals(expedStatus) || ExpedStatusEnum.TERMINATED.getNumber().equals(expedStatus)) {
            // 已完成、已终止 且无协作时展示”暂无数据“
            getView().setVisible(!visible, "nodataflex");
            getView().setEnable(false, "recordsflex");
        }
    }

    /**
     * Counts coops per non-empty result text. For example, results A, A, B and empty give "A 2"
     * and "B 1". In arrangement-record mode only coops with a non-zero handler id are counted.
     */
    private void setResultStatistics(final List<ExpedCoopBo> expedCoopBos) {

        Object arrangeRecordId = getView().getFormShowParameter().getCustomParams().get("arrangeRecordId");

        Map<String, Long> resultStatisticsMap;
        if (arrangeRecordId != null) {
            resultStatisticsMap = expedCoopBos.stream().filter(p -> p.getHandlerId() != null && p.getHandlerId() != 0L).map(ExpedCoopBo::getCoopResult).filter(HRStringUtils::isNotEmpty)
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        } else {
            resultStatisticsMap = expedCoopBos.stream().map(ExpedCoopBo::getCoopResult).filter(HRStringUtils::isNotEmpty)
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        }

        // groupingBy collects into a hash map, so the order of the joined entries is not fixed;
        // entries are separated by five spaces, and an empty result is shown as "-".
        String resultStatisticsStr = resultStatisticsMap.entrySet().stream()
            .map(entry -> MessageFormat.format("{0} {1}", entry.getKey(), entry.getValue())).collect(Collectors.joining("     "));

        Label resultStatisticsLabel = getControl("resultstatistics");
        if (HRStringUtils.isEmpty(resultStatisticsStr)) {
            resultStatisticsStr = "-";
        }
        resultStatisticsLabel.setText(resultStatisticsStr);
    }

    private void loadExamCoopEntry(final List<ExpedCoopBo> expedCoopBos) {
        // The grid is rebuilt from scratch, and rows are created in list order, so indexArr[i] is
        // the row for expedCoopBos.get(i).
        getModel().deleteEntryData("entryentity");
        int[] indexArr = getModel().batchCreateNewEntryRow("entryentity", expedCoopBos.size());
        for (int i = 0; i < indexArr.length; i++) {
            ExpedCoopBo expedCoopBo = expedCoopBos.get(i);
            getModel().setValue("expedcoop", expedCoopBo.getCoopId(), indexArr[i]);
            getModel().setValue("timeused", expedCoopBo.getTimeUsed(), indexArr[i]);
            // 如果已完成，则需要设置协作结果和协作说明
            if (ExpedCoopStatusEnum.COMPLETED.getNumber().equals(expedCoopBo.getCoopStatus())) {
                getModel().setValue("coopresultvalue", expedCoopBo.getCoopResult(), indexArr[i]);
                getModel().setValue("coopcomment", expedCoopBo.getCoopComment(), indexArr[i]);
            }
            // 待处理时显示催办
            boolean canUrge = HRStringUtils.equals(expedCoopBo.getCoopStatus(), ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber());
            // The urge link text is filled only on TO_BE_HANDLED rows, the same status for which
            // setColItemVisible keeps the urge item.
            String urge = ResManager.loadKDString("催办", "ExpedBillEdit_0", "tdc-cadm-formplugin");
            getModel().setValue("urge", canUrge ? urge : "", indexArr[i]);

            List<ExamItemBo> examItemBoList = expedCoopBo.getExamItemBoList();
            // The multi-value item field is set with an array of exam item ids, in the order
            // convertCoopBillToExamItemBos returned them.
            Object[] examItemIdArr = examItemBoList.stream().map(item -> item.getExamItemId()).toArray();
            getModel().setValue("planexpeditem", examItemIdArr, indexArr[i]);
        }

        // Pushing the grid to the client packages its rows, which runs the listener from
        // setColItemVisible.
        getView().updateView("entryentity");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        // On save, an empty or NOT status becomes TO_BE_EXAMINE before the save runs, so the first
        // save moves a new bill forward; any other status is left unchanged.
        if (HRStringUtils.equals(formOperate.getOperateKey(), "save")) {
            // 状态为空或未考察时保存，状态改为待启动
            String expedStatus = getModel().getDataEntity().getString("expedstatus");
            if (HRStringUtils.isEmpty(expedStatus) || ExpedStatusEnum.NOT.getNumber().equals(expedStatus)) {
                getModel().setValue("expedstatus", ExpedStatusEnum.TO_BE_EXAMINE.getNumber());
            }
        }
    }

    /**
     * Builds layout metadata: the container as defined for examdetailsflex, holding one TabAp with
     * one page per coop, keyed by coop id and titled with the item group name.
     */
    private FlexPanelAp createAp(List<ExpedCoopBo> expedCoopBos) {
        // 1、获取.ap中flexpanelap容器
        FlexPanelAp containerAp = cadmFormService.createFlexPanelAp("examdetailsflex");
        // 2、创建Tab页面TabAp对象并设置样式属性
        TabAp tabAp = new TabAp();
        tabAp.setKey("examdetailstabap");
        tabAp.setTabStyle(3);
        tabAp.setCanSlide(true);
        tabAp.setShowDropdownIcon(true);
        for (ExpedCoopBo expedCoopBo : expedCoopBos) {
            String itemGroupName = expedCoopBo.getItemGroupName();
            // 3、创建Tab页面下的页签TabPageAp对象
            TabPageAp tabPageAp = new TabPageAp();
            tabPageAp.setKey("examdetailstabpageap-" + expedCoopBo.getCoopId());
            tabPageAp.setName(new LocaleString(itemGroupName));
            // 4、将每一个页签TabPageAp对象放入tabAp的Items集合中
            tabAp.getItems().add(tabPageAp);
        }
        // 5、将tabAp对象增加到containerAp的Items集合中
        containerAp.getItems().add(tabAp);
        return containerAp;
    }

    /**
     * 解析协作信息，并转换为 ExpedCoopBo
     */
    private List<ExpedCoopBo> parseCoopBills(DynamicObject[] coopBills) {
        // Converts each coop record into an ExpedCoopBo in input order, so the list order matches
        // the sequence order set by getExpedCoopDataByExpedId.
        List<ExpedCoopBo> expedCoopBos = new ArrayList<>(coopBills.length);
        for (DynamicObject coopBill : coopBills) {
            Long coopBillId = coopBill.getLong("id");
            // Every coop must reference an item group, because its name is read without a null
            // check.
            String itemGroupName = coopBill.getDynamicObject("itemgroup").getString("name");
            String coopResult = coopBill.getString("coopresult");
            String coopComment = coopBill.getString("coopcomment");
            String coopStatus = coopBill.getString("coopstatus");
            // Read as a primitive long; loadHisData and setResultStatistics treat 0 as "no
            // handler".
            long handlerId = coopBill.getLong("handler.id");
            Date handleTime = coopBill.getDate("handletime");
            Date startTime = coopBill.getDate("starttime");
            BigDecimal timeUsed;
            // Completed coops use the stored take time; all others are recomputed against the
            // current clock each time the page loads.
            if (ExpedCoopStatusEnum.COMPLETED.getNumber().equals(coopStatus)) {
                timeUsed = coopBill.getBigDecimal("cooptaketime");
            } else {
                timeUsed = calculateProcessedTime(coopStatus, startTime);
            }
            List<ExamItemBo> examItemBoList = cadmFormService.convertCoopBillToExamItemBos(coopBill);

            ExpedCoopBo expedCoopBo = new ExpedCoopBo(coopBillId, itemGroupName, coopResult, coopComment, timeUsed, examItemBoList,
                coopStatus);
            expedCoopBo.setHandlerId(handlerId);
            expedCoopBo.setHandleTime(handleTime);
            expedCoopBos.add(expedCoopBo);
        }
        return expedCoopBos;
    }



    /**
     * 已用考察时间不是数据库中读取出来的，是通过当前时间-协作开始时间 计算出来
     */
    private BigDecimal calculateProcessedTime(String coopStatus, Date startTime) {
        // Only a TO_BE_HANDLED coop with a start time gets elapsed days, to one decimal, rounded
        // HALF_UP. With a day of 86,400,000 ms, 36 hours elapsed gives 129,600,000 / 86,400,000 =
        // 1.5. Every other case, including NOT_START, returns 0.
        if (ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus) && startTime != null) {
            Date currentDate = new Date();
            long num = currentDate.getTime() - startTime.getTime();
            BigDecimal costTimeMills = BigDecimal.valueOf(num);
            BigDecimal costDay = costTimeMills.divide(AppointCommonConstants.MILLISECONDS_IN_A_DAY, 1, RoundingMode.HALF_UP);
            return costDay;
        }
        return BigDecimal.ZERO;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Reacts only when tenure gets a non-null value; clearing tenure leaves person and the
        // card unchanged.
        if (HRStringUtils.equals(name, "tenure") && !Objects.isNull(getModel().getValue("tenure"))) {
            ChangeData[] changeSet = e.getChangeSet();
            // The first change-set entry carries the new tenure, and its pk is used to read the
            // person from the tenure record.
            DynamicObject newValue = (DynamicObject)changeSet[0].getNewValue();
            DynamicObject tenureDy =
                tenureService.queryTenureOriginalOneById("person", newValue.getPkValue());
            getModel().setValue("person", tenureDy.get("person"));
            // The service is called with the tenure field after person has been set from the
            // tenure record.
            cadmService.setPropertyNotDataChanged(getModel(), new String[]{"tenure"});
            getView().setVisible(Boolean.TRUE, "personinfocardedit");
            showPerInfoCardFlex(getModel().getDataEntity(), "personinfocardedit");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        DynamicObject dataEntity = getModel().getDataEntity(true);
        // The status is read once here from the model. Most later status checks in this method use
        // this value, not a fresh database read.
        String expedStatus = dataEntity.getString("expedstatus");
        // 保存成功后，需要同步相关信息
        if ("save".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // The flag is set by closedCallBack just before it invokes save after a finish or
            // terminate dialog. Here it suppresses the standard save message and is removed, so a
            // later manual save shows the message again.
            String invokeByFinishExped = getPageCache().get("invokeByFinishExped");
            if (invokeByFinishExped != null) {
                args.getOperationResult().setShowMessage(false);
                getPageCache().remove("invokeByFinishExped");
            }
            // After each successful save the bill status and ratio are copied to the tenure
            // record, and the result field is sent as a single space; refresh then reloads the
            // form.
            Map<String, Object> paramMap = Maps.newHashMap();
            paramMap.put("expedstatus", dataEntity.getString("expedstatus"));
            paramMap.put("expedcoopratio", dataEntity.getString("expedcoopratio"));
            paramMap.put("expedresult", " ");
            long tenureId = dataEntity.getDynamicObject("tenure").getLong("id");
            tenureService.updateExpedBillInfo(tenureId, dataEntity.getLong("id"), paramMap);
            getView().invokeOperation("refresh");
        }
        // Successful start and restart operations reload the coop grid, tabs and statistics.
        if ("start_coop".equals(operateKey) && args.getOperationResult().isSuccess()) {
            loadPageCoopData();
        }
        if ("restart_coop".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // 刷新界面
            loadPageCoopData();
        }
        //启动考察（作用于暂无数据）
        if ("donothing_startexped".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // The status is re-read from the database. A set status other than TO_BE_EXAMINE or
            // IN_EXAMINE stops with a refresh-the-page error, while a blank status or a missing
            // bill passes.
            long id = dataEntity.getLong("id");
            DynamicObject bill = expedBillApplicationService.queryOne("expedstatus", id);
            if (bill != null) {
                String examineStatus = bill.getString("expedstatus");
                if (StringUtils.isNotBlank(examineStatus) && !ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(examineStatus) && !ExpedStatusEnum.IN_EXAMINE.getNumber().equals(examineStatus)) {
                    getView().showErrorNotification(ResManager.loadKDString("操作失败，因该考察记录单状态已更新，请先刷新页面。", "ExpedBillEdit_5", "tdc-cadm-formplugin"));
                    return;
                }
            }
            // 查询方案
            DynamicObject tenureDy = dataEntity.getDynamicObject("tenure");
            tenureDy.set("creator", dataEntity.get("creator"));
            tenureDy.set("org", dataEntity.get("org"));
            List<Long> planIds = ruleService.matchExpedPlan(tenureDy);
            List<Long> ids = examineFormService.getControlledExamPlanData(planIds, getModel().getDataEntity().getLong("org.id"), ExamPlanTypeEnum.POSITIVE_EXAM);
            if (CollectionUtils.isEmpty(ids)) {
                // 如果方案为空情况，提示错误信息并返回
                getView().showErrorNotification(ResManager.loadKDString("未匹配到可用的考察方案，请检查考察方案或规则策略是否配置正确。", "ExpedBillEdit_1", "tdc-cadm-formplugin"));
                return;
            } else {
                FormShowParameter parameter = new FormShowParameter();
                parameter.setCustomParam("tenure",
                    SerializationUtils.serializeToBase64(dataEntity.getDynamicObject("tenure")));
                parameter.setCustomParam("id", dataEntity.getLong("id"));
                DynamicObjectCollection entryentityList = dataEntity.getDynamicObjectCollection("entryentity");
                // Picks the dialog mode. No rows leaves both flags false. Any row TO_BE_HANDLED or
                // COMPLETED means restart. Otherwise it means adjusting the plan; for example, two
                // NOT_START rows give adjustexamplan true.
                boolean isRestartExamCoop = false;
                boolean isAdjustExamPlan = false;
                //判断是调整考察方案还是重启考察
                if (!entryentityList.isEmpty()) {
                    long count = entryentityList.stream().filter(p -> p.get("expedcoop.coopstatus").equals(ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber()) || p.get("expedcoop.coopstatus").equals(ExpedCoopStatusEnum.COMPLETED.getNumber())).count();
                    if (count > 0) {
                        // 重启
                        isRestartExamCoop = true;
                    } else {
                        //调整
                        isAdjustExamPlan = true;
                    }
                }
                parameter.setCustomParam("isRestartExamCoop", isRestartExamCoop);
                parameter.setCustomParam("adjustexamplan", isAdjustExamPlan);
                parameter.setFormId("cadm_startexped");
                parameter.setCustomParam("expedplan", ids);
                parameter.setFormId("cadm_startexped");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                // The close callback reuses the operate key as its action id, which closedCallBack
                // matches to finish the start.
                parameter.setCloseCallBack(new CloseCallBack(this, operateKey));
                getView().showForm(parameter);
            }
        }
        //查看历史动态
        if ("showexamhistory".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // 显示历史动态
            showExamHistory();
        }
        // 启动协作
        if ("donothing_start_coop".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // Starting a coop needs no confirmation; startCoopByType does its own checks.
            startCoopByType("start_coop");
        }
        // 重启协作
        if ("donothing_restart_coop".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // Reads a fresh status and falls back to the model's status if the bill is not found.
            // The restart itself runs only after the user confirms, through confirmCallBack.
            DynamicObject currentExped = expedBillApplicationService.queryOne("expedstatus", Long.parseLong(getModel().getDataEntity().getPkValue().toString()));
            String currentStatus = currentExped != null ? currentExped.getString("expedstatus") : expedStatus;
            if (!ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(currentStatus) && !ExpedStatusEnum.IN_EXAMINE.getNumber().equals(currentStatus)) {
                getView().showErrorNotification(ResManager.loadKDString("操作失败，因该考察记录单状态已更新，请先刷新页面。", "ExpedBillEdit_5", "tdc-cadm-formplugin"));
                return;
            }
            getView().showConfirm(
                ResManager.loadKDString("重启成功后将会废弃之前已启动的考察协作任务，并生成新的考察协作任务，确定要重启吗？",
                    "ExpedBillEdit_9", "tdc-cadm-formplugin"),
                MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener("donothing_restart_coop", this));
        }
        //干部协作调整
        if ("adjust_person".equals(operateKey) && args.getOperationResult().isSuccess()) {
            adjustPerson();
        }
        // 启动考察成功，刷新考察协作
        if ("save_startexam".equals(operateKey) && args.getOperationResult().isSuccess()) {
            loadPageCoopData();
        }
        // 催办
        if ("donothing_urge".equals(operateKey) && args.getOperationResult().isSuccess()) {
            urge();
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, operateKey));
        // 完成考察操作
        if ("donothing_finishexped".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // 只有待启动、考察中的数据可以完成考察
            if (!ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(expedStatus) && !ExpedStatusEnum.IN_EXAMINE.getNumber().equals(expedStatus)) {
                getView().showErrorNotification(ResManager.loadKDString("只可对待启动、考察中的数据执行完成考察操作。", "ExpedBillEdit_2", "tdc-cadm-formplugin"));
                return;
            }
            // The finish window's close callback carries the operate key, so closedCallBack
            // receives its success map under "donothing_finishexped".
            TENURE_FORM_SERVICE.showFinishWindow(getView(), getModel().getDataEntity().getPkValue(),
                new CloseCallBack(this, operateKey));
        } else if ("donothing_stopexped".equals(operateKey) && args.getOperationResult().isSuccess()) { // 终止考察操作
            // 只有待启动、考察中的数据可以终止考察
            if (!ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(expedStatus) && !ExpedStatusEnum.IN_EXAMINE.getNumber().equals(expedStatus)) {
                getView().showErrorNotification(ResManager.loadKDString("只可对待启动、考察中的数据执行终止考察操作。", "ExpedBillEdit_3", "tdc-cadm-formplugin"));
                return;
            }
            // The terminate window is given the person name; its returned map supplies success and
            // terminatereason to closedCallBack.
            TENURE_FORM_SERVICE.showTerminateWindow(getView(), dataEntity.get("person.name"), null,
                new CloseCallBack(this, operateKey));
        }
        // After a failed save or submit, the coop panels are reloaded and the grid is pushed again
        // so the row operation items are recomputed.
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess() && ("save".equals(operateKey)
            || "submit".equals(operateKey))) {
            loadPageCoopData();
            setColItemVisible();
            getView().updateView("entryentity");
        }
    }

    /**
     * Urges the current row's coop only if a fresh read shows it TO_BE_HANDLED. The coop id is
     * passed to the "urge" operation as the option variable "id". Afterwards only the grid is
     * rebuilt from fresh coop data; tabs and statistics are not.
     */
    private void urge() {
        int currentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRow = getModel().getEntryRowEntity("entryentity", currentRowIndex);
        long examCoopId = entryRow.getDynamicObject("expedcoop").getLong("id");
        DynamicObject examCoop = expedCoopService.queryExpedCoopById(examCoopId);
        String coopStatus = examCoop.getString("coopStatus");
        if (!ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus)) {
            getView().showErrorNotification(ResManager.loadKDString("操作失败，因该考察协作状态已更新，请先刷新页面。", "ExpedBillEdit_7", "tdc-cadm-formplugin"));
            return;
        }
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("id", String.valueOf(examCoopId));
        getView().invokeOperation("urge", operateOption);
        // 刷新界面
        Long id = (Long)getModel().getValue("id");
        DynamicObject[] examCoopArr = getExpedCoopDataByExpedId(id);
        List<ExpedCoopBo> expedCoopBos = parseCoopBills(examCoopArr);
        loadExamCoopEntry(expedCoopBos);
    }

    /**
     * 干部协作调整
     */
    private void adjustPerson() {
        int currentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryentity = getModel().getEntryRowEntity("entryentity", currentRowIndex);
        long coopId = entryentity.getLong("expedcoop.id");
        DynamicObject examCoop = expedCoopService.queryExpedCoopBillById("coopStatus", coopId);
        String coopStatus = examCoop.getString("coopStatus");
        DynamicObject exped = expedBillApplicationService.queryOne("expedstatus", Long.parseLong(getModel().getDataEntity().getPkValue().toString()));
        String expedStatus = exped.getString("expedstatus");
        boolean isAllow = (ExpedCoopStatusEnum.NOT_START.getNumber().equals(coopStatus) || ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus)) && ExpedStatusEnum.IN_EXAMINE.getNumber().equals(expedStatus);
        if (!isAllow) {
            getView().showErrorNotification(ResManager.loadKDString("操作失败，因该考察协作状态已更新，请先刷新页面。", "ExpedBillEdit_7", "tdc-cadm-formplugin"));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("currentRowIndex", currentRowIndex);
        parameter.setFormId("cadm_expedadjustperson");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, "expedAdjustPersonCloseCallBack"));
        getView().showForm(parameter);
    }

    /**
     * 显示历史动态
     */
    private void showExamHistory() {
        // 1、获取模型对象，主要为采集单据数据
        DynamicObject dataEntity = getModel().getDataEntity();
        // 2、打开考察记录历史动态弹出页面。
        FormShowParameter parameter = new FormShowParameter();
        // The history dialog receives only the bill id.
        parameter.setCustomParam("id", dataEntity.getLong("id")); // 传递当前ID
        parameter.setFormId("cadm_expedhisdynamic");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, "expedHisCloseCallback"));
        getView().showForm(parameter);
    }

    /**
     * Both start and restart need at least one handler on the row's coop, and then fresh coop and
     * bill statuses. Start needs a NOT_START coop; restart rejects NOT_START, ABANDONED and
     * TERMINATED coops. Both reject a COMPLETE or TERMINATED bill.
     */
    private void startCoopByType(String type) {
        int currentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryentity = getModel().getEntryRowEntity("entryentity", currentRowIndex);
        // 是否存在考察组成员，不存在则提示不能启动协作
        DynamicObjectCollection coopHandler = entryentity.getDynamicObjectCollection("expedcoop.coophandler");
        if (coopHandler.isEmpty()) {
            getView().showErrorNotification(ResManager.loadKDString("考察组成员为空无法启动考察协作，请先录入考察组成员。", "ExpedBillEdit_10", "tdc-cadm-formplugin"));
            return;
        }
        long coopId = entryentity.getLong("expedcoop.id");
        DynamicObject examCoop = expedCoopService.queryExpedCoopBillById("coopStatus", coopId);
        String coopStatus = examCoop.getString("coopStatus");
        DynamicObject exped = expedBillApplicationService.queryOne("expedstatus", Long.parseLong(getModel().getDataEntity().getPkValue().toString()));
        String expedStatus = exped.getString("expedstatus");
        if ("start_coop".equals(type) && (!ExpedCoopStatusEnum.NOT_START.getNumber().equals(coopStatus) || ExpedStatusEnum.COMPLETE.getNumber().equals(expedStatus) || ExpedStatusEnum.TERMINATED.getNumber().equals(expedStatus))) {
            getView().showErrorNotification(ResManager.loadKDString("启动失败，因该考察协作状态已更新，请先刷新页面。", "ExpedBillEdit_8", "tdc-cadm-formplugin"));
            return;
        }
        if ("restart_coop".equals(type) && (ExpedCoopStatusEnum.NOT_START.getNumber().equals(coopStatus) || ExpedCoopStatusEnum.ABANDONED.getNumber().equals(coopStatus) || ExpedCoopStatusEnum.TERMINATED.getNumber().equals(coopStatus) || ExpedStatusEnum.COMPLETE.getNumber().equals(expedStatus) || ExpedStatusEnum.TERMINATED.getNumber().equals(expedStatus))) {
            getView().showErrorNotification(ResManager.loadKDString("重启失败，因该考察协作状态已更新，请先刷新页面。", "ExpedBillEdit_11", "tdc-cadm-formplugin"));
            return;
        }
        // The type and coop id travel as option variables; on success afterDoOperation reloads the
        // coop panels for either type.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("coop_type", type);
        operateOption.setVariableValue("coopId", String.valueOf(coopId));
        if ("restart_coop".equals(type)) {
            getView().invokeOperation("restart_coop", operateOption);
        } else if ("start_coop".equals(type)) {
            getView().invokeOperation("start_coop", operateOption);
        }
    }

    /**
     * 从考察安排记录打开时，加载历史的协作完成度及考察方案
     */
    private void loadHisData(List<ExpedCoopBo> examCoopBos) {
        Object arrangeRecordId = getView().getFormShowParameter().getCustomParams().get("arrangeRecordId");
        // Only in arrangement-record mode: ratio = coops with a handler × 100 / all coops, to one
        // decimal, HALF_UP. For example, 2 of 3 gives 200 / 3 = 66.7, shown as "66.7%"; none gives
        // "0%".
        if (arrangeRecordId != null) {
            long handlerNum = examCoopBos.stream().filter(p -> p.getHandlerId() != 0).count() * 100;
            BigDecimal ratio = BigDecimal.ZERO;
            if (handlerNum != 0) {
                // 计算协作组完成比例
                ratio = new BigDecimal(handlerNum).divide(new BigDecimal(examCoopBos.size()), 1, BigDecimal.ROUND_HALF_UP);
            }
            String ratioStr = ratio.toString() + "%";
            getModel().setValue("expedcoopratio", ratioStr);
            // The plan shown comes from the arrangement record rather than from the bill.
            DynamicObject expedArrange = expedBillApplicationService.getExpedArrangeHisById("examplanid.id", Long.parseLong(arrangeRecordId.toString()));
            long expedplanid = expedArrange.getLong("examplanid.id");
            getModel().setValue("expedplan", expedplanid);
        }
    }

    // 刷新考察方案、考察完成度的值
    private void refreshValue(Long expedId) {
        // Live mode only; in arrangement-record mode loadHisData has already set these two fields.
        Object arrangeRecordId = getView().getFormShowParameter().getCustomParams().get("arrangeRecordId");
        if (arrangeRecordId != null) {
            return;
        }
        DynamicObject exped = expedBillApplicationService.queryOne("expedcoopratio,expedplan", expedId);
        String expedcoopratio = exped.getString("expedcoopratio");
        // The plan is read through its id column "expedplan_id"; a blank stored ratio is shown as
        // "-".
        long expedplanId = exped.getLong("expedplan_id");
        getModel().setValue("expedplan", expedplanId);
        if (StringUtils.isBlank(expedcoopratio)) {
            getModel().setValue("expedcoopratio", "-");
        } else {
            getModel().setValue("expedcoopratio", expedcoopratio);
        }
        getView().updateView("expedcoopratio");

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // Tenure is read before any action id is checked, so tenure must be set whenever any child
        // form closes.
        long tenureId = getModel().getDataEntity().getDynamicObject("tenure").getLong("id");
        // 完成考察操作,或是第二次弹窗提示确认完成考察后进入
        if ("donothing_finishexped".equals(actionId) && evt.getReturnData() instanceof Map) {
            Object returnData = evt.getReturnData();
            // The returned map is expected to carry a Boolean success entry.
            Boolean success = (Boolean)((Map)returnData).get("success");
            if (success) {
                // Order: save runs with its message suppressed, then the bill is marked COMPLETE
                // with no reason, the form turns read-only, and refresh reloads it.
                getPageCache().put("invokeByFinishExped", "true");
                getView().invokeOperation("save");
                expedBillApplicationService.completeOrTerminateExpedBill(ExpedStatusEnum.COMPLETE, null, tenureId,
                    (Long)getModel().getDataEntity().getPkValue());
                getView().showSuccessNotification(ResManager.loadKDString("完成考察操作成功。", "ExpedBillEdit_4", "tdc-cadm-formplugin"));
                getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                getView().invokeOperation("refresh");
            }
        }
        // 终止操作
        if ("donothing_stopexped".equals(actionId) && evt.getReturnData() instanceof Map) {
            Object returnData = evt.getReturnData();
            Boolean success = (Boolean)((Map)returnData).get("success");
            if (success) {
                // 设置状态为锁定,并且不显示保存的公共消息
                getPageCache().put("invokeByFinishExped", "true");
                getView().invokeOperation("save");
                // 根据考察单ID更新相关状态
                expedBillApplicationService.completeOrTerminateExpedBill(ExpedStatusEnum.TERMINATED,
                    ((Map)returnData).get("terminatereason"), tenureId, (Long)getModel().getDataEntity().getPkValue());
                getView().showSuccessNotification(ResManager.loadKDString("终止考察操作成功。", "ExpedBillEdit_12", "tdc-cadm-formplugin"));
                getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                getView().invokeOperation("refresh");
            }
        }
        //启动考察操作
        if ("donothing_startexped".equals(actionId) && evt.getReturnData() instanceof Map) {
            Map<String, Object> returnData = CastUtils.castMap(evt.getReturnData(), String.class);
            Boolean success = (Boolean)returnData.get("success");
            if (success) {
                // Starting the review after the dialog is delegated entirely to the form service,
                // which receives the close event.
                TENURE_FORM_SERVICE.expedStartOpAfterCloseCallBack(getView(), evt);
            }
        }
        //干部协作调整回调
        if ("expedAdjustPersonCloseCallBack".equals(actionId)) {
            Map<String, Object> returnData = CastUtils.castMap(evt.getReturnData(), String.class);
            // An empty return map means nothing is applied.
            if (!returnData.isEmpty()) {
                int currentRowIndex = (int)returnData.get("currentRowIndex");
                DynamicObjectCollection coophandler = (DynamicObjectCollection)returnData.get("coophandler");
                DynamicObjectCollection interviewee = (DynamicObjectCollection)returnData.get("interviewee");
                DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", currentRowIndex);
                long coopId = entryRowEntity.getLong("expedcoop.id");
                DynamicObject expedCoop = expedCoopService.queryExpedCoopById(coopId);
                String coopStatus = expedCoop.getString("coopStatus");
                // The coop status is re-read because it may have changed while the dialog was
                // open.
                if (ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus) || ExpedCoopStatusEnum.NOT_START.getNumber().equals(coopStatus)) {
                    //判断协作组成员是否发生了新增，如果有新增，需要给新增人员发送消息，如果有减少，不用处理。
                    DynamicObjectCollection beforeCoopHandler = entryRowEntity.getDynamicObjectCollection("expedcoop.coophandler");
                    DynamicObjectCollection beforeInterviewee = entryRowEntity.getDynamicObjectCollection("expedcoop.interviewee");
                    // Handler ids are compared as sets: added = after − before. For example,
                    // before {1, 2} and after {2, 3} give {3}; removed handlers get no message.
                    Set<Long> before = beforeCoopHandler.stream().map(p -> p.getLong("fbasedataid_id")).collect(Collectors.toSet());
                    Set<Long> after = coophandler.stream().map(p -> p.getLong("fbasedataid_id")).collect(Collectors.toSet());
                    Set<Long> addHandler = new HashSet<>(16);
                    addHandler.addAll(after);
                    addHandler.removeAll(before);
                    // 设置协作的相关接收人
                    entryRowEntity.set("expedcoop.coophandler", coophandler);
                    entryRowEntity.set("expedcoop.interviewee", interviewee);
                    expedCoop.set("coophandler", coophandler);
                    expedCoop.set("interviewee", interviewee);
                    // The coop update and the message share one transaction. Any exception marks
                    // it for rollback and is not rethrown; the row's previous values are restored
                    // and an error notification is shown instead.
                    TXHandle txhandle = TX.required();
                    try {
                        expedCoopService.updateExpedCoop(expedCoop);
                        // Messages go only to added handlers and only when the coop is already
                        // TO_BE_HANDLED; the link opens cadm_expedcooperate with the coop id as
                        // formPkId.
                        if (!CollectionUtils.isEmpty(addHandler) && !ExpedCoopStatusEnum.NOT_START.getNumber().equals(coopStatus)) {
                            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_expedcooperate").setParameter("formPkId", String.valueOf(coopId)).builder();
                            BosMessageService.sendTemplateMessage(contentUrl, new ArrayList<>(addHandler), coopId, "cadm_expedcooperate", "cadm_startexplore", coopId);
                        }
                        getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "ExpedBillEdit_13", "tdc-cadm-formplugin"));
                        getView().updateView("entryentity");
                    } catch (Exception exc) {
                        // On failure the row gets its previous handlers and interviewees back so
                        // the grid matches the stored coop.
                        txhandle.markRollback();
                        entryRowEntity.set("expedcoop.coophandler", beforeCoopHandler);
                        entryRowEntity.set("expedcoop.interviewee", beforeInterviewee);
                        getView().updateView("entryentity");
                        getView().showErrorNotification(ResManager.loadKDString("操作失败。", "ExpedBillEdit_14", "tdc-cadm-formplugin"));
                    } finally {
                        // The transaction handle is closed on every path, after success or
                        // rollback.
                        txhandle.close();
                    }
                } else {
                    getView().showErrorNotification(ResManager.loadKDString("操作失败，因该考察协作状态已更新，请先刷新页面。", "ExpedBillEdit_7", "tdc-cadm-formplugin"));
                }
            }
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        BillShowParameter showParameter = (BillShowParameter)args.getFormShowParameter();
        // A formPkId custom parameter, which must be a String, overrides the pk so the bill can be
        // opened by id.
        String pkValue = (String)showParameter.getCustomParam("formPkId");
        if (HRStringUtils.isNotEmpty(pkValue)) {
            showParameter.setPkId(Long.valueOf(pkValue));
        }
        Long pkId = (Long)showParameter.getPkId();
        // With no pk or a pk of 0 the form opens as a new bill, with no caption or status change.
        if (Objects.isNull(pkId) || pkId == 0L) {
            return;
        }
        DynamicObject dynamicObject = expedBillApplicationService.queryExpedOneById("person.name,expedstatus", pkId);
        if ("cadm_expedbill".equals(showParameter.getFormId())) {
            String customCaption = (String)showParameter.getCustomParam("caption");
            // For cadm_expedbill the caption template is filled with the person's name, and a
            // non-empty caption parameter replaces it.
            String caption = ResManager.loadKDString("转正考察记录-%s", "ExpedBillEdit_6", "tdc-cadm-formplugin", dynamicObject.getString("person.name"));
            if (HRStringUtils.isNotEmpty(customCaption)) {
                caption = customCaption;
            }
            showParameter.setCaption(caption);
        }
        // Statuses that isViewStatus accepts open the bill read-only.
        if (ExpedStatusEnum.isViewStatus(dynamicObject.getString("expedstatus"))) showParameter.setStatus(OperationStatus.VIEW);
    }

    /**
     * 显示当前按钮的签字项布局
     * @param tabKey 页签
     */
    private void showExamCoopLayout(String tabKey) {
        // The key prefix contains no hyphen, so element 1 of the split is the coop id.
        String[] split = tabKey.split("-");
        Long coopId = Long.valueOf(split[1]); // 获取协作Id
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setPkId(coopId);
        Map<String, Object> customMap = Maps.newHashMap();
        // The embedded coop form is opened in view mode inside the tab page, with the
        // showFromExamBill flag as its only custom parameter.
        customMap.put("showFromExamBill", true);
        billShowParameter.setCustomParams(customMap);
        billShowParameter.setFormId("cadm_expedcoop_embed"); // 设置考察协作嵌入表单标识
        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer); // 在容器面板中打开
        billShowParameter.getOpenStyle().setTargetKey(tabKey); // 子表单添加到哪个容器中
        billShowParameter.setStatus(OperationStatus.VIEW); // 查看状态
        billShowParameter.setBillStatus(BillOperationStatus.VIEW);
        getView().showForm(billShowParameter); // 展示动态表单
    }


}
