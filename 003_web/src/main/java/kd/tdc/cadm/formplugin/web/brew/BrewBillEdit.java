/*
 * Drives the edit page of a brew motion bill: it binds a target standard position, position or job
 * chosen by the position type, fills read-only description and requirement fields from that
 * target, and manages a candidate card entry next to a paged card entry of current holders. On
 * bind and whenever the type or a target field changes, it reloads this data through the
 * position-person and candidate form services. Buttons open modal forms for quick conclusion
 * input, candidate comparison, match detail and revocation, and their close callbacks write
 * results back into the model. Before save or submit the candidate cards are copied into the
 * persisted entry entity and serialized into the page cache. After a successful save or submit,
 * match results are stored per candidate employee and the page is refreshed. Page cache keys carry
 * state across the two-step delete and submit confirmations and collect match details returned by
 * the match detail form.
 */
package kd.tdc.cadm.formplugin.web.brew;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.brew.entity.BrewMatchBo;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewPersonPositionMatchEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.cadm.formplugin.web.formservice.BrewBillCandidateFormService;
import kd.tdc.cadm.formplugin.web.formservice.BrewBillPositionPersonFormService;

/**
 * 酝酿动议单据页面
 *
 */
public class BrewBillEdit extends HRCoreBaseBillEdit implements HyperLinkClickListener, BeforeF7SelectListener,
        ClickListener {

    /**
     * Keys of the flex containers switched between content and blank placeholders: bill content or
     * bill blank depending on whether a target object is chosen, and candidate info or candidate
     * blank depending on whether the candidate entry has rows.
     */
    private final static String FLEX_BILL_CONTENT = "flexbillcontent";
    private final static String FLEX_BILL_BLANK = "flexbillblank";
    private final static String FLEX_CANDIDATE_INFO = "flexcandidateinfo";
    private final static String FLEX_CANDIDATE_BLANK = "flexcandidateblank";


    /**
     * 按钮
     */
    private static final String BTN_ADDCANDIDATE = "btnaddcandidate";
    /**
     * The add-candidate and add-talent buttons both open the same candidate selector in click.
     */
    private static final String BTN_ADDTALENT = "btnaddtalent";
    /**
     * Quick input opens the cadm_inputconclusion modal, and its result comes back through
     * closedCallBack under that same action id.
     */
    private static final String BTN_QUICKINPUTBREW = "quickinputbrew";
    private static final String BTN_CANDIDATE_COMP = "candidatecomp";

    /**
     * 操作
     */
    private static final String OP_BREWPASS = "brewpass";
    /**
     * Pass and no-pass are handled in afterDoOperation, where they set isbrewpass on the current
     * candidate row to "1" or "0".
     */
    private static final String OP_BREWNOPASS = "brewnopass";
    /**
     * Delete-entry is cancelled on its first run and re-invoked with OPPARAM_ISOK set to "1" once
     * the user confirms.
     */
    private static final String OP_DELETEENTRY = "deleteentry";
    /**
     * Opens the match detail form after the operation succeeds.
     */
    private static final String OP_MATCHDETAIL = "matchdetail";
    /**
     * A change to this field is passed to candidateFormService.candidateF7Changed, and candidate
     * area visibility is then refreshed.
     */
    private static final String FIELD_ADDCANDF7 = "addcandf7";

    /**
     * Option variable that marks a confirmed delete; isConfirmDelete reads it with "0" as the
     * default, so only an explicit "1" lets the delete pass.
     */
    private static final String OPPARAM_ISOK = "isok";
    private static final String OP_SAVE = "save";
    private static final String OP_SUBMIT = "submit";
    /**
     * Invoked after a successful save, submit or revocation so the page reloads the stored bill.
     */
    private static final String OP_REFRESH = "refresh";
    /**
     * The expand and collapse buttons toggle FLEX_BILLINFO, and expandBillInfoFlex and
     * collapseBillInfoFlex keep exactly one of the two buttons visible.
     */
    private static final String BTN_EXPAND = "btnexpand";
    private static final String BTN_COLLAPSE = "btncollapse";
    private static final String FLEX_BILLINFO = "flexbillinfo";


    /**
     * 组卡片清单
     */

    private static final String CARDFLEX_AGE = "cardflexage";
    /**
     * Keys of child blocks inside each candidate card. setCandidateCardVisible hides them per row
     * when the backing value is empty or "0", or "-" for job level.
     */
    private static final String CARDFLEX_SERVICELEN = "cardflexservicelen";
    private static final String CARDFLEX_ENTSERVICELEN = "cardflexentservicelen";
    private static final String CARDFLEX_JOBLEVEL = "cardflexjoblevel";
    /**
     * The current position and concurrent management position blocks are hidden when the matching
     * count field on the row is empty or "0".
     */
    private static final String CARDFLEX_CARDPOS = "cardpos";
    private static final String CARDFLEX_CARDMANAGEPOS = "cardmanagepos";


    /**
     * 缓存
     */
    private static final String CACHE_ISCHECKBREWDATE = "ischeckbrewdate";
    /**
     * The key above holds "1" while a future brew date warning is pending, so the next submit
     * skips the date check once. This key holds a Base64 map from candidate employee id to match
     * items, merged on each return from the match detail form.
     */
    private static final String CACHE_BREWMATCHDETAIL = "brewmatchdetail";

    /**
     * Services are fetched once when the class loads and are shared by every page instance. All
     * fields here are static and final, so per-page state lives only in the model and the page
     * cache.
     */
    private static final BrewBillApplicationService brewBillApplicationService = ServiceFactory.getService(BrewBillApplicationService.class);
    private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);
    private static final BrewBillPositionPersonFormService positionPersonFormService =
            ServiceFactory.getService(BrewBillPositionPersonFormService.class);
    private static final BrewBillCandidateFormService candidateFormService =
            ServiceFactory.getService(BrewBillCandidateFormService.class);


    /**
     * Wires button clicks, hyperlinks on the candidate cards, F7 filtering on the three target
     * fields and the two paging vectors to this plugin. The candidate entry is null-checked before
     * registration; the other controls are used directly.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 添加按钮的点击事件
        addClickListeners(BTN_ADDCANDIDATE, BTN_ADDTALENT, BTN_QUICKINPUTBREW, BTN_CANDIDATE_COMP, BTN_EXPAND,
                BTN_COLLAPSE);
        // The hyperlink listener feeds hyperLinkClick, which shows all current positions of the
        // clicked candidate.
        CardEntry candidateEntry = this.getControl("candidateentry");
        if (candidateEntry != null) {
            // 候选人卡片分录注册超链接事件
            candidateEntry.addHyperClickListener(this);
        }

        BasedataEdit brewPosition = this.getControl("brewposition");
        BasedataEdit brewStandardPosition = this.getControl("brewstandardposition");
        BasedataEdit brewJob = this.getControl("brewjob");
        // Each of the three target fields goes through beforeF7Select, which requires a creating
        // org and narrows the lookup list.
        brewPosition.addBeforeF7SelectListener(this);
        brewStandardPosition.addBeforeF7SelectListener(this);
        brewJob.addBeforeF7SelectListener(this);
        // The paging vectors move the current-holder card entry one page back or forward through
        // loadPrePage and loadNextPage.
        Vector nextPage = this.getControl("nextpage");
        nextPage.addClickListener(this);

        Vector prePage = this.getControl("prepage");
        prePage.addClickListener(this);


    }

    /**
     * Sets the window caption before the form opens. New bills get a fixed caption; view and edit
     * get a caption carrying the name of the target chosen by the stored position type; any other
     * status keeps the default caption.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter billShowParameter = (BillShowParameter) e.getSource();
        OperationStatus operationStatus = billShowParameter.getStatus();
        if (OperationStatus.ADDNEW.equals(operationStatus)) {
            String caption = ResManager.loadKDString("新增酝酿动议", "BrewBillEdit_5", "tdc-cadm-formplugin",
                    new Object[0]);
            billShowParameter.setCaption(caption);
            return;
        }

        if (!OperationStatus.VIEW.equals(operationStatus) && !OperationStatus.EDIT.equals(operationStatus)) {
            return;
        }

        // The bill is loaded by primary key with only the type and the three target references,
        // which is all the caption needs.
        long pkId = Long.parseLong(billShowParameter.getPkId().toString());
        // If the stored type matches none of the three enum numbers, the name stays empty and the
        // caption shows only its prefix.
        String brewName = "";
        DynamicObject brewBill = brewBillApplicationService.getBrewBillById("positiontype,brewposition," +
                "brewstandardposition,brewjob", pkId);
        String positionType = brewBill.getString("positiontype");
        if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            brewName = brewBill.getString("brewstandardposition.name");
        }
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            brewName = brewBill.getString("brewposition.name");
        }
        if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            brewName = brewBill.getString("brewjob.name");
        }
        String caption = ResManager.loadKDString("酝酿动议-{0}", "BrewBillEdit_6", "tdc-cadm-formplugin",
                new Object[]{brewName});
        billShowParameter.setCaption(caption);


    }

    /**
     * Prepares model data before binding: defaults the brew date, fills the target description
     * fields, loads page 1 of the current-holder cards, then the candidate cards, and finally
     * recalculates candidate entry data once those cards are in the model.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initBrewDate();
        loadInfoByType();
        positionPersonFormService.loadPositionPersonCardEntry(this, 1);
        candidateFormService.loadCandidateCardEntry(this);
        candidateFormService.calculateCandidateEntryData(this);
    }


    /**
     * After binding, shows the bill and candidate areas according to the data, expands the bill
     * info block, makes nominate handler and comment must-input on the candidate cards, and passes
     * the three conclusion fields to cadmFormService.setPropertyNotDataChanged.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // With true and no target object, setViewVisible stops after showing the blank bill
        // placeholder and leaves candidate visibility untouched.
        this.setViewVisible(true);
        this.expandBillInfoFlex();
        CardEntry cardEntry = (CardEntry) this.getControl("candidateentry");
        cardEntry.setMustInput("nominatehandler",true);
        cardEntry.setMustInput("candbrewcomment",true);
        cadmFormService.setPropertyNotDataChanged(this.getModel(),new String[]{"isbrewpass","candbrewcomment"
             ,"nominatehandler"});

    }


    /**
     * 展开单据信息区域
     */
    private void expandBillInfoFlex() {
        // Showing the info block and the collapse button while hiding expand keeps one toggle
        // button visible at a time; collapseBillInfoFlex does the reverse.
        this.getView().setVisible(Boolean.TRUE, new String[]{FLEX_BILLINFO, BTN_COLLAPSE});
        this.getView().setVisible(Boolean.FALSE, new String[]{BTN_EXPAND});
    }


    /**
     * 折叠单据信息区域
     */
    private void collapseBillInfoFlex() {
        this.getView().setVisible(Boolean.TRUE, new String[]{BTN_EXPAND});
        this.getView().setVisible(Boolean.FALSE, new String[]{FLEX_BILLINFO, BTN_COLLAPSE});
    }


    /**
     * 初始化拟酝酿日期
     */
    private void initBrewDate() {
        // Only an edit-status bill with no brew date gets today's date; new bills and viewed bills
        // keep their date as it is here.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        Date brewDate = (Date) this.getModel().getValue("brewdate");
        if (brewDate == null && status.equals(OperationStatus.EDIT)) {
            this.getModel().setValue("brewdate", new Date());
        }
    }


    /**
     * Routes clicks by control key. The paging vectors are matched by their literal keys, and any
     * other key does nothing.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String controlKey = control.getKey();
        switch (controlKey) {
            // Both add buttons fall through to the same candidate selector.
            case BTN_ADDCANDIDATE:
            case BTN_ADDTALENT:
                candidateFormService.showSelectCandidateF7(this);
                break;
            case BTN_QUICKINPUTBREW:
                showQuickInputConclusion();
                break;

            case BTN_CANDIDATE_COMP:
                showCandidateComp();
                break;
            case BTN_COLLAPSE:
                collapseBillInfoFlex();
                break;
            case BTN_EXPAND:
                expandBillInfoFlex();
                break;
            case "nextpage":
                loadNextPage();
                break;
            case "prepage":
                loadPrePage();
                break;
            default:
                break;
        }
    }

    /**
     * Steps back one page, with page 1 as the lower bound: current page 3 loads page 2, while on
     * page 1 nothing is loaded. The page value is unboxed to int, so the model must hold a
     * non-null number.
     */
    private void loadPrePage() {
        int currentPage = (int) this.getModel().getValue("currentpage");
        boolean isFirstPage = currentPage == 1;
        if (!isFirstPage) {
            int prePage = currentPage - 1;
            positionPersonFormService.loadPositionPersonCardEntry(this, prePage);

        }
    }

    /**
     * Steps forward one page unless the current page has reached the total: current 1 of 3 loads
     * page 2, current 2 of 2 stays. With a total of 0, page 1 already counts as the last page and
     * nothing loads.
     */
    private void loadNextPage() {
        int totalPage = (int) this.getModel().getValue("totalpage");
        int currentPage = (int) this.getModel().getValue("currentpage");
        boolean isLastPage = currentPage >= totalPage;
        if (!isLastPage) {
            int nextPage = currentPage + 1;
            positionPersonFormService.loadPositionPersonCardEntry(this, nextPage);
        }
    }

    /**
     * Intercepts three operations before they run. Deleteentry becomes a confirm-then-reinvoke
     * flow; save and submit first copy the candidate cards into the persisted entry entity and
     * snapshot them into the page cache; submit also warns about a brew date later than today.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        // On the first run the option has no isok, so the delete is cancelled and a confirm shown.
        // confirmCallBack re-invokes it with isok "1", which passes this check and lets the delete
        // run.
        if (operateKey.equals(OP_DELETEENTRY) && !this.isConfirmDelete(formOperate)) {
            this.getView().showConfirm(ResManager.loadKDString("该操作将删除已选中的候选人及其相关酝酿结论信息，确定要" +
                            "删除该候选人吗？",
                    "BrewBillEdit_0", "tdc-cadm-formplugin",
                    new Object[0]), MessageBoxOptions.OKCancel, ConfirmTypes.Delete, new ConfirmCallBackListener(OP_DELETEENTRY, this));
            args.setCancel(true);
            return;
        }

        // With no target object, save returns early, skipping the entry copy and cache snapshot;
        // the save itself is not cancelled in this method.
        if (operateKey.equals(OP_SAVE)) {
            if (checkBrewPositionIsEmpty()) {
                return;
            }
            this.updateCandidateDBEntry();
            this.cacheCandidateCardEntry();
        }

        if (operateKey.equals(OP_SUBMIT)) {

            // 日期已确认后重新提交时跳过日期校验
            String isCheckBrewDate = this.getPageCache().get(CACHE_ISCHECKBREWDATE);
            // A flag of "1" means the user already accepted the future date, so it is reset to "0"
            // and this submit continues without the date check and without copying the entry again
            // in this pass.
            if (HRStringUtils.equals(isCheckBrewDate, "1")) {
                this.getPageCache().put(CACHE_ISCHECKBREWDATE, "0");
                return;
            }

            // A future date cancels this submit and shows a confirm; the entry copy and cache
            // snapshot below still run on this cancelled attempt.
            if (!this.checkBrewDate()) {
                args.setCancel(true);
            }

            this.updateCandidateDBEntry();
            this.cacheCandidateCardEntry();

        }


    }

    /**
     * Returns false and shows a confirm with callback id submit when HRDateTimeUtils.dayAfter
     * reports the brew date after now, setting the skip flag to "1" before the user answers;
     * returns true otherwise. The flag is cleared by confirmCallBack on a non-Yes answer, or by
     * the next submit.
     */
    private boolean checkBrewDate() {
        Date brewDate = this.getModel().getDataEntity().getDate("brewdate");
        Date nowDate = new Date();
        if (HRDateTimeUtils.dayAfter(brewDate, nowDate)) {
            this.getView().showConfirm(ResManager.loadKDString("酝酿动议日期大于当前日期，请谨慎选择。",
                    "BrewBillEdit_4", "tdc-cadm-formplugin",
                    new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(OP_SUBMIT, this));
            this.getPageCache().put(CACHE_ISCHECKBREWDATE, "1");
            return false;
        }
        return true;
    }


    /**
     * Stores the whole candidate card entry as a Base64 string under the page cache key
     * candidateentry.
     */
    private void cacheCandidateCardEntry() {
        DynamicObjectCollection candidateEntry = this.getModel().getEntryEntity("candidateentry");
        this.getPageCache().put("candidateentry", SerializationUtils.serializeToBase64(candidateEntry));
    }

    /**
     * Rebuilds the entry entity from the candidate cards, one row per card in the same order,
     * copying ids of person, employee, company and department employee records, company and admin
     * org, plus conclusion and comment. brewcandidate receives the employee ids as an array, or
     * null when there are no cards, and updateCache runs on both paths.
     */
    private void updateCandidateDBEntry() {

        DynamicObjectCollection candidateEntry = this.getModel().getEntryEntity("candidateentry");
        // Existing rows are always deleted first, so a card removed from the candidate entry also
        // disappears here, and an empty card entry leaves the entity empty.
        this.getModel().deleteEntryData("entryentity");

        if (candidateEntry.isEmpty()) {
            this.getModel().setValue("brewcandidate", null);
            // 更新缓存
            this.getModel().updateCache();
            return;
        }

        // batchCreateNewEntryRow returns the indexes of the new rows; entryRow[i] pairs card i
        // with the row created for it.
        int[] entryRow = this.getModel().batchCreateNewEntryRow("entryentity", candidateEntry.size());
        Long[] candidateIds = new Long[candidateEntry.size()];
        for (int i = 0; i < candidateEntry.size(); i++) {
            DynamicObject candidateObj = (DynamicObject) candidateEntry.get(i);
            // HRDyObjectPropUtil.getId turns each reference into the long id written into the
            // entry entity.
            long personId = HRDyObjectPropUtil.getId(candidateObj.getDynamicObject("candcardperson"));
            long candidateId = HRDyObjectPropUtil.getId(candidateObj.getDynamicObject("candcardemployee"));
            candidateIds[i] = candidateId;
            long cmpEmpId = HRDyObjectPropUtil.getId(candidateObj.getDynamicObject("candcardcmpemp"));
            long depEmpId = HRDyObjectPropUtil.getId(candidateObj.getDynamicObject("candcarddepemp"));
            long companyId = HRDyObjectPropUtil.getId(candidateObj.getDynamicObject("candcardcompany"));
            long adminorgId = HRDyObjectPropUtil.getId(candidateObj.getDynamicObject("candcardadminorg"));
            String isBrewPass = candidateObj.getString("isbrewpass");
            String brewComment = candidateObj.getString("candbrewcomment");
            long nominateHandlerId = HRDyObjectPropUtil.getId(candidateObj.getDynamicObject("nominatehandler"));

            this.getModel().setValue("person", personId, entryRow[i]);
            this.getModel().setValue("candidate", candidateId, entryRow[i]);
            this.getModel().setValue("cmpemp", cmpEmpId, entryRow[i]);
            this.getModel().setValue("depemp", depEmpId, entryRow[i]);
            this.getModel().setValue("candcompany", companyId, entryRow[i]);
            this.getModel().setValue("candadminorg", adminorgId, entryRow[i]);
            this.getModel().setValue("brewconclusion",isBrewPass, entryRow[i]);
            this.getModel().setValue("brewcomment",brewComment, entryRow[i]);
            // The nominate handler is kept only when the conclusion is "1", the value set by
            // brewpass; any other value clears it. For example, a card switched from pass to
            // no-pass loses its handler on the next save or submit.
            if (HRStringUtils.equals(isBrewPass, "1")) {
                this.getModel().setValue("nomhandler",nominateHandlerId, entryRow[i]);
            } else {
                this.getModel().setValue("nomhandler",null, entryRow[i]);
            }
        }
        this.getModel().setValue("brewcandidate", candidateIds);
        // 更新缓存
        this.getModel().updateCache();


    }


    /**
     * True when getBrewObject finds no target for the current type, which includes an empty or
     * unknown position type.
     */
    private boolean checkBrewPositionIsEmpty() {

        DynamicObject brewObject = getBrewObject();
        if (brewObject == null) {
            return true;
        }
        return false;
    }


    /**
     * Operations without an option are not confirmed; otherwise only an isok value of "1" counts,
     * with "0" used when the variable is absent.
     */
    private boolean isConfirmDelete(FormOperate formOperate) {

        if (formOperate.getOption() == null) {
            return false;
        }
        return HRStringUtils.equals(formOperate.getOption().getVariableValue(OPPARAM_ISOK, "0"),
                "1");
    }

    /**
     * Completes the two confirmations. Yes on delete re-invokes deleteentry with isok "1" and
     * refreshes candidate visibility. On the submit confirm, Yes re-invokes submit, which then
     * skips the date check because the flag is still "1"; any other answer resets the flag to "0"
     * so a later submit checks the date again.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();

        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();

        if (callBackId.equals(OP_DELETEENTRY) && resultValue.equals(MessageBoxResult.Yes)) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(OPPARAM_ISOK, "1");
            this.getView().invokeOperation(OP_DELETEENTRY, operateOption);
            setCandidateViewVisible();
        }
        if (callBackId.equals(OP_SUBMIT)) {
            if (resultValue.equals(MessageBoxResult.Yes)) {
                this.getView().invokeOperation(OP_SUBMIT);
            } else {
                this.getPageCache().put(CACHE_ISCHECKBREWDATE, "0");
            }

        }

    }


    /**
     * Handles operation results: pass and no-pass update the current card and recalculate in
     * editable pages; delete recalculates; a successful revocation permission check asks the
     * service whether revocation is allowed and opens the reason form; a successful matchdetail
     * opens the match detail form; a successful save or submit stores match items for every
     * candidate employee; save, submit and revocation then refresh.
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();

        // In a view-status page the pass and no-pass buttons leave the model untouched.
        if (operateKey.equals(OP_BREWPASS) || operateKey.equals(OP_BREWNOPASS)) {
            if (this.getView().getFormShowParameter().getStatus().equals(OperationStatus.VIEW)) {
                return;
            }
            setEntryBrewConclusion(operateKey);
            candidateFormService.calculateCandidateEntryData(this);
        } else if (operateKey.equals(OP_DELETEENTRY)) {
            candidateFormService.calculateCandidateEntryData(this);
        } else if (HRStringUtils.equals(operateKey, "hasrevocationperm") && afterDoOperationEventArgs.getOperationResult().isSuccess()) {

            long pkValue = this.getModel().getDataEntity().getLong("id");
            // item1 tells whether revocation is allowed; when it is not, the message shown to the
            // user is taken from item2.item2.
            Tuple<Boolean, Tuple<String, String>> judgeResult = brewBillApplicationService.judgeEnableRevocation(pkValue, "revocation");
            if (!judgeResult.item1) {
                this.getView().showErrorNotification(judgeResult.item2.item2);
                return;
            }
            this.showRevocationForm();
            return;
        } else if (HRStringUtils.equals(operateKey, OP_MATCHDETAIL) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.showMatchDetailForm();
            return;
        } else if ((HRStringUtils.equals(operateKey, OP_SUBMIT) || HRStringUtils.equals(operateKey, OP_SAVE))
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            long billId = this.getModel().getDataEntity().getLong("id");
            DynamicObjectCollection candidateEntry = this.getModel().getEntryEntity("candidateentry");
            // Maps each candidate employee id to that row's match items. If two rows share an
            // employee id, the later row's list wins, because put overwrites the earlier one.
            Map<Long, List<BrewMatchBo>> brewMatchResult = new HashMap<>(16);
            for (int i = 0; i < candidateEntry.size(); i++) {
                // Match items are rebuilt from the row's current card values through
                // getMatchDetailData rather than read from the CACHE_BREWMATCHDETAIL cache.
                long employeeId = HRDyObjectPropUtil.getId((DynamicObject) candidateEntry.get(i).getDynamicObject("candcardemployee"));
                List<BrewMatchBo> matchDetailData = getMatchDetailData(i);
                brewMatchResult.put(employeeId, matchDetailData);
            }
            brewBillApplicationService.saveBrewMatchData(billId, brewMatchResult);
        }
        // The early returns above belong to other operation keys, so save, submit and revocation
        // always reach this check; for save and submit the match data is stored before the refresh
        // reloads the page.
        if ((HRStringUtils.equals(operateKey, OP_SAVE) || HRStringUtils.equals(operateKey, OP_SUBMIT)
                || HRStringUtils.equals(operateKey, "revocation")
        ) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().invokeOperation(OP_REFRESH);
        }
    }





    /**
     * Reacts to three kinds of field change. The type or any target field reloads the description
     * fields, org and company, page 1 of the current holders, and area visibility; the candidate
     * F7 field goes to the candidate service and refreshes candidate visibility; the current page
     * field is clamped and reloaded.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        if (propertyName.equals("positiontype") || propertyName.equals("brewposition")
                || propertyName.equals("brewstandardposition")
                || propertyName.equals("brewjob")) {
            this.loadInfoByType();
            this.setAdminorgAndCompany();
            positionPersonFormService.loadPositionPersonCardEntry(this, 1);
            // With false, setViewVisible does not stop at the blank placeholder: it goes on to
            // show the bill content area and apply candidate visibility even when no target is
            // chosen.
            this.setViewVisible(false);
        }
        if (propertyName.equals(FIELD_ADDCANDF7)) {
            candidateFormService.candidateF7Changed(this);
            this.setCandidateViewVisible();
        }
        if ("currentpage".equals(propertyName)) {
            currentPageChanged();
        }


    }

    /**
     * Keeps the typed page within 1 to totalpage before loading: 0 is written back as 1, and 9 of
     * 4 is written back as 4. Both corrections return without loading anything in this call; only
     * an in-range page is loaded directly.
     */
    private void currentPageChanged() {
        int currentPage = (int) (this.getModel().getValue("currentpage"));
        if (currentPage < 1) {
            this.getModel().setValue("currentpage", 1);
            return;
        }
        int totalPage = (int) (this.getModel().getValue("totalpage"));
        if (currentPage > totalPage) {
            this.getModel().setValue("currentpage", totalPage);
            return;
        }
        positionPersonFormService.loadPositionPersonCardEntry(this, currentPage);

    }

    /**
     * Sets must-input on the field matching the type, then either clears every target and
     * description field when no target is chosen, or relabels the section and copies fields from
     * the chosen target. An absent type becomes "", which matches no enum number, so all three
     * fields lose must-input and the clear path runs.
     */
    private void loadInfoByType() {
        DynamicObject brewObject = getBrewObject();
        String positionType = this.getModel().getValue("positiontype") == null ? "" : this.getModel().getValue(
                "positiontype").toString();
        setMust(positionType);
        if (brewObject == null) {
            clearBrewObject(positionType);
            return;
        }
        loadLabelName(positionType);
        if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            loadStanderPosition(brewObject);
        }
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {

            loadPosition(brewObject);
        }
        if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            loadJob(brewObject);
        }
    }

    /**
     * Clears all three target references, so a value chosen under another type does not stay on
     * the bill, empties every description and requirement field, deletes the current-holder rows
     * and pushes that entry to the view.
     */
    private void clearBrewObject(String positionType) {
        loadLabelName(positionType);
        this.getModel().setValue("brewstandardposition", null);
        this.getModel().setValue("brewposition", null);
        this.getModel().setValue("brewjob", null);
        this.getModel().setValue("adminorgname", null);
        this.getModel().setValue("positionname", null);
        this.getModel().setValue("orientation", null);
        this.getModel().setValue("duty", null);
        this.getModel().setValue("standard", null);
        this.getModel().setValue("diplomareqname", null);
        this.getModel().setValue("agereq", null);
        this.getModel().setValue("knowledgereq", null);
        this.getModel().setValue("skillreq", null);
        this.getModel().setValue("abilityreq", null);
        this.getModel().setValue("experiencereq", null);
        this.getModel().deleteEntryData("pospersonentry");
        this.getView().updateView("pospersonentry");
    }

    /**
     * A standard position fills only the org name, from its creating org, and its own name;
     * orientation, duty, standard and requirement fields are not written here.
     */
    private void loadStanderPosition(DynamicObject brewObj) {
        if (brewObj == null) {
            return;
        }
        String createorgname = brewObj.getString("createorg.name");
        this.getModel().setValue("adminorgname", createorgname);
        String name = brewObj.getString("name");
        this.getModel().setValue("positionname", name);
    }


    /**
     * A position takes its org name from its admin org, its orientation, duty and standard from
     * the pos-prefixed properties, and then fills the six requirement fields.
     */
    private void loadPosition(DynamicObject brewObj) {
        if (brewObj == null) {
            return;
        }
        String adminorgname = brewObj.getString("adminorg.name");
        this.getModel().setValue("adminorgname", adminorgname);
        String name = brewObj.getString("name");
        this.getModel().setValue("positionname", name);
        String posorientation = brewObj.getString("posorientation");
        this.getModel().setValue("orientation", posorientation);
        String posduty = brewObj.getString("posduty");
        this.getModel().setValue("duty", posduty);
        String posstandard = brewObj.getString("posstandard");
        this.getModel().setValue("standard", posstandard);
        this.setRequireValue(brewObj);
    }

    /**
     * A job, like a standard position, takes the org name from its creating org; orientation, duty
     * and standard come from the job-prefixed properties, followed by the six requirement fields.
     */
    private void loadJob(DynamicObject brewObj) {
        if (brewObj == null) {
            return;
        }
        String createorgname = brewObj.getString("createorg.name");
        this.getModel().setValue("adminorgname", createorgname);
        String name = brewObj.getString("name");
        this.getModel().setValue("positionname", name);
        String joborientation = brewObj.getString("joborientation");
        this.getModel().setValue("orientation", joborientation);
        String jobduty = brewObj.getString("jobduty");
        this.getModel().setValue("duty", jobduty);
        String jobstandard = brewObj.getString("jobstandard");
        this.getModel().setValue("standard", jobstandard);
        setRequireValue(brewObj);
    }


    /**
     * Builds the section captions from one word chosen by type; for example, the position type
     * yields captions such as "岗位信息" and "岗位职责". With an unknown type the word is empty, but each
     * formatted caption still keeps its fixed suffix, so setControlVal receives non-empty text and
     * does not hide the controls.
     */
    private void loadLabelName(String positionType) {
        String name = "";
        if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            name = ResManager.loadKDString("标准岗位", "AppointEditorUtil_7", "tdc-cadm-formplugin",
                    new Object[0]);
        }
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            name = ResManager.loadKDString("岗位", "BrewBillEdit_10", "tdc-cadm-formplugin", new Object[0]);
        }
        if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            name = ResManager.loadKDString("职位", "BrewBillEdit_11", "tdc-cadm-formplugin", new Object[0]);
        }
        setControlVal("positiontitlelab", ResManager.loadKDString("{0}信息", "BrewBillEdit_12",
                "tdc-cadm-formplugin", new Object[]{name}));
        setControlVal("dutytab", ResManager.loadKDString("{0}职责", "BrewBillEdit_13", "tdc-cadm" +
                "-formplugin", new Object[]{name}));
        setControlVal("reqtab", ResManager.loadKDString("{0}要求", "BrewBillEdit_14", "tdc-cadm" +
                "-formplugin", new Object[]{name}));
        setControlVal("orientationlab", ResManager.loadKDString("{0}定位", "BrewBillEdit_15",
                "tdc-cadm-formplugin", new Object[]{name}));
        setControlVal("posdutylab", ResManager.loadKDString("{0}职责", "BrewBillEdit_13",
                "tdc-cadm-formplugin", new Object[]{name}));
        setControlVal("standardlab", ResManager.loadKDString("{0}衡量标准", "BrewBillEdit_16",
                "tdc-cadm-formplugin", new Object[]{name}));
    }

    /**
     * At most one of the three target fields becomes must-input, the one whose enum number equals
     * the type. The other two are set back to optional, so switching type drops the previous
     * requirement.
     */
    private void setMust(String positionType) {
        BasedataEdit brewstandardposition = this.getControl("brewstandardposition");
        brewstandardposition.setMustInput(PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType));
        BasedataEdit brewposition = this.getControl("brewposition");
        brewposition.setMustInput(PositionTypeEnum.POSITION.getNumber().equals(positionType));
        BasedataEdit brewjob = this.getControl("brewjob");
        brewjob.setMustInput(PositionTypeEnum.JOB.getNumber().equals(positionType));
    }


    /**
     * Writes text into a Label or into a TabPage caption found by key. Other control types are
     * left unchanged, a missing control is ignored, and an empty value hides the control instead
     * of writing text.
     */
    private void setControlVal(String key, String val) {
        Control control = this.getView().getControl(key);
        if (!HRObjectUtils.isEmpty(control)) {
            if (HRStringUtils.isNotEmpty(val)) {
                if (control instanceof Label) {
                    Label label = (Label) control;
                    label.setText(val);
                }
                if (control instanceof TabPage) {
                    TabPage tabPage = (TabPage) control;
                    tabPage.setText(new LocaleString(val));
                }
            } else {
                this.getView().setVisible(Boolean.FALSE, key);
            }
        }
    }


    /**
     * Copies the six requirement texts. Diploma comes from the referenced diploma's name; the rest
     * are read as plain strings. getMatchItemPropertyMapping points the match items at the same
     * source properties.
     */
    private void setRequireValue(DynamicObject brewObject) {
        String diplomareqname = brewObject.getString("diplomareq.name");
        this.getModel().setValue("diplomareqname", diplomareqname);
        String agereq = brewObject.getString("agereq");
        this.getModel().setValue("agereq", agereq);
        String knowledgereq = brewObject.getString("knowledgereq");
        this.getModel().setValue("knowledgereq", knowledgereq);
        String skillreq = brewObject.getString("skillreq");
        this.getModel().setValue("skillreq", skillreq);
        String abilityreq = brewObject.getString("abilityreq");
        this.getModel().setValue("abilityreq", abilityreq);
        String experiencereq = brewObject.getString("experiencereq");
        this.getModel().setValue("experiencereq", experiencereq);
    }

    /**
     * Derives the bill's admin org from the target: the creating org for standard positions and
     * jobs, the admin org for positions. The company is then taken from that org's company
     * reference. Without a target it returns early and leaves admin org and company unchanged.
     */
    private void setAdminorgAndCompany() {
        DynamicObject brewObject = getBrewObject();
        if (brewObject == null) {
            return;
        }
        // getBrewObject returns non-null only when the type matched a known enum number, so the
        // type is non-null by this point.
        String positionType = this.getModel().getValue("positiontype").toString();

        DynamicObject orgValue = null;
        if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)
                || PositionTypeEnum.JOB.getNumber().equals(
                positionType)) {
            orgValue = brewObject.getDynamicObject("createorg");
        }
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            orgValue = brewObject.getDynamicObject("adminorg");
        }
        this.getModel().setValue("adminorg", HRDyObjectPropUtil.getId(orgValue));
        // The org is read back from the model as a DynamicObject after being set by id, and its
        // company reference supplies the company id.
        DynamicObject adminorg = (DynamicObject) this.getModel().getValue("adminorg");
        if (adminorg != null) {
            DynamicObject company = adminorg.getDynamicObject("company");
            this.getModel().setValue("company", HRDyObjectPropUtil.getId(company));
        }

    }


    /**
     * Shows all current positions of the candidate on the entry's current row, keyed by person id,
     * unless that row's position count is 0. The count is parsed with Integer.parseInt, so the
     * field must hold a numeric string; which link was clicked does not matter.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // 查看候选人全部现岗信息
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("candidateentry");
        int posNumber = Integer.parseInt((String) this.getModel().getValue("candcardposnum", currentRowIndex));
        if (posNumber == 0) {
            return;
        }
        DynamicObject candidatePerson = (DynamicObject) this.getModel().getValue("candcardperson", currentRowIndex);
        Long personId = HRDyObjectPropUtil.getId(candidatePerson);
        showCandidatePositionInfoView(personId);
    }

    /**
     * For the three target fields, cancels the lookup when no creating org is set and narrows the
     * list: jobs are filtered by a fixed standard job sequence id, while positions and standard
     * positions are filtered to position types whose ismanagetype is "1". The filter is still
     * added after a cancel.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (name.equals("brewposition") || name.equals("brewstandardposition") || name.equals("brewjob")) {
            if (checkOrgIsEmpty()) {
                beforeF7SelectEvent.setCancel(true);
            }
            String positionType = this.getModel().getValue("positiontype").toString();
            if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("jobseq.standardjobseq.id", "=", 1010L));
            } else {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("positiontype.ismanagetype", "=", "1"));
            }
        }
    }


    /**
     * Dispatches on the action id given when each modal was opened. Quick-input data updates
     * candidate rows, a String returned by the revocation form becomes the withdraw reason of a
     * revocation operation, and match detail data is merged into the cache and written to the
     * current row. A close without return data changes nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("cadm_inputconclusion")) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                this.updateCandidateEntryByInput(returnData);
            }
        }
        // Only a String return value counts, so closing the reason form without a value does not
        // revoke.
        if (HRStringUtils.equals(actionId, "revocation") && (closedCallBackEvent.getReturnData() instanceof String)) {
            String revokeReason = (String) closedCallBackEvent.getReturnData();
            OperateOption option = OperateOption.create();
            option.setVariableValue("withdrawreason", revokeReason);
            this.getView().invokeOperation("revocation", option);
            return;
        }

        if (HRStringUtils.equals(actionId, "cadm_brewmatchdetail")) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                this.updateCandidateMatchData(returnData);
            }

        }


    }

    /**
     * Merges the returned map of employee id to match items into the page cache, then writes each
     * item's result into the card field mapped from its item number on the current row. putAll
     * replaces earlier entries for the same employee, so a cache holding A and B plus a return
     * holding a new B ends with A and the new B.
     */
    private void updateCandidateMatchData(Object returnData) {
        String matchDataBase64String = (String) returnData;
        Map<Long, List<BrewMatchBo>> currentRowMatchData =
                (Map<Long, List<BrewMatchBo>>) SerializationUtils.deSerializeFromBase64(matchDataBase64String);

        // An empty or null map leaves both the cache and the card rows untouched.
        if (CollectionUtils.isEmpty(currentRowMatchData)) {
            return;
        }

        String allMatchDataBase64String = this.getPageCache().get(CACHE_BREWMATCHDETAIL);
        if (HRStringUtils.isEmpty(allMatchDataBase64String)) {
            this.getPageCache().put(CACHE_BREWMATCHDETAIL, matchDataBase64String);
        } else {
            Map<Long, List<BrewMatchBo>> allMatchData =
                    (Map<Long, List<BrewMatchBo>>) SerializationUtils.deSerializeFromBase64(allMatchDataBase64String);
            allMatchData.putAll(currentRowMatchData);
            this.getPageCache().put(CACHE_BREWMATCHDETAIL, SerializationUtils.serializeToBase64(allMatchData));
        }


        Map<String, String> propertyMapping = candidateFormService.getCardMatchFieldMapping();

        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("candidateentry");

        DynamicObject employee = (DynamicObject) this.getModel().getValue("candcardemployee",
                currentRowIndex);
        // Results are looked up by the employee id of the entry's current row.
        List<BrewMatchBo> matchDataList = currentRowMatchData.get(HRDyObjectPropUtil.getId(employee));
        for (BrewMatchBo matchData : matchDataList) {
            String matchResult = matchData.getMatchResult();
            this.getModel().setValue(propertyMapping.get(matchData.getMatchItemNumber()), matchResult,
                    currentRowIndex);
        }

        // Pushes the changed card fields to the view, then reapplies the per-card visibility
        // rules.
        this.getView().updateView("candidateentry");
        setCandidateCardVisible();

    }

    /**
     * Maps each match item number to the target property holding its requirement;
     * getMatchDetailData uses it to fill positionReq. The diploma item points at the diploma
     * reference's name.
     */
    private Map<String, String> getMatchItemPropertyMapping() {
        Map<String, String> propertyMapping = new HashMap<>(16);

        propertyMapping.put(BrewPersonPositionMatchEnum.DIPLOMA.getNumber(), "diplomareq.name");
        propertyMapping.put(BrewPersonPositionMatchEnum.AGE.getNumber(), "agereq");
        propertyMapping.put(BrewPersonPositionMatchEnum.KNOWLEDGE.getNumber(), "knowledgereq");
        propertyMapping.put(BrewPersonPositionMatchEnum.SKILL.getNumber(), "skillreq");
        propertyMapping.put(BrewPersonPositionMatchEnum.ABILITY.getNumber(), "abilityreq");
        propertyMapping.put(BrewPersonPositionMatchEnum.EXPERIENCE.getNumber(), "experiencereq");
        return propertyMapping;
    }


    /**
     * Builds one match item per BrewPersonPositionMatchEnum constant for a candidate row: the
     * row's result for that item through the card field mapping, bill id, type, the candidate's
     * own position, standard position or job matching the bill type, the target id, the employee
     * id, the person's value for that item and, except for standard positions, the target's
     * requirement.
     */
    private List<BrewMatchBo> getMatchDetailData(int currentRowIndex) {
        DynamicObject person = (DynamicObject) this.getModel().getValue("candcardperson",
                currentRowIndex);
        DynamicObject employee = (DynamicObject) this.getModel().getValue("candcardemployee",
                currentRowIndex);

        // Starts as an empty DynamicObject, so an unknown type still yields a non-null object; a
        // known type replaces it with the row's reference.
        DynamicObject candBrew = new DynamicObject();
        String positionType = this.getModel().getValue("positiontype").toString();
        if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            candBrew = (DynamicObject) this.getModel().getValue("candcardstdposition", currentRowIndex);
        }
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            candBrew = (DynamicObject) this.getModel().getValue("candcardposition", currentRowIndex);
        }
        if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            candBrew = (DynamicObject) this.getModel().getValue("candcardjob", currentRowIndex);
        }


        DynamicObject brewObject = getBrewObject();
        Long billId = (Long) this.getModel().getValue("id");
        BrewPersonPositionMatchEnum[] matchEnums = BrewPersonPositionMatchEnum.values();
        Map<String, String> matchFieldMapping = candidateFormService.getCardMatchFieldMapping();
        Map<String, String> propertyMapping = getMatchItemPropertyMapping();
        // Person values exist only for diploma and age; for the other items personInfo.get returns
        // null, and that null is what goes into the LocaleString.
        Map<String, String> personInfo = getPersonInfo(HRDyObjectPropUtil.getId(person));
        List<BrewMatchBo> brewMatchBoList = new ArrayList<>(matchEnums.length);
        for (BrewPersonPositionMatchEnum matchEnum : matchEnums) {
            BrewMatchBo brewMatchBo = new BrewMatchBo();
            String matchItemNumber = matchEnum.getNumber();
            String itemMatchResult = (String) this.getModel().getValue(matchFieldMapping.get(matchItemNumber),
                    currentRowIndex);
            brewMatchBo.setMatchItemNumber(matchItemNumber);
            brewMatchBo.setMatchResult(itemMatchResult);
            brewMatchBo.setBrewBillId(billId);
            brewMatchBo.setPositionType(positionType);
            brewMatchBo.setPersonPositionId(HRDyObjectPropUtil.getId(candBrew));
            brewMatchBo.setMatchPositionId(HRDyObjectPropUtil.getId(brewObject));
            brewMatchBo.setCandEmployeeId(HRDyObjectPropUtil.getId(employee));
            brewMatchBo.setPersonInfo(new LocaleString(personInfo.get(matchItemNumber)));
            // Standard positions get no requirement text, in line with loadStanderPosition, which
            // fills no requirement fields.
            if (brewObject != null && !PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                brewMatchBo.setPositionReq(brewObject.getLocaleString(propertyMapping.get(matchItemNumber)));
            }
            brewMatchBoList.add(brewMatchBo);
        }
        return brewMatchBoList;
    }


    /**
     * Applies the quick-input result. The returned Base64 collection is indexed by person id, and
     * each candidate card whose person appears receives conclusion, comment and nominate handler
     * from it; cards with no match keep their values. Duplicate person ids keep the last row,
     * because the merge function returns v2. The cache is updated and candidate entry data
     * recalculated afterwards.
     */
    private void updateCandidateEntryByInput(Object returnData) {
        String entryBase64String = (String) returnData;
        DynamicObjectCollection entryObjs = (DynamicObjectCollection) SerializationUtils
                .deSerializeFromBase64(entryBase64String);
        Map<Long, DynamicObject> entryDataMap =
                entryObjs.stream().collect(Collectors.toMap(entryRow -> HRDyObjectPropUtil.getId(entryRow.getDynamicObject("candcardperson")), entryRow -> entryRow, (v1, v2) ->v2));

        int size = this.getModel().getEntryEntity("candidateentry").size();
        for (int row = 0; row < size; row++) {
            DynamicObject person = (DynamicObject) this.getModel().getValue("candcardperson",
                    row);
            DynamicObject inputData = entryDataMap.get(HRDyObjectPropUtil.getId(person));
            if (inputData != null) {
                this.getModel().setValue("isbrewpass", inputData.getString("isbrewpass"),
                        row);
                this.getModel().setValue("candbrewcomment",
                        inputData.getString("candbrewcomment"), row);
                this.getModel().setValue("nominatehandler",
                        HRDyObjectPropUtil.getId(
                                inputData.getDynamicObject("nominatehandler"))
                        , row);

            }

        }
        this.getModel().updateCache();
        candidateFormService.calculateCandidateEntryData(this);

    }


    /**
     * 展示快速录入酝酿结论界面
     */
    private void showQuickInputConclusion() {
        // The current cards go to the modal as a Base64 string under candidatedata; edited rows
        // come back through the cadm_inputconclusion close callback.
        DynamicObjectCollection candidateEntry = this.getModel().getEntryEntity("candidateentry");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("cadm_inputconclusion");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setShowTitle(true);
        formShowParameter.setCaption(ResManager.loadKDString("录入酝酿结论", "BrewBillEdit_1",
                "tdc-cadm-formplugin", new Object[0]));

        formShowParameter.setCustomParam("candidatedata",
                SerializationUtils.serializeToBase64(candidateEntry));
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "cadm_inputconclusion"));
        this.getView().showForm(formShowParameter);
    }

    /**
     * Returns the target referenced by the field matching the current type: standard position,
     * position or job. A missing or unknown type, or an empty field, gives null, and callers
     * across the page treat null as no target chosen.
     */
    public DynamicObject getBrewObject() {
        DynamicObject brewObject = null;
        String positionType =
                this.getModel().getValue("positiontype") == null ? "" : this.getModel().getValue("positiontype").toString();
        if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            brewObject = this.getModel().getDataEntity().getDynamicObject("brewstandardposition");
        }
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            brewObject = this.getModel().getDataEntity().getDynamicObject("brewposition");
        }
        if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            brewObject = this.getModel().getDataEntity().getDynamicObject("brewjob");
        }
        return brewObject;
    }


    /**
     * 展示候选人对比界面
     */
    private void showCandidateComp() {
        // Target, type and the person and employee id lists are serialized together into one
        // Base64 parameter for the comparison form, which opens in view mode.
        Map<String, Object> candidateCompMap = new HashMap<>(16);

        DynamicObject brewObject = getBrewObject();
        candidateCompMap.put("brewObject", brewObject);
        candidateCompMap.put("positiontype", this.getModel().getValue("positiontype").toString());
        DynamicObjectCollection candidateEntry = this.getModel().getEntryEntity("candidateentry");
        // With more than 50 candidates a tip is shown and only the first 50 rows are compared; for
        // example, 73 cards yield ids from rows 0 to 49 only.
        if (candidateEntry.size() > 50) {
            this.getView().showTipNotification(ResManager.loadKDString("对比人数超过{0}人，默认选择前{0}位。",
                    "BrewBillCandidateFormService_1",
                    "tdc-cadm-formplugin", new Object[]{50}));
            List<DynamicObject> subList = candidateEntry.subList(0, 50);
            candidateEntry = new DynamicObjectCollection();
            candidateEntry.addAll(subList);
        }
        List<Long> personList = new ArrayList<>();
        List<Long> employList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(candidateEntry)) {
            // Rows without a person or employee reference are skipped, so the two lists can differ
            // in length and need not line up by index.
            personList = candidateEntry.stream().filter(p -> p.getDynamicObject("candcardperson") != null).map(
                    dynamicObject -> dynamicObject.getDynamicObject("candcardperson").getLong("id")).collect(Collectors.toList());
            employList = candidateEntry.stream().filter(p -> p.getDynamicObject("candcardemployee") != null).map(
                    dynamicObject -> dynamicObject.getDynamicObject("candcardemployee").getLong("id")).collect(Collectors.toList());
        }
        candidateCompMap.put("person", personList);
        candidateCompMap.put("employee", employList);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("cadm_brewcandidatecomp");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setShowTitle(true);
        formShowParameter.setCaption(ResManager.loadKDString("候选人对比", "BrewBillEdit_9",
                "tdc-cadm-formplugin", new Object[0]));
        formShowParameter.setCustomParam("candidateCompareData",
                SerializationUtils.serializeToBase64(candidateCompMap));
        formShowParameter.setStatus(OperationStatus.VIEW);


        this.getView().showForm(formShowParameter);
    }


    /**
     * 设置入围酝酿建议列的值
     */
    private void setEntryBrewConclusion(String operateKey) {

        // Writes "1" for brewpass or "0" for brewnopass only when the current row holds a
        // different value, so a repeated click sets nothing; updateCache runs in either case.
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("candidateentry");
        String oldConclusion = (String) this.getModel().getValue("isbrewpass", currentRowIndex);
        if (operateKey.equals(OP_BREWPASS) && !HRStringUtils.equals(oldConclusion, "1")) {
            this.getModel().setValue("isbrewpass", "1");

        } else if (operateKey.equals(OP_BREWNOPASS) && !HRStringUtils.equals(oldConclusion, "0")) {
            this.getModel().setValue("isbrewpass", "0");

        }
        // 更新缓存
        this.getModel().updateCache();

    }


    /**
     * Collects the person values compared in match items: highest education under the diploma item
     * and, when the base info has an age, its text under the age item. Every other item stays
     * absent from the map.
     */
    private Map<String, String> getPersonInfo(long personId) {
        Map<String, String> personInfo = new HashMap<>(16);
        String education = ExternalDataService.getHighestEdu(personId);
        personInfo.put(BrewPersonPositionMatchEnum.DIPLOMA.getNumber(), education);
        Map<String, Object> personBaseInfo = ExternalDataService.getPersonBaseInfo(personId);
        Object age = personBaseInfo.get("age");
        if (age != null) {
            personInfo.put(BrewPersonPositionMatchEnum.AGE.getNumber(), age.toString());
        }

        return personInfo;
    }

    /**
     * Hides per-card child blocks whose value is missing: age, current position count, concurrent
     * management position count, total service length and in-company service length when empty or
     * "0", and job level when empty or "-". It only hides; a block hidden earlier is not shown
     * again here.
     */
    public void setCandidateCardVisible() {

        CardEntry cardEntry = this.getControl("candidateentry");
        DynamicObjectCollection candidateEntry = this.getModel().getEntryEntity("candidateentry");

        for (int i = 0; i < candidateEntry.size(); i++) {
            // 设置年龄不可见
            String ageValue =
                    ((DynamicObject) candidateEntry.get(i)).getString("candcardage");
            if (HRStringUtils.isEmpty(ageValue) || HRStringUtils.equals(ageValue,
                    "0")) {
                cardEntry.setChildVisible(false, i, CARDFLEX_AGE);
            }
            // 设置现任岗位不可见
            String positionNum =
                    ((DynamicObject) candidateEntry.get(i)).getString("candcardposnum");
            if (HRStringUtils.isEmpty(positionNum) || HRStringUtils.equals(positionNum,
                    "0")) {
                cardEntry.setChildVisible(false, i, CARDFLEX_CARDPOS);
            }
            // 设置兼任管理岗位不可见
            String managePositionNum =
                    ((DynamicObject) candidateEntry.get(i)).getString("candcardmanageposnum");
            if (HRStringUtils.isEmpty(managePositionNum) || HRStringUtils.equals(managePositionNum,
                    "0")) {
                cardEntry.setChildVisible(false, i, CARDFLEX_CARDMANAGEPOS);
            }
            // 设置综合工作年限不可见
            String serviceLenValue =
                    ((DynamicObject) candidateEntry.get(i)).getString("candcardservicelen");
            if (HRStringUtils.isEmpty(serviceLenValue) || HRStringUtils.equals(serviceLenValue,
                    "0")) {
                cardEntry.setChildVisible(false, i, CARDFLEX_SERVICELEN);
            }
            // 设置本企业工作年限不可见
            String entServiceLenValue =
                    ((DynamicObject) candidateEntry.get(i)).getString("candcardentservicelen");
            if (HRStringUtils.isEmpty(entServiceLenValue) || HRStringUtils.equals(entServiceLenValue,
                    "0")) {
                cardEntry.setChildVisible(false, i, CARDFLEX_ENTSERVICELEN);
            }

            String jobLevelInfo =
                    ((DynamicObject) candidateEntry.get(i)).getString("candcardjoblevel");
            if (HRStringUtils.isEmpty(jobLevelInfo) || HRStringUtils.equals(jobLevelInfo, "-")) {
                cardEntry.setChildVisible(false, i, CARDFLEX_JOBLEVEL);
            }

        }

    }


    /**
     * Chooses between the blank and content views for the bill. Without a target and with isNew
     * true, only the blank placeholder is shown and candidate visibility is untouched; with a
     * target, the content view is shown and candidate visibility follows the entry.
     */
    private void setViewVisible(boolean isNew) {
        DynamicObject brewPosition = getBrewObject();
        if (brewPosition == null) {
            this.showBillBlankView();
            if (isNew) {
                return;
            }
        }
        this.showBillContentView();
        this.setCandidateViewVisible();
    }


    /**
     * An empty candidate entry shows the placeholder and hides the info and statistics blocks;
     * otherwise the reverse.
     */
    private void setCandidateViewVisible() {

        DynamicObjectCollection candidateEntry = this.getModel().getEntryEntity("candidateentry");
        if (CollectionUtils.isEmpty(candidateEntry)) {
            this.showCandidateBlankView();
            return;
        }
        this.showCandidateContentView();

    }

    private void showBillBlankView() {
        this.getView().setVisible(Boolean.FALSE, new String[]{FLEX_BILL_CONTENT});
        this.getView().setVisible(Boolean.TRUE, new String[]{FLEX_BILL_BLANK});
    }


    private void showBillContentView() {
        this.getView().setVisible(Boolean.TRUE, new String[]{FLEX_BILL_CONTENT});
        this.getView().setVisible(Boolean.FALSE, new String[]{FLEX_BILL_BLANK});
    }


    private void showCandidateBlankView() {
        this.getView().setVisible(Boolean.TRUE, new String[]{FLEX_CANDIDATE_BLANK});
        this.getView().setVisible(Boolean.FALSE, new String[]{FLEX_CANDIDATE_INFO, "flexstatistics"});
    }

    private void showCandidateContentView() {
        this.getView().setVisible(Boolean.TRUE, new String[]{FLEX_CANDIDATE_INFO, "flexstatistics"});
        this.getView().setVisible(Boolean.FALSE, new String[]{FLEX_CANDIDATE_BLANK});
    }

    /**
     * The person id is passed as a string under candidatepersonid; no close callback is set, so
     * nothing comes back to this page.
     */
    private void showCandidatePositionInfoView(Long personId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("cadm_candidateposition");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("candidatepersonid", String.valueOf(personId));
        formShowParameter.setShowTitle(true);
        formShowParameter.setCaption(ResManager.loadKDString("全部现岗信息", "BrewBillEdit_2",
                "tdc-cadm-formplugin", new Object[0]));

        this.getView().showForm(formShowParameter);
    }

    /**
     * Shows an error and returns true when no creating org is set, which makes beforeF7Select
     * cancel the lookup.
     */
    private boolean checkOrgIsEmpty() {
        Object orgDy = this.getModel().getValue("org");
        if (orgDy == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先录入创建组织", "BrewBillEdit_3",
                    "tdc-cadm-formplugin", new Object[0]));
            return true;
        }
        return false;
    }


    /**
     * Opens the reason form; the String it returns triggers the revocation operation in
     * closedCallBack under the action id revocation.
     */
    private void showRevocationForm() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("cadm_unsubmitbrew");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "revocation"));
        this.getView().showForm(formShowParameter);
    }


    /**
     * Passes the current candidate row's references as id strings, its admin org as a long, the
     * bill type, the target id and the row's freshly built match items as Base64, then opens the
     * match detail form, whose return comes back under cadm_brewmatchdetail.
     */
    private void showMatchDetailForm() {
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("candidateentry");

        DynamicObject employee = (DynamicObject) this.getModel().getValue("candcardemployee",
                currentRowIndex);
        DynamicObject candPosition = (DynamicObject) this.getModel().getValue("candcardposition",
                currentRowIndex);
        DynamicObject candStdPosition =
                (DynamicObject) this.getModel().getValue("candcardstdposition", currentRowIndex);
        DynamicObject candJob = (DynamicObject) this.getModel().getValue("candcardjob", currentRowIndex);
        long adminOrgId = HRDyObjectPropUtil.getId((DynamicObject) this.getModel().getValue(
                "candcardadminorg",
                currentRowIndex));
        String candPositionType =
                (String) this.getModel().getValue("candcardpositiontype", currentRowIndex);

        Map<String, Object> customParams = new HashMap<>();
        customParams.put("candcardpositiontype", candPositionType);
        customParams.put("candcardadminorg", adminOrgId);
        customParams.put("candcardemployee", String.valueOf(HRDyObjectPropUtil.getId(employee)));
        customParams.put("candcardposition", String.valueOf(HRDyObjectPropUtil.getId(candPosition)));
        customParams.put("candcardstdposition",
                String.valueOf(HRDyObjectPropUtil.getId(candStdPosition)));
        customParams.put("candcardjob", String.valueOf(HRDyObjectPropUtil.getId(candJob)));

        String positionType = this.getModel().getValue("positiontype").toString();
        customParams.put("positiontype", positionType);
        DynamicObject brewObject = getBrewObject();
        customParams.put("brewObject", String.valueOf(HRDyObjectPropUtil.getId(brewObject)));
        List<BrewMatchBo> matchDetailData = this.getMatchDetailData(currentRowIndex);
        customParams.put("matchdata", SerializationUtils.serializeToBase64(matchDetailData));

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("cadm_brewmatchdetail");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "cadm_brewmatchdetail"));
        formShowParameter.setCustomParams(customParams);

        // The form is editable only when billstatus is "A" or "G" and the page itself is not in
        // view status; every other combination opens it read-only.
        String billStatus = (String) this.getModel().getValue("billstatus");
        OperationStatus status =
                billStatus.equals("A") || billStatus.equals("G")
                        ? OperationStatus.EDIT : OperationStatus.VIEW;
        status =
                this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW ? OperationStatus.VIEW : status;
        formShowParameter.setStatus(status);


        this.getView().showForm(formShowParameter);

    }

    /**
     * Before the page closes, every bill field and candidate card field is passed to
     * cadmFormService, except the keys listed in getCanDataChangedFieldKey.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        setPropertyNotDataChanged();

    }

    /**
     * Collects the names of all top-level bill properties plus the properties of each candidate
     * row, removes the allowed keys, and passes the rest to cadmFormService. removeAll drops every
     * occurrence, so a name present at both levels is removed from both.
     */
    private void setPropertyNotDataChanged() {
        DataEntityPropertyCollection billProperties = this.getModel().getDataEntityType().getProperties();
        EntryProp candidateEntryProp = (EntryProp) billProperties.get("candidateentry");
        List<IDataEntityProperty> allProperties = new ArrayList<>();
        allProperties.addAll(billProperties);
        allProperties.addAll(candidateEntryProp.getDynamicCollectionItemPropertyType().getProperties());
        List<String> allFieldKeys = allProperties.stream().map(IMetadata::getName).collect(Collectors.toList());
        List<String> canShowDataChangeFieldKey = this.getCanDataChangedFieldKey();
        allFieldKeys.removeAll(canShowDataChangeFieldKey);
        cadmFormService.setPropertyNotDataChanged(this.getModel(), allFieldKeys.toArray(new String[0]));
    }

    /**
     * Keys kept out of that list: the three targets, date, participants, follow-up, description,
     * the candidate entry itself and the three conclusion fields on its rows.
     */
    private List<String> getCanDataChangedFieldKey() {
        List<String> canShowDataChangeFieldKey = new ArrayList<>();
        canShowDataChangeFieldKey.add("brewposition");
        canShowDataChangeFieldKey.add("brewstandardposition");
        canShowDataChangeFieldKey.add("brewjob");
        canShowDataChangeFieldKey.add("brewdate");
        canShowDataChangeFieldKey.add("brewparticipant");
        canShowDataChangeFieldKey.add("brewfollowupper");
        canShowDataChangeFieldKey.add("brewdescription");
        canShowDataChangeFieldKey.add("candidateentry");

        canShowDataChangeFieldKey.add("isbrewpass");
        canShowDataChangeFieldKey.add("candbrewcomment");
        canShowDataChangeFieldKey.add("nominatehandler");
        return canShowDataChangeFieldKey;

    }

}
