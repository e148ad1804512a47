/*
 * Drives the examination-record bill form. It loads the bill's examination collaborations through
 * the application services and fills the entry grid with them. It builds one tab page per
 * collaboration, embeds a read-only collaboration form in each page, and shows ratio, plan and
 * result-count figures. Row actions arrive as donothing_* or adjust_person operations in
 * afterDoOperation; before invoking the real start, restart or urge operation or opening a dialog,
 * that code re-reads collaboration and bill status from storage, and it reloads the page after
 * success. Submission first passes through before_submit, which asks for confirmation when a
 * collaboration is still to be handled. When an arrangeRecordId custom parameter is present,
 * collaborations come from that arrange record, nothing is masked, and the ratio and plan are
 * computed here rather than read from the bill.
 */
package kd.tdc.cadm.formplugin.web.examine;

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
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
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
import kd.tdc.cadm.bussiness.application.service.ExamCoopBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.entity.ExamCoopBo;
import kd.tdc.cadm.bussiness.domain.examine.entity.ExamItemBo;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamPlanTypeEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.bussiness.util.UrlBuilder;
import kd.tdc.cadm.common.constants.AppointCommonConstants;
import kd.tdc.cadm.formplugin.web.formservice.ExamineFormService;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 考察记录单编辑插件
 */
public class ExamineBillEdit extends HRCoreBaseBillEdit {

    /**
     * The four services are looked up once when the class loads and are shared by every form
     * instance. All reads and writes of stored bills and collaborations in this class go through
     * them or through the page model.
     */
    private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);
    private static final ExamineFormService examineFormService = ServiceFactory.getService(ExamineFormService.class);
    private static final ExamineBillApplicationService examineBillApplicationService = ServiceFactory.getService(ExamineBillApplicationService.class);
    private static final ExamCoopBillApplicationService examCoopBillApplicationService = ServiceFactory.getService(ExamCoopBillApplicationService.class);

    @Override
    public void initialize() {
        super.initialize();
        // Registering the grid packaging listener here means the operation-column visibility rules
        // in setColItemVisible are applied every time grid rows are packaged for display,
        // including after the rows are rebuilt.
        setColItemVisible();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        // 提交考察弹出二次确认弹框
        if ("before_submit".equals(operateKey)) {
            // Collaboration status is read from storage for this bill's id, not from the grid.
            // Only collaborations whose coopstatus equals TO_BE_HANDLED trigger the confirmation.
            long examineId = (long)this.getModel().getDataEntity().getLong("id");
            DynamicObject[] coops = examineBillApplicationService.queryExamineCoopById("coopstatus", examineId);
            boolean existUnHandledCoop = Arrays.stream(coops).anyMatch((coop)-> ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coop.getString("coopstatus")));
            if (existUnHandledCoop) {
                this.getView().showConfirm(ResManager.loadKDString("存在未提交的考察协作待办，提交后未完成的考察协作将关闭，是否确认要提交考察？", "ExamineBillEdit_2", "tdc-cadm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("before_submit", this));
                // Cancelling before_submit means the real submit is left to confirmCallBack, which
                // invokes it only when the prompt returns Yes.
                args.setCancel(true);
            } else {
                // With no pending collaboration, submit is invoked at once with no prompt.
                this.getView().invokeOperation("submit");
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        // Only a Yes result continues the submission; any other answer drops it, and before_submit
        // stays cancelled.
        if ("before_submit".equals(callBackId) && MessageBoxResult.Yes.equals(evt.getResult())) {
            this.getView().invokeOperation("submit");
        }
        // This prompt is shown by afterDoOperation only after it has checked the bill status for
        // donothing_restart_coop. startCoopByType then checks the collaboration and bill status
        // once more before restarting.
        if ("donothing_restart_coop".equals(callBackId) && MessageBoxResult.Yes.equals(evt.getResult())) {
            this.startCoopByType("restart_coop");
        }
    }

    /**
     * Validates the current grid row's collaboration against fresh stored status and, when the
     * requested transition is still allowed, invokes start_coop or restart_coop. The type string
     * selects both the rule set and the operation key. The page row is read as a non-business data
     * package, so its values are what the page last loaded.
     */
    private void startCoopByType(String type) {
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        // 非业务数据包
        DynamicObject entryentity = this.getModel().getEntryRowEntity("entryentity", currentRowIndex);
        DynamicObjectCollection coopHandler = entryentity.getDynamicObjectCollection("examinecoop.coophandler");
        // A collaboration without members can be neither started nor restarted. The members are
        // taken from the page row, so this check runs before any storage read.
        if (coopHandler.isEmpty()) {
            this.getView().showErrorNotification(ResManager.loadKDString("考察组成员为空无法启动考察协作，请先录入考察组成员。", "ExamineBillEdit_5", "tdc-cadm-formplugin", new Object[0]));
            return;
        }
        long coopId = entryentity.getLong("examinecoop.id");
        // Collaboration and bill status are re-read from storage instead of trusting the page.
        // This catches a change made elsewhere after the page was loaded, and the user is asked to
        // refresh.
        DynamicObject examCoop = examCoopBillApplicationService.queryExamCoopBillById("coopStatus", coopId);
        String coopStatus = examCoop.getString("coopStatus");

        DynamicObject examine = examineBillApplicationService.queryOne("examinestatus", this.getModel().getDataEntity().getPkValue());
        String examineStatus = examine.getString("examinestatus");
        // 状态更新防并发
        if ("start_coop".equals(type) && (!ExamCoopStatusEnum.NOT_START.getNumber().equals(coopStatus) ||
                ExamineStatusEnum.COMPLETE.getNumber().equals(examineStatus) || ExamineStatusEnum.TERMINATED.getNumber().equals(examineStatus))) {
            // Start is valid only from NOT_START while the bill is neither COMPLETE nor
            // TERMINATED. For example, a collaboration already TO_BE_HANDLED, or any collaboration
            // on a TERMINATED bill, is rejected here.
            this.getView().showErrorNotification(ResManager.loadKDString("启动失败，因该考察协作状态已更新，请先刷新页面。", "ExamineBillEdit_22", "tdc-cadm-formplugin", new Object[0]));
            return;
        }
        if ("restart_coop".equals(type) && (ExamCoopStatusEnum.NOT_START.getNumber().equals(coopStatus) || ExamCoopStatusEnum.DISCARD.getNumber().equals(coopStatus) ||
                ExamCoopStatusEnum.TERMINATED.getNumber().equals(coopStatus) || ExamineStatusEnum.COMPLETE.getNumber().equals(examineStatus) || ExamineStatusEnum.TERMINATED.getNumber().equals(examineStatus))) {
            // Restart is refused for a NOT_START, DISCARD or TERMINATED collaboration, or for a
            // COMPLETE or TERMINATED bill. A TO_BE_HANDLED or COMPLETED collaboration on a bill in
            // progress passes.
            this.getView().showErrorNotification(ResManager.loadKDString("重启失败，因该考察协作状态已更新，请先刷新页面。", "ExamineBillEdit_23", "tdc-cadm-formplugin", new Object[0]));
            return;
        }

        // coop_type and coopId travel to the invoked operation as string variables on the
        // OperateOption; coopId is converted with String.valueOf.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("coop_type", type);
        operateOption.setVariableValue("coopId", String.valueOf(coopId));
        if ("restart_coop".equals(type)) {
            this.getView().invokeOperation("restart_coop", operateOption);
        } else if ("start_coop".equals(type)) {
            this.getView().invokeOperation("start_coop", operateOption);
        }
    }

    /**
     * Opens cadm_examinehisdynamic as a modal dialog and passes the bill id as the id custom
     * parameter.
     */
    private void showExamHistory() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("id", dataEntity.getLong("id"));
        parameter.setFormId("cadm_examinehisdynamic");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, "examHisCloseCallback"));
        this.getView().showForm(parameter);
    }

    /**
     * Adjusting members is allowed only while the stored collaboration is NOT_START or
     * TO_BE_HANDLED and the stored bill is IN_EXAMINE. Both statuses are read fresh, because the
     * grid may be stale.
     */
    private void adjustPerson() {
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        // 非业务数据包
        DynamicObject entryentity = this.getModel().getEntryRowEntity("entryentity", currentRowIndex);
        long coopId = entryentity.getLong("examinecoop.id");
        DynamicObject examCoop = examCoopBillApplicationService.queryExamCoopBillById("coopStatus", coopId);
        String coopStatus = examCoop.getString("coopStatus");

        DynamicObject examine = examineBillApplicationService.queryOne("examinestatus", this.getModel().getDataEntity().getPkValue());
        String examineStatus = examine.getString("examinestatus");
        // 状态更新防并发
        boolean isAllow = ((ExamCoopStatusEnum.NOT_START.getNumber().equals(coopStatus)) || ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus))
                && ExamineStatusEnum.IN_EXAMINE.getNumber().equals(examineStatus);
        if (!isAllow) {
            this.getView().showErrorNotification(ResManager.loadKDString("操作失败，因该考察协作状态已更新，请先刷新页面。", "ExamineBillEdit_24", "tdc-cadm-formplugin", new Object[0]));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        // The row index goes to the dialog and must come back in its return data. closedCallBack
        // uses it to find which grid row and collaboration to update.
        parameter.setCustomParam("currentRowIndex", currentRowIndex);

        parameter.setFormId("cadm_examadjustperson");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, "examAdjustPersonCloseCallBack"));
        this.getView().showForm(parameter);
    }

    private void urge() {
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        // 非业务数据包
        DynamicObject entryRow = this.getModel().getEntryRowEntity("entryentity", currentRowIndex);
        // 判别当前考察协作状态是否为待办状态
        long examCoopId = entryRow.getDynamicObject("examinecoop").getLong("id");
        // Only a collaboration still TO_BE_HANDLED in storage can be urged. Any other stored
        // status means the grid is out of date, and the action stops with a refresh message.
        DynamicObject examCoop = examCoopBillApplicationService.queryExamCoopById(examCoopId);
        String coopStatus = examCoop.getString("coopStatus");
        if (!ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus)) {
            this.getView().showErrorNotification(ResManager.loadKDString("操作失败，因该考察协作状态已更新，请先刷新页面。", "ExamineBillEdit_24", "tdc-cadm-formplugin", new Object[0]));
            return;
        }

        OperateOption operateOption = OperateOption.create();
        // The urge operation receives the collaboration id as a string under the variable name id.
        operateOption.setVariableValue("id", String.valueOf(examCoopId));
        this.getView().invokeOperation("urge", operateOption);

        // 刷新视图
        Long id = (Long)this.getModel().getValue("id");
        DynamicObject[] examCoopArr = getExamCoopDataByExamineId(id);
        // 转换为数据传输对象
        List<ExamCoopBo> examCoopBos = parseCoopBills(examCoopArr);
        // 初始化考察协作记录列表
        this.loadExamCoopEntry(examCoopBos);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Collaboration data loads first. After that, cadmFormService fills the bill head, the
        // person card and the appointment tab into their container keys.
        loadPageCoopData();
        initHeadFlex();
        initPersonCardFlex();
        initAppointInfoTab();
        // Loading writes values such as examplan, examcoopratio and the entry rows. Clearing the
        // flag stops those writes from counting as user edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * Rebuilds everything derived from the collaborations. It runs at bind time and again after a
     * successful start, restart or save_startexam, and after a failed save or submit. With no
     * collaborations it only switches the layout to the empty state.
     */
    private void loadPageCoopData() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long id = dataEntity.getLong("id");
        // 查询分录考察协作记录数据
        DynamicObject[] coopBills = getExamCoopDataByExamineId(id);
        if (coopBills.length > 0) {
            // 转换为数据传输对象
            List<ExamCoopBo> examCoopBos = parseCoopBills(coopBills);
            // 显示分录
            setExamCoopEntryVisible(true);
            // 初始化考察协作记录列表
            this.loadExamCoopEntry(examCoopBos);
            // 加载考察档案动态历史记录
            loadHisData(examCoopBos);
            // 动态创建AP树
            FlexPanelAp flexPanelAp = createAp(examCoopBos);
            // The generated tab is merged into the live examdetailsflex items, then its metadata
            // is pushed and the control redrawn. This makes the tab page keys exist before forms
            // are embedded into them below.
            Container flexPanel = (Container)getView().getControl("examdetailsflex");
            // 合并下加考察协作页面
            flexPanel.getItems().addAll(((Container)flexPanelAp.buildRuntimeControl()).getItems());
            getView().updateControlMetadata("examdetailsflex", flexPanelAp.createControl());
            getView().updateView("examdetailsflex");

            // 初始化考察计划和考察协作完成率
            refreshValue(id);

            //  统计各结果的数量列表
            setResultStatistics(examCoopBos);

            // Each collaboration's read-only form is embedded into its tab page, and that page is
            // activated in turn. The first page is activated last, so it is the page shown. The
            // list is non-empty here, so get(0) exists.
            Tab tab = this.getControl("examdetailstabap");
            for (ExamCoopBo examCoopBo : examCoopBos) {
                // 依次显示单据体
                String key = "examdetailstabpageap" + "-" + examCoopBo.getCoopId();
                showExamCoopLayout(key);
                tab.activeTab(key);
            }
            // 默认显示第一个分组页面
            String firstKey = "examdetailstabpageap" + "-" + examCoopBos.get(0).getCoopId();
            tab.activeTab(firstKey);
        } else {
            // 隐藏分录，显示暂无考察组成员
            setExamCoopEntryVisible(false);
        }
    }

    /**
     * Acts only when the form was opened with an arrangeRecordId. It sets examcoopratio to the
     * share of collaborations that have a handler, and sets examplan from the arrange history
     * record.
     */
    private void loadHisData(List<ExamCoopBo> examCoopBos) {
        Object arrangeRecordId = getView().getFormShowParameter().getCustomParams().get("arrangeRecordId");
        if (arrangeRecordId != null) {
            // 有处理人的考察协作占全部考察协作的百分比
            long handlerNum = examCoopBos.stream().filter(p->p.getHandlerId() != 0L).count() * 100;
            BigDecimal ratio = BigDecimal.ZERO;
            // When no collaboration has a handler, the division is skipped and 0% is shown.
            if (handlerNum != 0) {
                ratio = new BigDecimal(handlerNum).divide(new BigDecimal(examCoopBos.size()), 1, BigDecimal.ROUND_HALF_UP);
            }
            String ratioStr = ratio.toString() + "%";
            this.getModel().setValue("examcoopratio", ratioStr);

            // The arrange history record is read with only examplanid.id, and that id becomes the
            // examplan value.
            DynamicObject examArrange = examineBillApplicationService.getExamArrangeHisById("examplanid.id", Long.parseLong(arrangeRecordId.toString()));
            long examplanid = examArrange.getLong("examplanid.id");
            this.getModel().setValue("examplan", examplanid);
        }
    }

    /**
     * 通过考察记录单id，查询分录考察协作记录
     * @param id 考察记录单id
     * @return 分录考察协作记录
     */
    private DynamicObject[] getExamCoopDataByExamineId(Long id) {
        // parseCoopBills and loadExamCoopEntry read their values from the records loaded with this
        // property list.
        String selectProperties = "coopstatus,examplan,examplan.examplanentry,coopresult,coopcomment,examsla,isurge,createtime,cooptaketime,itemgroup,entryentity.examitem,entryentity.score,entryentity.itemremark,examarrrecordid,startTime,handler,handletime";

        DynamicObject[] coops;

        Object arrangeRecordId = getView().getFormShowParameter().getCustomParams().get("arrangeRecordId");
        // An arrangeRecordId parameter switches the source to the collaborations of that arrange
        // record. In that case the results below are shown without masking.
        if(arrangeRecordId != null){
            coops = examineBillApplicationService.queryExamineCoopByArrangeRecordId(selectProperties, Long.parseLong(arrangeRecordId.toString()));
        }else{
            coops = examineBillApplicationService.queryExamineCoopById(selectProperties, id);
        }

        // 如果是正常点击记录则需要过滤数据
        if(arrangeRecordId == null){
            // For a normal view, every collaboration that is not COMPLETED has its result, comment
            // and each item score blanked, so unfinished evaluations are not displayed. This
            // happens only in the loaded objects; the method saves nothing.
            Arrays.stream(coops).forEach(coop -> {
                // 如果已完成，展示正常内容，其他情况则重置考察结果、评价意见和评分
                if (!ExamCoopStatusEnum.COMPLETED.getNumber().equals(coop.getString("coopstatus"))) {
                    coop.set("coopresult", "");
                    coop.set("coopcomment", "");
                    DynamicObjectCollection entryEntity = coop.getDynamicObjectCollection("entryentity");
                    entryEntity.forEach(element -> element.set("score", 0));
                }
            });
        }

        // 根据协作项顺序重新调整
        if (coops.length > 0) {
            // Reordering by collaboration sequence fixes the grid row order and the tab page
            // order, and the first element becomes the default tab.
            coops = examCoopBillApplicationService.adjustCoopsBySeq(coops);
        }
        return coops;
    }

    /**
     * 设置考察协作表体是否可见
     */
    private void setExamCoopEntryVisible(boolean visible) {
        // The grid and detail panels always take the opposite visibility of the empty-members
        // panel.
        getView().setVisible(visible, "entryentity", "flexpanelap1", "flexpanelap2", "examdetailsflex");
        getView().setVisible(!visible, "examcoopisemptyflex");

        // 考察已完成或已终止且没有考察协作时，展示空数据页面
        String examineStatus = (String) this.getModel().getValue("examinestatus");
        // nodataflex is hidden first. It is shown only for a bill that is COMPLETE or TERMINATED
        // and has no collaborations, and in that case nonstartexamflex is hidden instead.
        getView().setVisible(Boolean.FALSE,new String[]{"nodataflex"});
        if (!visible && (ExamineStatusEnum.COMPLETE.getNumber().equals(examineStatus) || ExamineStatusEnum.TERMINATED.getNumber().equals(examineStatus))) {
            getView().setVisible(Boolean.TRUE,new String[]{"nodataflex"});
            getView().setVisible(Boolean.FALSE,new String[]{"nonstartexamflex"});
        }
    }

    /**
     * Returns early for arrange-record views, where loadHisData has already set examplan and the
     * ratio from the arrange record.
     */
    private void refreshValue(Long id) {
        Object arrangeRecordId = getView().getFormShowParameter().getCustomParams().get("arrangeRecordId");
        if(arrangeRecordId != null){
            return;
        }

        // 初始化考察计划和考察完成率
        DynamicObject examine = examineBillApplicationService.queryOne("examplan,examcoopratio", id);
        String examcoopratio = examine.getString("examcoopratio");
        // examplan_id holds the referenced plan's id. A blank stored ratio is shown as "-" so the
        // field is never left empty.
        long examplanId = examine.getLong("examplan_id");
        this.getModel().setValue("examplan", examplanId);
        if (StringUtils.isBlank(examcoopratio)) {
            this.getModel().setValue("examcoopratio", "-");
        } else {
            this.getModel().setValue("examcoopratio", examcoopratio);
        }
        getView().updateView("examcoopratio");
    }

    private void setResultStatistics(List<ExamCoopBo> examCoopBos) {
        Map<String, Long> resultStatisticsMap;
        Object arrangeRecordId = getView().getFormShowParameter().getCustomParams().get("arrangeRecordId");
        if(arrangeRecordId != null){
            // In arrange-record views only collaborations with a non-null, non-zero handler id are
            // counted. In both branches, empty results are skipped and the rest are grouped by
            // result text with a count each.
            resultStatisticsMap = examCoopBos.stream().filter(p -> p.getHandlerId()!=null&&p.getHandlerId()!=0L)
                    .map(ExamCoopBo::getCoopResult)
                    .filter(HRStringUtils::isNotEmpty)
                    .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        }else{
            resultStatisticsMap = examCoopBos.stream()
                    .map(ExamCoopBo::getCoopResult)
                    .filter(HRStringUtils::isNotEmpty)
                    .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        }

        // Entries are joined with five spaces in the map's iteration order. For example, results
        // A, A, B and empty give "A 2" and "B 1". When there are no results, the label shows "-".
        String resultStatisticsStr = resultStatisticsMap.entrySet().stream()
                .map(entry -> MessageFormat.format("{0} {1}", entry.getKey(), entry.getValue()))
                .collect(Collectors.joining("     "));
        Label resultStatisticsLabel = (Label)this.getControl("resultstatistics");
        if (StringUtils.isBlank(resultStatisticsStr)) {
            resultStatisticsStr = "-";
        }
        resultStatisticsLabel.setText(resultStatisticsStr);
    }

    private void loadExamCoopEntry(List<ExamCoopBo> examCoopBos) {
        // The rows are rebuilt from scratch. batchCreateNewEntryRow returns the new row indexes,
        // which are paired with the list by position.
        this.getModel().deleteEntryData("entryentity");
        int[] indexArr = this.getModel().batchCreateNewEntryRow("entryentity", examCoopBos.size());
        for (int i = 0; i < indexArr.length; i++) {
            ExamCoopBo examCoopBo = examCoopBos.get(i);
            this.getModel().setValue("examinecoop", examCoopBo.getCoopId(), indexArr[i]);
            this.getModel().setValue("timeused", examCoopBo.getTimeUsed(), indexArr[i]);
            // Result and comment are copied only for COMPLETED collaborations, in line with the
            // masking done in getExamCoopDataByExamineId.
            if (ExamCoopStatusEnum.COMPLETED.getNumber().equals(examCoopBo.getCoopStatus())) {
                this.getModel().setValue("coopresultvalue", examCoopBo.getCoopResult(), indexArr[i]);
                this.getModel().setValue("coopcomment", examCoopBo.getCoopComment(), indexArr[i]);
            }

            // canUrge is true only for TO_BE_HANDLED collaborations; those rows show the localized
            // urge label and all others get an empty string.
            Boolean canUrge = examCoopBo.getCanUrge();
            String urge = ResManager.loadKDString("催办", "ExamineBillEdit_3", "tdc-cadm-formplugin", new Object[0]);
            this.getModel().setValue("urge", canUrge ? urge : "", indexArr[i]);

            //设置协作项详情
            List<ExamItemBo> examItemBoList = examCoopBo.getExamItemBoList();
            // planexamitem receives an array holding one exam item id per ExamItemBo of the
            // collaboration.
            Object[] examItemIdArr = examItemBoList.stream().map(item -> item.getExamItemId()).toArray();
            this.getModel().setValue("planexamitem", examItemIdArr, indexArr[i]);
        }
        getView().updateView("entryentity");
        // Filling the rows marks the model as changed, so the flag is cleared again.
        this.getModel().setDataChanged(false);
    }

    private void initPersonCardFlex() {
        cadmFormService.showPersonInfoCard(this.getView(), "personcardflex");
    }

    private void initHeadFlex() {
        cadmFormService.showBillHead(this.getView(), "headbillinfo");
    }

    private void initAppointInfoTab() {
        cadmFormService.showAppointInfoFlex(this.getView(), "tabpageap");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Several keys below only run checks or open dialogs after the platform operation itself
        // succeeds. The start, restart and urge work then continues through invokeOperation or a
        // confirmation.
        String operateKey = args.getOperateKey();
        // 提交后，支持刷新查看回填的结果
        if ("submit".equals(operateKey) && args.getOperationResult().isSuccess()) {
            this.getView().invokeOperation("refresh");
        }
        if ("start_coop".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // After a successful start or restart, the rows, tabs, ratio and result counts are
            // rebuilt from storage.
            this.loadPageCoopData();
        }
        if ("restart_coop".equals(operateKey) && args.getOperationResult().isSuccess()) {
            this.loadPageCoopData();
        }
        if ("donothing_startexam".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // The bill status is re-read; starting the examination is allowed only from
            // TO_BE_EXAMINE or IN_EXAMINE.
            DynamicObject dataEntity = this.getModel().getDataEntity();
            long id = (long) dataEntity.getLong("id");
            DynamicObject bill = examineBillApplicationService.queryOne("examinestatus", id);
            String examineStatus = bill.getString("examinestatus");
            if (!ExamineStatusEnum.TO_BE_EXAMINE.getNumber().equals(examineStatus) && !ExamineStatusEnum.IN_EXAMINE.getNumber().equals(examineStatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("操作失败，因该考察记录单状态已更新，请先刷新页面。", "ExamineBillEdit_25", "tdc-cadm-formplugin", new Object[0]));
                return;
            }

            DynamicObject nominateBill = dataEntity.getDynamicObject("nominatebill");
            // This bill's plan ids are narrowed by examineFormService to the plans controlled for
            // the bill's org and the APPOINT_EXAM type. If none remain, the dialog is not opened.
            List<Long> planIds = examineBillApplicationService.queryExamPlanIds((long)dataEntity.getLong("id"));

            // 筛选当前组织下受控的考察方案
            List<Long> ids = examineFormService.getControlledExamPlanData(planIds, (long)this.getModel().getDataEntity().getLong("org.id"), ExamPlanTypeEnum.APPOINT_EXAM);

            if (CollectionUtils.isEmpty(ids)) {
                this.getView().showErrorNotification(ResManager.loadKDString("未匹配到可用的考察方案，请检查考察方案或规则策略是否配置正确。", "ExamineBillEdit_26", "tdc-cadm-formplugin", new Object[0]));
                return;
            }

            FormShowParameter parameter = new FormShowParameter();
            // The nominate bill is passed to the dialog as a Base64 string.
            parameter.setCustomParam("nominatebill", SerializationUtils.serializeToBase64(nominateBill));
            DynamicObjectCollection entryentityList = dataEntity.getDynamicObjectCollection("entryentity");
            // With no rows, both flags stay false. If any row's collaboration is TO_BE_HANDLED or
            // COMPLETED, isRestartExamCoop is set; if rows exist but none has those statuses,
            // adjustexamplan is set. For example, rows NOT_START and COMPLETED give a count of 1,
            // so the start counts as a restart.
            boolean isRestartExamCoop = false;
            boolean isAdjustExamPlan = false;
            // 判断是否是再次启动：如果分录包含任意状态为待办或已完成的考察协作，则为再次启动
            if (!entryentityList.isEmpty()) {
                long count = entryentityList.stream().filter((p) -> p.get("examinecoop.coopstatus").equals(ExamCoopStatusEnum.TO_BE_HANDLED.getNumber())
                        || p.get("examinecoop.coopstatus").equals(ExamCoopStatusEnum.COMPLETED.getNumber())).count();
                if (count > 0L) {
                    isRestartExamCoop = true;
                } else {
                    isAdjustExamPlan = true;
                }
            }

            parameter.setCustomParam("isRestartExamCoop", isRestartExamCoop);
            // 是否需要选择考察方案
            parameter.setCustomParam("adjustexamplan", isAdjustExamPlan);
            parameter.setCustomParam("examplan", ids);
            parameter.setCustomParam("org", this.getModel().getDataEntity().getLong("org.id"));
            parameter.setCustomParam("id", dataEntity.getLong("id"));
            parameter.setFormId("cadm_startexam");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // When the dialog closes, closedCallBack hands its result to examineFormService under
            // the startExamCloseCallBack action id.
            parameter.setCloseCallBack(new CloseCallBack(this, "startExamCloseCallBack"));
            this.getView().showForm(parameter);
        }
        if ("showexamhistory".equals(operateKey) && args.getOperationResult().isSuccess()) {
            showExamHistory();
        }
        if ("donothing_start_coop".equals(operateKey) && args.getOperationResult().isSuccess()) {
            startCoopByType("start_coop");
        }
        if ("donothing_restart_coop".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // Restart needs the stored bill to still be TO_BE_EXAMINE or IN_EXAMINE. A Yes on the
            // confirmation continues in confirmCallBack.
            DynamicObject examine = examineBillApplicationService.queryOne("examinestatus", this.getModel().getDataEntity().getPkValue());
            String examineStatus = examine.getString("examinestatus");
            if (!ExamineStatusEnum.TO_BE_EXAMINE.getNumber().equals(examineStatus) && !ExamineStatusEnum.IN_EXAMINE.getNumber().equals(examineStatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("操作失败，因该考察记录单状态已更新，请先刷新页面。", "ExamineBillEdit_25", "tdc-cadm-formplugin", new Object[0]));
                return;
            }
            this.getView().showConfirm(ResManager.loadKDString("重启成功后将会废弃之前已启动的考察协作任务，并生成新的考察协作任务，确定要重启吗？", "ExamineBillEdit_21", "tdc-cadm-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("donothing_restart_coop", this));
        }
        if ("adjust_person".equals(operateKey) && args.getOperationResult().isSuccess()) {
            adjustPerson();
        }
        if ("save_startexam".equals(operateKey) && args.getOperationResult().isSuccess()) {
            this.loadPageCoopData();
        }
        if ("donothing_urge".equals(operateKey) && args.getOperationResult().isSuccess()) {
            this.urge();
        }
        if ("save".equals(operateKey) && args.getOperationResult().isSuccess()) {
            this.getView().invokeOperation("refresh");
        }
        // On a failed save or submit, the rows are rebuilt from storage and the column listener is
        // registered again before the grid is redrawn.
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess()
            && ("save".equals(operateKey) || "submit".equals(operateKey))) {
            // 刷新视图
            this.loadPageCoopData();
            // 重新设置操作列可见性
            this.setColItemVisible();
            // 刷新分录
            this.getView().updateView("entryentity");
        }
    }

    /**
     * 设置操作列可见性
     */
    private void setColItemVisible() {
        // The listener runs for each packaged cell. It changes only items of the operationcolumnap
        // column, and it only ever hides and locks items; it never shows them.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addPackageDataListener(pkEvent -> {
            // 设置操作列按钮是否可见
            String coopstatus = pkEvent.getRowData().getString("examinecoop.coopstatus");
            if (pkEvent.getSource() instanceof OperationColumn
                    && "operationcolumnap".equalsIgnoreCase(((OperationColumn)pkEvent.getSource()).getKey())) {
                List<OperationColItem> operationColItems = (List<OperationColItem>)pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    String operationKey = operationColItem.getOperationKey();
                    // && binds tighter than ||, so each line is one rule. Urge shows only for
                    // TO_BE_HANDLED, start only for NOT_START, restart for TO_BE_HANDLED or
                    // COMPLETED, and adjust_person for NOT_START or TO_BE_HANDLED. For example, a
                    // COMPLETED row keeps only restart of these four.
                    boolean isHide = "donothing_urge".equals(operationKey) && !ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopstatus) ||
                            "donothing_start_coop".equals(operationKey) && !ExamCoopStatusEnum.NOT_START.getNumber().equals(coopstatus) ||
                            "donothing_restart_coop".equals(operationKey) && (!ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopstatus) && !ExamCoopStatusEnum.COMPLETED.getNumber().equals(coopstatus)) ||
                            "adjust_person".equals(operationKey) && (!ExamCoopStatusEnum.NOT_START.getNumber().equals(coopstatus) && !ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopstatus));
                    if (isHide) {
                        operationColItem.setVisible(false);
                        operationColItem.setLocked(true);
                    }
                }
            }
        });
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        if ("startExamCloseCallBack".equals(actionId)) {
            examineFormService.examStartOpAfterCloseCallBack(getView(), evt);
        }
        // 弹框关闭回调
        if ("examAdjustPersonCloseCallBack".equals(actionId)) {
            // An empty return map leaves everything unchanged.
            Map<String, Object> returnData = CastUtils.castMap(evt.getReturnData(), String.class);
            if (!returnData.isEmpty()) {
                // currentRowIndex is the row index that adjustPerson sent to the dialog.
                int currentRowIndex = (int)returnData.get("currentRowIndex");
                DynamicObjectCollection coophandler = (DynamicObjectCollection)returnData.get("coophandler");
                DynamicObjectCollection interviewee = (DynamicObjectCollection)returnData.get("interviewee");
                // 非业务数据包
                DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", currentRowIndex );
                // 根据考察记录去数据库更新，避免被并发操作
                long coopId = entryRowEntity.getLong("examinecoop.id");
                // Status is re-read because others may have acted while the dialog was open. Only
                // a NOT_START or TO_BE_HANDLED collaboration accepts new members.
                DynamicObject examCoop = examCoopBillApplicationService.queryExamCoopById(coopId);
                String coopStatus = examCoop.getString("coopStatus");
                if (!ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus) && !ExamCoopStatusEnum.NOT_START.getNumber().equals(coopStatus)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("操作失败，因该考察协作状态已更新，请先刷新页面。", "ExamineBillEdit_24", "tdc-cadm-formplugin", new Object[0]));
                    return;
                }

                // 之前的
                DynamicObjectCollection beforeCoopHandler = entryRowEntity.getDynamicObjectCollection("examinecoop.coophandler");
                // Members are compared by fbasedataid_id. For example, before {1, 2} and after {2,
                // 3} leave addHandler {3}; removed members produce no message.
                Set<Long> before = beforeCoopHandler.stream().map(p -> p.getLong("fbasedataid_id")).collect(Collectors.toSet());
                Set<Long> after = coophandler.stream().map(p -> p.getLong("fbasedataid_id")).collect(Collectors.toSet());

                HashSet<Long> addHandler = new HashSet<>(16);
                addHandler.addAll(after);
                // 取前后两次变化的新增数据，两个set集合做减即可
                addHandler.removeAll(before);

                // The new member and interviewee collections go both to the page row for display
                // and to the stored collaboration, which updateExamCoop writes.
                entryRowEntity.set("examinecoop.coophandler", coophandler);
                entryRowEntity.set("examinecoop.interviewee", interviewee);

                examCoop.set("coophandler", coophandler);
                examCoop.set("interviewee", interviewee);
                // 更新考察协作记录数据
                examCoopBillApplicationService.updateExamCoop(examCoop);

                if(!CollectionUtils.isEmpty(addHandler)) {
                    // 有新增考察组成员，则发送消息
                    if (!ExamCoopStatusEnum.NOT_START.getNumber().equals(coopStatus)) {
                        Long billId = examCoop.getLong("id");
                        Long nominateId = examCoop.getLong("nominatebill.id");
                        // 定制化模板-参数封装
                        String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_examinecooperate").setParameter("formPkId", String.valueOf(billId)).builder();
                        // 发送模板消息
                        BosMessageService.sendTemplateMessage(contentUrl, new ArrayList<>(addHandler),
                                nominateId, "cadm_examinecooperate", "cadm_startexam", billId);
                    }
                }

                this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "ExamineBillEdit_20", "tdc-cadm-formplugin", new Object[0]));
                // 刷新视图
                this.getView().updateView("entryentity");
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // examcoopratio is written during loading by refreshValue or loadHisData. It is passed to
        // cadmFormService.setPropertyNotDataChanged before the form closes.
        cadmFormService.setPropertyNotDataChanged(this.getModel(), new String[]{"examcoopratio"});
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 接收前端自定义参数
        BillShowParameter billShowParameter = (BillShowParameter)e.getSource();
        // A formPkId custom parameter, as sent in links, replaces the bill id that will be opened.
        String pkId = (String)billShowParameter.getCustomParam("formPkId");
        if (HRStringUtils.isNotEmpty(pkId)) {
            billShowParameter.setPkId(Long.valueOf(pkId));
        }
        // 考察记录当前状态为待触发时拦截
        DynamicObject bill = examineBillApplicationService.queryOne("examinestatus,handler,person.name", billShowParameter.getPkId());
        String examineStatus = bill == null ? null : bill.getString("examinestatus");
        if (bill == null || ExamineStatusEnum.NOT_TRIGGER.getNumber().equals(examineStatus)) {
            e.setCancelMessage(ResManager.loadKDString("当前单据状态发生变化，您的访问链接已失效", "ExamineBillEdit_0", "tdc-cadm-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }

        // 链接跳转进入时，当前用户不是单据处理人，则拦截弹框提示
        List<Long> userIds = bill.getDynamicObjectCollection("handler").stream()
                .map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
        // Opening is allowed when checkPerm equals the string "0" or when the current user id is
        // among the bill's handler ids. Any other case cancels opening with a not-handler message.
        long currUserId = RequestContext.get().getCurrUserId();
        Object checkPerm = billShowParameter.getCustomParam("checkPerm");
        // 单据处理人拦截
        if ((checkPerm != null && "0".equals(checkPerm)) || userIds.contains(currUserId)) {
            String personName = bill.getString("person.name");
            // A non-empty caption custom parameter overrides the default caption built from the
            // person's name.
            String customCaption = (String)billShowParameter.getCustomParam("caption");
            String caption = ResManager.loadKDString("考察记录-{0}", "ExamineBillEdit_4", "tdc-cadm-formplugin", new Object[]{personName});
            if (HRStringUtils.isNotEmpty(customCaption)) {
                caption = customCaption;
            }
            billShowParameter.setCaption(caption);
        } else {
            e.setCancelMessage(ResManager.loadKDString("您不是当前单据的处理人，无法访问该单据", "ExamineBillEdit_1", "tdc-cadm-formplugin", new Object[0]));
            e.setCancel(true);
        }
    }

    /**
     * 动态创建AP树
     */
    private FlexPanelAp createAp(List<ExamCoopBo> examCoopBos) {
        // FlexPanel
        FlexPanelAp containerAp = cadmFormService.createFlexPanelAp("examdetailsflex");

        // tab
        TabAp tabAp = new TabAp();
        // The tab key and the page keys examdetailstabpageap-<coopId> built here must match the
        // keys that loadPageCoopData activates and that showExamCoopLayout targets.
        tabAp.setKey("examdetailstabap");
        tabAp.setTabStyle(3);
        tabAp.setCanSlide(true);
        tabAp.setShowDropdownIcon(true);

        // 每个考察协作一个tabPage
        for (ExamCoopBo examCoopBo : examCoopBos) {
            String itemGroupName = examCoopBo.getItemGroupName();

            // TabPage
            TabPageAp tabPageAp = new TabPageAp();
            tabPageAp.setKey("examdetailstabpageap" + "-" + examCoopBo.getCoopId());
            // Each page's title is the collaboration's item group name.
            tabPageAp.setName(new LocaleString(itemGroupName));
            tabAp.getItems().add(tabPageAp);
        }
        containerAp.getItems().add(tabAp);
        return containerAp;
    }

    /**
     * 转换考察协作记录为数据传输对象
     * @return 考察协作记录数据传输对象
     */
    private List<ExamCoopBo> parseCoopBills(DynamicObject[] coopBills) {
        List<ExamCoopBo> examCoopBos = new ArrayList<>(coopBills.length);
        for (DynamicObject coopBill : coopBills) {
            Long coopBillId = coopBill.getLong("id");
            // 协作分组名称
            String itemGroupName = coopBill.getDynamicObject("itemgroup").getString("name");
            String coopResult = coopBill.getString("coopresult");
            String coopStatus = coopBill.getString("coopstatus");
            String coopComment = coopBill.getString("coopcomment");
            // loadHisData and setResultStatistics treat a handler id of 0 as no handler.
            long handlerId = coopBill.getLong("handler.id");
            Date handleTime = coopBill.getDate("handletime");

            // 考察开始时间
            Date startTime = coopBill.getDate("starttime");
            BigDecimal timeUsed;
            // A completed collaboration keeps its stored cooptaketime; for any other status the
            // elapsed time is computed at load time.
            if (ExamCoopStatusEnum.COMPLETED.getNumber().equals(coopStatus)) {
                timeUsed = coopBill.getBigDecimal("cooptaketime");
            } else {
                // 未完成考察协作待办，则需要实时计算
                timeUsed = calculateProcessedTime(coopStatus, startTime);
            }
            // Only TO_BE_HANDLED sets the urge flag, which loadExamCoopEntry turns into the urge
            // label.
            Boolean showUrgeBtn = Boolean.FALSE;
            // 待办状态可以催办
            if (ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus)) {
                showUrgeBtn = Boolean.TRUE;
            }
            List<ExamItemBo> examItemBoList = cadmFormService.convertCoopBillToExamItemBos(coopBill);
            ExamCoopBo examCoopBo = new ExamCoopBo(coopBillId, itemGroupName, coopResult, timeUsed, showUrgeBtn, examItemBoList);
            examCoopBo.setCoopComment(coopComment);
            examCoopBo.setCoopStatus(coopStatus);
            examCoopBo.setHandlerId(handlerId);
            examCoopBo.setHandleTime(handleTime);

            examCoopBos.add(examCoopBo);
        }
        return examCoopBos;
    }

    /**
     * 计算考察时长
     */
    private BigDecimal calculateProcessedTime(String coopStatus, Date startTime) {
        // Only a TO_BE_HANDLED collaboration with a start time has elapsed time; every other case
        // returns zero.
        if (ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus) && startTime != null) {
            Date currentDate = new Date();
            long num = currentDate.getTime() - startTime.getTime();
            // 计算开始日期到现在的时间差
            BigDecimal costTimeMills = BigDecimal.valueOf(num);
            // 换算为天数，保留一位小数
            BigDecimal costDay = costTimeMills.divide(AppointCommonConstants.MILLISECONDS_IN_A_DAY, 1, RoundingMode.HALF_UP);
            return costDay;
        }
        return BigDecimal.ZERO;
    }

    private void showExamCoopLayout(String tabKey) {
        // The collaboration id is taken from the text after the first '-' of the tab key; for
        // example, examdetailstabpageap-42 gives 42.
        String[] split = tabKey.split("-");
        Long coopId = Long.valueOf(split[1]);

        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setPkId(coopId);
        // 补充自定义参数
        Map<String, Object> customMap = Maps.newHashMap();
        customMap.put("showFromExamBill", true); // 是否是从考察记录单页面进入
        billShowParameter.setCustomParams(customMap);
        billShowParameter.setFormId("cadm_examcoop_embed");
        // InContainer, with the tab key as target, embeds the collaboration form inside that tab
        // page, opened in view status for both the form and the bill.
        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        billShowParameter.getOpenStyle().setTargetKey(tabKey);
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setBillStatus(BillOperationStatus.VIEW);
        this.getView().showForm(billShowParameter);
    }
}
