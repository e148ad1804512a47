/*
 * Backs the probation and confirmation detail form of one tenure record, keyed by the show
 * parameter's primary key. Before binding, it loads the tenure's confirmation entries and
 * inspection bills and sets flags from them. It also embeds a person card, orders the confirmation
 * cards newest first and limits the embedded bill list to this tenure. The header buttons and the
 * list-row operations validate status and open dialogs, passing the operation key as the
 * CloseCallBack action id. closedCallBack then routes on that id, either to write a confirmation
 * result onto the tenure or to complete or terminate an inspection bill, and refreshes the view.
 * OPERATE_KEY_LIST gates both phases, and getQFilter keeps the list scoped to the tenure both at
 * bind time and on every later query.
 */
package kd.tdc.cadm.formplugin.web.tenure.probation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.PositiveOperateEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.PositiveStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.formplugin.web.formservice.TenureFormService;

/**
 * Listens for both filter and hyperlink events of the billlistap list; registerListener attaches
 * it to those events, and the static service handles below are shared by every form instance.
 */
public class ProbationManageEdit extends HRDynamicFormBasePlugin implements SetFilterListener, HyperLinkClickListener {

    /**
     * Reads tenure records with selected fields and saves them back after a confirmation result is
     * applied.
     */
    private static final TenureApplicationService TENURE_SERVICE =
            ServiceFactory.getService(TenureApplicationService.class);

    /**
     * Queries inspection bills by tenure or by id and completes or terminates them.
     */
    private static final ExpedBillApplicationService EXPED_SERVICE =
            ServiceFactory.getService(ExpedBillApplicationService.class);

    private static final CadmFormService CADM_FORM_SERVICE =
            ServiceFactory.getService(CadmFormService.class);

    /**
     * Opens the apply, explore, finish and terminate dialogs used by afterDoOperation.
     */
    private static final TenureFormService TENURE_FORM_SERVICE = ServiceFactory.getService(TenureFormService.class);

    /**
     * afterDoOperation and closedCallBack both return at once for any key not listed here, so a
     * new button must be added to this list. Each key also serves as the CloseCallBack action id
     * that closedCallBack matches on.
     */
    private static final List<String> OPERATE_KEY_LIST = Lists.newArrayList("donothing_exped", "donothing_stopexped",
            "donothing_finishexped", "donothing_apply", "donothing_seemoredetails", "donothing_list_finishexped",
            "donothing_list_stopexped");

    /**
     * Registers a package-data listener on the embedded bill list, which runs for each cell as
     * rows are packaged for display; only cells of the operation column listoperationcolumnap are
     * changed.
     */
    @Override
    public void initialize() {
        super.initialize();
        // 考察历史中已完成、已终止的考察只展示，隐藏并锁定完成、终止操作
        BillList entryGrid = this.getView().getControl("billlistap");
        entryGrid.addPackageDataListener(pkEvent -> {
            // The status is read from the row of the current cell before the column check, so each
            // operation cell is judged against its own bill.
            String expedStatus = pkEvent.getRowData().getString("expedstatus");
            if (pkEvent.getSource() instanceof ListOperationColumnDesc
                    && "listoperationcolumnap".equalsIgnoreCase(((ListOperationColumnDesc)pkEvent.getSource()).getKey())) {
                List<OperationColItem> operationColItems = (List<OperationColItem>)pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    String operationKey = operationColItem.getOperationKey();
                    // Example: a row whose expedstatus equals the COMPLETE number gets its list
                    // finish and list stop items hidden and locked, while other items such as the
                    // more-details button stay as they were.
                    if (("donothing_list_finishexped".equals(operationKey)
                            || "donothing_list_stopexped".equals(operationKey))
                            && (ExpedStatusEnum.COMPLETE.getNumber().equals(expedStatus)
                            || ExpedStatusEnum.TERMINATED.getNumber().equals(expedStatus))) {
                        operationColItem.setVisible(false);
                        operationColItem.setLocked(true);
                    }
                }
            }
        });
    }

    /**
     * Responds only to the expedplan_name column; other hyperlink fields fall through with no
     * action.
     */
    @Override public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        if ("expedplan_name".equals(fieldName)) {
            BillList list = (BillList) this.getControl("billlistap");
            // The guard skips opening a form when the list reports no current selected row.
            ListSelectedRow selectedRow = list.getCurrentSelectedRowInfo();
            // Opens the modal inspection bill of the clicked row.
            if (selectedRow != null) {
                // No status is set, so cadm_expedbill opens with the default status of a bill show
                // parameter, keyed by the selected row's primary key.
                BillShowParameter parameter = new BillShowParameter();
                parameter.setPkId(selectedRow.getPrimaryKeyValue());
                parameter.setFormId("cadm_expedbill");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(parameter);
            }
        }
    }

    /**
     * Runs before the form binds its data, so the flags, button visibility and entry order set
     * here are in place at first display.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object tenureId = ((BaseShowParameter) this.getView().getFormShowParameter()).getPkId();
        // Loads only id and the confirmation entries; ispositiveinfo is true when at least one
        // entry exists.
        DynamicObject tenure = TENURE_SERVICE.queryTenureOneById("id,positiveentryentity", tenureId);
        getModel().setValue("ispositiveinfo",
            tenure.getDynamicObjectCollection("positiveentryentity").size() > 0);
        // Only the length of the returned array is used, to set isexpedinfo; the other requested
        // fields are not read here.
        DynamicObject[] expedBills =
            EXPED_SERVICE.queryOriByTenureIdOrderByTime("id,createtime,expedplan,expedcomment,expedresult,expedcoopratio"
                                                            + ",expedstatus", tenureId);
        // 是否存在考察数据
        boolean existExploreData = expedBills.length > 0;
        this.getModel().setValue("isexpedinfo", existExploreData);

        // The flags are display values, so the dirty mark is cleared to keep them from counting as
        // changes to the record.
        getModel().setDataChanged(false);

        // 控制按钮显示隐藏
        String positiveStatus = this.getModel().getDataEntity().getString("positivestatus");
        this.getView().setVisible(PositiveStatusEnum.TODO.getNumber().equals(positiveStatus) || PositiveStatusEnum
            .DELAY.getNumber().equals(positiveStatus), "positivebtn");

        buildPerInfoCard(tenureId);
        // 将转正记录按操作日期降序排列
        CardEntry cardEntry = this.getControl("proentryentity");
        DynamicObjectCollection entryEntity = getModel().getDataEntity().getDynamicObjectCollection("proentryentity");
        if (entryEntity.size() > 0){
            // Hides the child control "line" on the card at the last index, taken before the rows
            // are reordered.
            cardEntry.setChildVisible(false, entryEntity.size() - 1, "line");
            // Bubble sort through the model: each pass moves an earlier-dated row below a later
            // one, so after size-1 passes the rows run from newest to oldest entryoperationdate.
            // Example with operation days 1, 5 and 3: pass one gives 5,1,3 and then 5,3,1, and
            // pass two makes no more moves.
            for (int i = 0; i < entryEntity.size() - 1; i++) {
                for (int j = 0; j < entryEntity.size() - i - 1; j++) {
                    Date date1 = entryEntity.get(j).getDate("entryoperationdate");
                    Date date2 = entryEntity.get(j + 1).getDate("entryoperationdate");
                    if (date1.before(date2)){
                        getModel().moveEntryRowDown("proentryentity",j);
                    }
                }
            }
            // Redraws the card entry so that it shows the new row order.
            this.getView().updateView("proentryentity");
        }
        // The row moves mark the model dirty again, so the flag is cleared a second time.
        getModel().setDataChanged(false);

        BillList billList = this.getControl("billlistap");
        // Sets the tenure filter at bind time; setFilter adds the same filter to each later query
        // of the list.
        billList.setFilter(getQFilter());
    }

    /**
     * Embeds the cadm_perbaseinfo form read-only in the probationhead container and passes the
     * tenure id as the custom parameter "tenure".
     */
    private void buildPerInfoCard(Object tenureId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cadm_perbaseinfo");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("probationhead");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCustomParam("tenure", tenureId);
        this.getView().showForm(showParameter);
    }

    /**
     * Acts only after a successful operation whose key is in OPERATE_KEY_LIST. Each branch checks
     * a status read from the header or from the selected list row, shows an error and returns if
     * the check fails, and otherwise opens a dialog.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();
        if(!OPERATE_KEY_LIST.contains(operateKey)){
            return;
        }
        // 主页面所代表的数据对象
        DynamicObject dataEntity = getModel().getDataEntity();
        // The primary key of the main data entity is the tenure id used by the finish branch and
        // by closedCallBack.
        Object pkValue = dataEntity.getPkValue();
        if (args.getOperationResult().isSuccess()) {
            // 确认转正申请
            if ("donothing_apply".equals(operateKey)) {
                // 只有在延期转正和待转正状态下才能发起确认转正
                if (!PositiveStatusEnum.DELAY.getNumber().equals(dataEntity.getString("positivestatus"))
                    && !PositiveStatusEnum.TODO.getNumber().equals(dataEntity.getString("positivestatus"))) {
                    this.getView().showErrorNotification(ResManager
                        .loadKDString("只可为待转正、延期转正的员工发起确认转正结果。", "ProbationManageEdit_0", "tdc-cadm-formplugin",
                            new Object[0]));
                    return;
                }
                // The apply dialog receives the person as a long id, along with the expected,
                // planned-end and actual-start dates from the header.
                Map<String, Object> paramMap = Maps.newHashMap();

                paramMap.put("person", dataEntity.getDynamicObject("person").getLong("id"));
                paramMap.put("prepositivedate", dataEntity.getDate("prepositivedate"));
                paramMap.put("planenddate", dataEntity.getDate("planenddate"));
                paramMap.put("realstartdate", dataEntity.getDate("realstartdate"));
                // The dialog result returns to closedCallBack under the action id donothing_apply.
                TENURE_FORM_SERVICE.showApplyWindow(getView(), paramMap, new CloseCallBack(this, operateKey));
            }
            // 新建考察
            else if ("donothing_exped".equals(operateKey)) {
                // 传入人员与任期
                Map<String, Object> params = Maps.newHashMap();
                // Unlike the other branches, no CloseCallBack is passed here, so closedCallBack
                // never sees donothing_exped.
                params.put("person", dataEntity.getLong("person.id"));
                params.put("tenure", dataEntity.getPkValue());
                TENURE_FORM_SERVICE.showExploreWindow(this.getView(), params);
            }
            // 完成考察
            else if ("donothing_finishexped".equals(operateKey)) {
                // 只可操作待启动、考察中的考察数据
                if (!ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(dataEntity.getString("expedstatus")) &&
                    !ExpedStatusEnum.IN_EXAMINE.getNumber().equals(dataEntity.getString("expedstatus"))) {
                    this.getView().showErrorNotification(ResManager
                        .loadKDString("只可对待启动、考察中的数据执行完成考察操作。", "ProbationManageEdit_1",
                            "tdc-cadm-formplugin",
                            new Object[0]));
                    return;
                }
                // The header finish acts on the newest inspection bill of this tenure, loading
                // only its id for the finish dialog.
                DynamicObject beHandleExpedDy = EXPED_SERVICE.queryNewestExpedOneByTenureId("id", pkValue);
                TENURE_FORM_SERVICE.showFinishWindow(this.getView(), beHandleExpedDy.getPkValue(),
                    new CloseCallBack(this, operateKey));
            }
            // 终止考察
            else if ("donothing_stopexped".equals(operateKey)) {
                // 只可操作待启动、考察中的考察数据
                if (!ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(dataEntity.getString("expedstatus")) &&
                    !ExpedStatusEnum.IN_EXAMINE.getNumber().equals(dataEntity.getString("expedstatus"))) {
                    this.getView().showErrorNotification(ResManager
                        .loadKDString("只可对待启动、考察中的数据执行终止考察操作。", "ProbationManageEdit_2",
                            "tdc-cadm-formplugin",
                            new Object[0]));
                    return;
                }
                // The header terminate passes null instead of a bill id; on return, closedCallBack
                // terminates by tenure id with 0L as the bill id.
                TENURE_FORM_SERVICE
                    .showTerminateWindow(this.getView(), dataEntity.get("person.name"), null,
                        new CloseCallBack(this, operateKey));
            }

            //查看更多按钮
            else if("donothing_seemoredetails".equals(args.getOperateKey())){
                BillList billList = (BillList)this.getControl("billlistap");
                // The bill id is taken from the list's current selected row and cast to a
                // primitive long.
                long expedBillId = (long)billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
                BillShowParameter billShowParameter = new BillShowParameter();
                billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // cadm_moredetail opens read-only and modal, keyed by the inspection bill id.
                billShowParameter.setFormId("cadm_moredetail");
                billShowParameter.setStatus(OperationStatus.VIEW);
                billShowParameter.setPkId(expedBillId);
                this.getView().showForm(billShowParameter);
            }
            //完成考察 从表中的数据操作
            else if("donothing_list_finishexped".equals(args.getOperateKey())){
                BillList billList = (BillList)this.getControl("billlistap");
                long expedBillId = (long)billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
                // The status is reloaded from the stored bill instead of the list row, so the
                // check uses the saved state.
                DynamicObject expedBill = EXPED_SERVICE.queryOne("expedstatus", expedBillId);
                //只可操作待启动、考察中的考察数据
                if (!ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(expedBill.getString("expedstatus")) &&
                        !ExpedStatusEnum.IN_EXAMINE.getNumber().equals(expedBill.getString("expedstatus"))) {
                    this.getView().showErrorNotification(ResManager
                            .loadKDString("只可对待启动、考察中的数据执行完成考察操作。", "ProbationManageEdit_1",
                                    "tdc-cadm-formplugin",
                                    new Object[0]));
                    return;
                }
                // Passes the row's bill id, which the finish dialog returns under the key pkValue.
                TENURE_FORM_SERVICE.showFinishWindow(this.getView(), (long)expedBillId,
                        new CloseCallBack(this, operateKey));
            }
            //终止考察 从表的操作
            else if ("donothing_list_stopexped".equals(operateKey)) {
                BillList billList = (BillList)this.getControl("billlistap");
                long expedBillId = (long)billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
                // person is loaded as well because person.name is shown in the terminate dialog.
                DynamicObject expedBill = EXPED_SERVICE.queryOne("expedstatus,person", expedBillId);
                //只可操作待启动、考察中的考察数据
                if (!ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(expedBill.getString("expedstatus")) &&
                        !ExpedStatusEnum.IN_EXAMINE.getNumber().equals(expedBill.getString("expedstatus"))) {
                    this.getView().showErrorNotification(ResManager
                            .loadKDString("只可对待启动、考察中的数据执行终止考察操作。", "ProbationManageEdit_2",
                                    "tdc-cadm-formplugin",
                                    new Object[0]));
                    return;
                }
                // Passes the row's bill id, which the terminate dialog returns under the key
                // expedBillId.
                TENURE_FORM_SERVICE
                        .showTerminateWindow(this.getView(), expedBill.get("person.name"), expedBillId,
                                new CloseCallBack(this, operateKey));
            }
        }
    }

    /**
     * Each block below runs only when its action id matches and the dialog returned a Map; any
     * other return data, including null, is skipped, and several blocks end by invoking refresh.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent callBackEvent) {
        super.closedCallBack(callBackEvent);
        String actionId = callBackEvent.getActionId();
        Object returnData = callBackEvent.getReturnData();
        if(!OPERATE_KEY_LIST.contains(actionId)){
            return;
        }

        Object pkValue = getModel().getDataEntity().getPkValue();
        if ("donothing_apply".equals(actionId) && returnData instanceof Map) {
            // Loads the tenure with the confirmation-entry fields and the header status and date
            // fields that the branches below may write, so a single update saves all of them.
            DynamicObject tenureDy =
                TENURE_SERVICE.queryTenureOneById("id,"
                                                      +
                                                      "positiveentryentity,positiveentryentity"
                                                      +
                                                      ".operation,positiveentryentity.operationdate,positiveentryentit"
                                                      +
                                                      "y.planunit,positiveentryentity.opinion,positiveentryentity"
                                                      +
                                                      ".plannumber,positiveentryentity.prepositivedateentry"
                                                      +
                                                      ",tenurestatus,positivestatus,realpositivedate,prepositivedate",
                    pkValue);

            String operation = (String)((Map)returnData).get("operation");
            DynamicObjectCollection positiveEntryEntity = tenureDy.getDynamicObjectCollection("positiveentryentity");
            // Appends a new confirmation row to the loaded tenure's positiveentryentity.
            DynamicObject entry = positiveEntryEntity.addNew();
            // 为了减少时分秒，截取了时间
            Date currDate = HRDateTimeUtils.truncateDate(new Date());
            entry.set("operation", operation);
            entry.set("operationdate", new Date());
            entry.set("opinion", ((Map)returnData).get("opinion"));

            // 【操作类别】=正常转正
            if (HRStringUtils.equals(operation, PositiveOperateEnum.NORMAL.getNumber())) {
                Date realPositiveDate = (Date)((Map)returnData).get("realpositivedate");
                tenureDy.set("realpositivedate", realPositiveDate);
                entry.set("prepositivedateentry", realPositiveDate);
                // 【转正日期】晚于当天，转正流程为未生效
                if (HRDateTimeUtils.dayAfter(realPositiveDate, currDate)) {
                    tenureDy.set("positivestatus", PositiveStatusEnum.INEFFECTIVE.getNumber());
                } else {// 【转正日期】不晚于当天，转正流程变为已转正，任期状态变为任职
                    tenureDy.set("positivestatus", PositiveStatusEnum.DONE.getNumber());
                    tenureDy.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
                }
            // 【操作类别】=提前转正
            } else if (HRStringUtils.equals(operation, PositiveOperateEnum.ADVANCED.getNumber())) {
                // Advanced confirmation leads to the same two outcomes, but tests with compareTo
                // against the truncated current date.
                Date realPositiveDate = (Date)((Map)returnData).get("realpositivedate");
                tenureDy.set("realpositivedate", realPositiveDate);
                entry.set("prepositivedateentry", realPositiveDate);
                // 【转正日期】不晚于当天，转正流程变为已转正，任期状态变为任职
                if (realPositiveDate.compareTo(currDate) <= 0) {
                    tenureDy.set("tenurestatus", TenureStatusEnum.ASSUME.getNumber());
                    tenureDy.set("positivestatus", PositiveStatusEnum.DONE.getNumber());
                // 【转正日期】晚于当天，转正流程为未生效
                } else {
                    tenureDy.set("positivestatus", PositiveStatusEnum.INEFFECTIVE.getNumber());
                }

            } else if (HRStringUtils.equals(operation, PositiveOperateEnum.DELAY.getNumber())) {
                  // A delay stores the plan number and unit on the entry and replaces the tenure's
                  // expected date. The status becomes DELAY, so positivebtn stays visible after
                  // the refresh.
                  entry.set("plannumber", ((Map)returnData).get("plannumber"));
                  entry.set("planunit", ((Map)returnData).get("planunit"));
                  entry.set("prepositivedateentry", ((Map)returnData).get("delaypreposdate"));
                  tenureDy.set("prepositivedate", ((Map)returnData).get("delaypreposdate"));
                  tenureDy.set("positivestatus", PositiveStatusEnum.DELAY.getNumber());
            } else if (HRStringUtils.equals(operation, PositiveOperateEnum.REFUSE.getNumber())) {
                // A refusal changes only the status; the new entry keeps its operation, date and
                // opinion.
                tenureDy.set("positivestatus", PositiveStatusEnum.REFUSE.getNumber());
            }
            // Saves the header changes and the appended entry together, then refreshes so the form
            // shows the new state.
            TENURE_SERVICE.update(tenureDy);
            this.getView().showSuccessNotification(ResManager
                .loadKDString("确认转正结果考察操作成功。", "ProbationManageEdit_3", "tdc-cadm-formplugin",
                    new Object[0]));
            this.getView().invokeOperation("refresh");
        }
        if ("donothing_finishexped".equals(actionId) && returnData instanceof Map) {
            // The dialog reports its outcome under the key "success", and only a true value
            // completes the bill.
            Boolean success = (Boolean)((Map)returnData).get("success");
            if (success) {
                // 更新考察单
                EXPED_SERVICE.completeOrTerminateExpedBill(ExpedStatusEnum.COMPLETE, null, pkValue, 0L);
                this.getView().showSuccessNotification(ResManager
                    .loadKDString("完成考察操作成功。", "ProbationManageEdit_4", "tdc-cadm-formplugin",
                        new Object[0]));
                this.getView().invokeOperation("refresh");
            }
        }
        if ("donothing_stopexped".equals(actionId) && returnData instanceof Map) {
            Boolean success = (Boolean)((Map)returnData).get("success");
            if (success) {
                // 更新考察单
                EXPED_SERVICE.completeOrTerminateExpedBill(ExpedStatusEnum.TERMINATED,
                    ((Map)returnData).get("terminatereason"), pkValue, 0L);
                this.getView().showSuccessNotification(ResManager
                    .loadKDString("终止考察操作成功。", "ProbationManageEdit_5", "tdc-cadm-formplugin",
                        new Object[0]));
                this.getView().invokeOperation("refresh");
            }
        }
        // 列表完成操作返回
        if ("donothing_list_finishexped".equals(actionId) && returnData instanceof Map) {
            // The list dialogs return the bill id under different keys: pkValue for finish and
            // expedBillId for terminate.
            Map<String, Object> rltMap = CastUtils.castMap(returnData, String.class);
            Boolean success = (Boolean)rltMap.get("success");
            if (success) {
                long expedId = Long.parseLong(rltMap.get("pkValue").toString());
                // The tenure id is read from the bill so the service receives both the tenure id
                // and the bill id.
                DynamicObject expedBill = EXPED_SERVICE.queryOne("tenure.id", expedId);

                // 更新考察单
                EXPED_SERVICE.completeOrTerminateExpedBill(ExpedStatusEnum.COMPLETE, null, expedBill.getLong("tenure_id"), expedId);
                this.getView().showSuccessNotification(ResManager
                        .loadKDString("完成考察操作成功。", "ExpedBillEdit_4", "tdc-cadm-formplugin",
                                new Object[0]));
                this.getView().invokeOperation("refresh");
            }
        }
        // 列表终止操作返回
        if ("donothing_list_stopexped".equals(actionId) && returnData instanceof Map) {
            Map<String, Object> rltMap = CastUtils.castMap(returnData, String.class);
            Boolean success = (Boolean)rltMap.get("success");
            if (success) {
                // The terminate reason comes from the same returned map as the bill id.
                long expedId = Long.parseLong(rltMap.get("expedBillId").toString());
                DynamicObject expedBill = EXPED_SERVICE.queryOne("tenure.id", expedId);
                EXPED_SERVICE.completeOrTerminateExpedBill(ExpedStatusEnum.TERMINATED,
                        ((Map)returnData).get("terminatereason"), expedBill.getLong("tenure_id"), expedId);
                this.getView().showSuccessNotification(ResManager
                        .loadKDString("终止考察操作成功。", "ProbationManageEdit_5", "tdc-cadm-formplugin",
                                new Object[0]));
                this.getView().invokeOperation("refresh");
            }
        }
    }

    /**
     * Sets the window caption before the form opens; a null or zero pkId leaves the default
     * caption.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        BaseShowParameter showParameter = (BaseShowParameter) args.getFormShowParameter();
        // The cast requires the primary key to be a Long or null.
        Long pkId = (Long) showParameter.getPkId();
        if (!Objects.isNull(pkId) && pkId != 0L) {
            DynamicObject dynamicObject = TENURE_SERVICE.queryTenureOriginalOneById("person.name", pkId);
            // %s is replaced with the person.name of the tenure.
            showParameter.setCaption(ResManager.loadKDString("干部试用及转正-%s",
                            "ProbationManageEdit_6", "tdc-cadm-formplugin", new Object[] {
                                    dynamicObject.getString("person.name")}));
        }
    }

    /**
     * Attaches this plugin as the filter and hyperlink listener of the embedded bill list.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList billList = this.getControl("billlistap");
        billList.addSetFilterListener(this);
        billList.addHyperClickListener(this);
    }

    /**
     * Called when the list builds its query, so refreshes and paging stay limited to this tenure.
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        setFilterEvent.addCustomQFilter(getQFilter());
    }

    /**
     * Returns a filter on the bill field tenure equal to the form's primary key, the same id that
     * beforeBindData uses.
     */
    private QFilter getQFilter() {
        Object tenureId = ((BaseShowParameter) this.getView().getFormShowParameter()).getPkId();
        QFilter tenureIdFilter = new QFilter("tenure", "=", tenureId);
        return tenureIdFilter;
    }
}
