/*
 * List plugin for tenure records that turns four toolbar actions into dialogs and writes their
 * results back. setFilter narrows and sorts the list query. After a successful action,
 * afterDoOperation checks the selection and the record's status, then opens a dialog through
 * TenureFormService and passes the action key as the callback id. closedCallBack uses that id to
 * route the map each dialog returns. A confirmation result is written onto the tenure together
 * with a new history entry, while finish and stop results go to the exped bill service; each of
 * these three paths ends by refreshing the list.
 */
package kd.tdc.cadm.formplugin.web.tenure.probation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.PositiveOperateEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.PositiveStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.formplugin.web.formservice.TenureFormService;
import kd.tdc.tdcs.bussiness.formservice.FormCommonService;

/**
 * @desc 转正过程管理
 **/
public class ProbationManageList extends HRDataBaseList {
    /**
     * Only these keys are handled after an operation. Each also becomes the action id of the
     * dialog it opens, which is how closedCallBack tells the dialogs apart.
     */
    private static final List<String> OPERATE_KEY_LIST = Lists.newArrayList("donothing_exped","donothing_stopexped","donothing_finishexped","donothing_apply");
    private static final TenureApplicationService TENURE_SERVICE = ServiceFactory.getService(TenureApplicationService.class);
    private static final ExpedBillApplicationService EXPED_SERVICE = ServiceFactory.getService(ExpedBillApplicationService.class);
    private static final TenureFormService TENURE_FORM_SERVICE = ServiceFactory.getService(TenureFormService.class);
    private static final FormCommonService FORM_COMMON_SERVICE = ServiceFactory.getService(FormCommonService.class);

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // Sorts first by positive status and then by the earliest pre-positive date within each
        // status.
        setFilterEvent.setOrderBy("positivestatus asc,prepositivedate asc");
        // Added on top of whatever filters the base class already placed in the event.
        QFilter filter = getCustomFilter();
        setFilterEvent.getQFilters().add(filter);
    }

    private QFilter getCustomFilter(){
        // Leaves out rows whose positivestatus is a single space.
        return new QFilter("positivestatus","!="," ");
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args){
        // Column setup is delegated to the shared form service, with person.number as the field it
        // is given.
        FORM_COMMON_SERVICE.beforeCreateListColumns(args,"person.number");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Unrelated operations, and ones whose operation result failed, get no dialog.
        if(!OPERATE_KEY_LIST.contains(operateKey) || !args.getOperationResult().isSuccess()){
            return;
        }
        // Every action works on one tenure, so a multi-row selection is rejected, as is an empty
        // one for all but exploration. The apply action gets its own wording.
        if(getSelectedRows().size()>1 || (getSelectedRows().size()==0 && !"donothing_exped".equals(operateKey))){
            String errorNotification = ResManager.loadKDString("不可批量操作数据。","ProbationManageList_0", "tdc-cadm-formplugin");
            if("donothing_apply".equals(operateKey)){
                errorNotification = ResManager.loadKDString("仅能为单个待转正干部确认转正结果。","ProbationManageList_1", "tdc-cadm-formplugin");
            }
            getView().showErrorNotification(errorNotification);
            return;
        }
        // Exploration is the only action that also runs with nothing selected. With one row
        // selected, it passes the person id and the tenure key. With none, it opens the window
        // with an empty parameter map.
        if("donothing_exped".equals(operateKey)){
            Map<String, Object> params = Maps.newHashMap();
            if(getSelectedRows().size()>0){
                Object primaryKeyValue = getSelectedRows().get(0).getPrimaryKeyValue();
                // Only the person field is loaded, because that is all the exploration window is
                // given.
                DynamicObject tenureDy = TENURE_SERVICE.queryTenureOriginalOneById("person", primaryKeyValue);
                params.put("person", tenureDy.getLong("person"));
                params.put("tenure", primaryKeyValue);
            }
            TENURE_FORM_SERVICE.showExploreWindow(getView(), params);
            return;
        }
        // The earlier check guarantees exactly one selected row by this point.
        Object primaryKeyValue= getSelectedRows().get(0).getPrimaryKeyValue();
        DynamicObject tenureDy = TENURE_SERVICE.queryTenureOriginalOneById("person,person.name,prepositivedate,expedcoopratio," +
                "positivestatus,expedstatus,realstartdate,planenddate", primaryKeyValue);
        if("donothing_apply".equals(operateKey)){
            if(PositiveStatusEnum.DELAY.getNumber().equals(tenureDy.getString("positivestatus"))
                    || PositiveStatusEnum.TODO.getNumber().equals(tenureDy.getString("positivestatus"))){
                Map<String, Object> paramMap = Maps.newHashMap();
                paramMap.put("person",tenureDy.get("person"));
                paramMap.put("prepositivedate",tenureDy.getDate("prepositivedate"));
                paramMap.put("planenddate",tenureDy.getDate("planenddate"));
                paramMap.put("realstartdate",tenureDy.getDate("realstartdate"));
                // The dialog is seeded with the tenure's person and its three dates. The close
                // callback carries the operate key so the result comes back to closedCallBack.
                TENURE_FORM_SERVICE.showApplyWindow(getView(), paramMap, new CloseCallBack(this, operateKey));
            }else {
                getView().showErrorNotification(ResManager.loadKDString("只可为待转正、延期转正的员工发起确认转正结果。","ProbationManageList_2", "tdc-cadm-formplugin"));
            }
        }else if("donothing_finishexped".equals(operateKey)){
            if(ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(tenureDy.getString("expedstatus"))
                    || ExpedStatusEnum.IN_EXAMINE.getNumber().equals(tenureDy.getString("expedstatus"))){
                // The finish dialog works on the newest exped bill of the selected tenure, so only
                // that bill's id is queried and its primary key is passed on.
                DynamicObject beHandleExpedDy = EXPED_SERVICE.queryNewestExpedOneByTenureId("id", getSelectedRows().get(0).getPrimaryKeyValue());
                TENURE_FORM_SERVICE.showFinishWindow(getView(),beHandleExpedDy.getPkValue(),new CloseCallBack(this, operateKey));
            }else {
                getView().showErrorNotification(ResManager.loadKDString("只可对待启动、考察中的数据执行完成考察操作。","ProbationManageList_3", "tdc-cadm-formplugin"));
            }
        }else if("donothing_stopexped".equals(operateKey)){
            if(ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(tenureDy.getString("expedstatus"))
                    || ExpedStatusEnum.IN_EXAMINE.getNumber().equals(tenureDy.getString("expedstatus"))){
                // The stop dialog receives the person's name for display. Its result is handled in
                // closedCallBack under donothing_stopexped.
                TENURE_FORM_SERVICE.showTerminateWindow(getView(),tenureDy.get("person.name"), null, new CloseCallBack(this, operateKey));
            }else {
                getView().showErrorNotification(ResManager.loadKDString("只可对待启动、考察中的数据执行终止考察操作。","ProbationManageList_4", "tdc-cadm-formplugin"));
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent callBackEvent) {
        super.closedCallBack(callBackEvent);
        String actionId = callBackEvent.getActionId();
        // Exploration returns nothing that this list needs to handle, and ids outside the list
        // come from other dialogs.
        if("donothing_exped".equals(actionId) || !OPERATE_KEY_LIST.contains(actionId)){
            return;
        }
        Object returnData = callBackEvent.getReturnData();
        // A dialog closed without returning a map leaves the tenure untouched.
        if("donothing_apply".equals(actionId) && returnData instanceof Map){
            // Uses the row that is still selected when the dialog closes, which is assumed to be
            // the one the dialog was opened for.
            Object primaryKeyValue= getSelectedRows().getPrimaryKeyValues()[0];
            DynamicObject tenureDy = TENURE_SERVICE.queryTenureOneById("id,positiveentryentity,positiveentryentity.operation," +
                    "positiveentryentity.operationdate,positiveentryentity.planunit," +
                    "positiveentryentity.opinion,positiveentryentity.prepositivedateentry," +
                    "positiveentryentity.plannumber,tenurestatus,positivestatus,realpositivedate,prepositivedate", primaryKeyValue);
            String operation = (String)((Map)returnData).get("operation");
            DynamicObjectCollection positiveEntryEntity = tenureDy.getDynamicObjectCollection("positiveentryentity");
            // Today is cut to midnight so the date checks below compare whole days, while
            // operationdate keeps the full current time.
            Date currDate = HRDateTimeUtils.truncateDate(new Date());
            // Every confirmation adds a new entry to the tenure's positive entry collection,
            // whatever operation was chosen, so the collection keeps one entry per decision.
            DynamicObject entry = positiveEntryEntity.addNew();
            entry.set("operation", operation);
            entry.set("operationdate", new Date());
            entry.set("opinion", ((Map)returnData).get("opinion"));
            if(HRStringUtils.equals(operation,PositiveOperateEnum.NORMAL.getNumber())){
                Date realPositiveDate = (Date) ((Map)returnData).get("realpositivedate");
                tenureDy.set("realpositivedate",realPositiveDate);
                entry.set("prepositivedateentry", realPositiveDate);
                // For NORMAL, if dayAfter reports the real date as later than today, the status
                // becomes INEFFECTIVE and the tenure status is left alone. Otherwise the status
                // becomes DONE and the tenure status becomes ASSUME.
                if(HRDateTimeUtils.dayAfter(realPositiveDate, currDate)){
                    tenureDy.set("positivestatus", PositiveStatusEnum.INEFFECTIVE.getNumber());
                }else {
                    tenureDy.set("positivestatus", PositiveStatusEnum.DONE.getNumber());
                    tenureDy.set("tenurestatus",TenureStatusEnum.ASSUME.getNumber());
                }
            }else if(HRStringUtils.equals(operation,PositiveOperateEnum.ADVANCED.getNumber())){
                Date realPositiveDate = (Date) ((Map)returnData).get("realpositivedate");
                tenureDy.set("realpositivedate",realPositiveDate);
                entry.set("prepositivedateentry", realPositiveDate);
                // For ADVANCED, a real date on or before midnight today gives DONE and ASSUME. For
                // example, if today is the 10th, a date of the 10th at 00:00 compares as 0 and
                // takes this branch, while the 12th gives INEFFECTIVE.
                if(realPositiveDate.compareTo(currDate) <= 0){
                    tenureDy.set("tenurestatus",TenureStatusEnum.ASSUME.getNumber());
                    tenureDy.set("positivestatus",PositiveStatusEnum.DONE.getNumber());
                }else {
                    tenureDy.set("positivestatus",PositiveStatusEnum.INEFFECTIVE.getNumber());
                }
            }else if(HRStringUtils.equals(operation,PositiveOperateEnum.DELAY.getNumber())){
                // For DELAY, the plan number, plan unit and new pre-positive date are kept on the
                // entry. The same date also replaces the tenure's prepositivedate, which shifts
                // the record's place in the list sort.
                entry.set("plannumber",((Map)returnData).get("plannumber"));
                entry.set("planunit",((Map)returnData).get("planunit"));
                entry.set("prepositivedateentry",((Map)returnData).get("delaypreposdate"));
                tenureDy.set("prepositivedate",((Map)returnData).get("delaypreposdate"));
                tenureDy.set("positivestatus",PositiveStatusEnum.DELAY.getNumber());
            }else if(HRStringUtils.equals(operation,PositiveOperateEnum.REFUSE.getNumber())){
                // For REFUSE, only the status changes, and the entry keeps just the operation, the
                // time and the opinion.
                tenureDy.set("positivestatus",PositiveStatusEnum.REFUSE.getNumber());
            }
            // The tenure and its new entry are saved in one update before the list is refreshed.
            TENURE_SERVICE.update(tenureDy);
            this.getView().showSuccessNotification(ResManager.loadKDString("确认转正结果操作成功。","ProbationManageList_5", "tdc-cadm-formplugin"));
            getView().invokeOperation("refresh");
        }
        if("donothing_finishexped".equals(actionId) && returnData instanceof Map){
            // The dialog reports success explicitly, and the bill is changed only when that flag
            // is true.
            Boolean success = (Boolean)((Map)returnData).get("success");
            if(success){
                // Marks the exped bill COMPLETE with no reason, keyed by the selected tenure's
                // primary key.
                EXPED_SERVICE.completeOrTerminateExpedBill(ExpedStatusEnum.COMPLETE,null, getSelectedRows().getPrimaryKeyValues()[0],0L);
                this.getView().showSuccessNotification(ResManager.loadKDString("完成考察操作成功。","ProbationManageList_6", "tdc-cadm-formplugin"));
                getView().invokeOperation("refresh");
            }
        }
        if("donothing_stopexped".equals(actionId) && returnData instanceof Map){
            Boolean success = (Boolean)((Map)returnData).get("success");
            if(success){
                // Same call as finishing, but with TERMINATED and the reason typed in the stop
                // dialog.
                EXPED_SERVICE.completeOrTerminateExpedBill(ExpedStatusEnum.TERMINATED,((Map)returnData).get("terminatereason"), getSelectedRows().getPrimaryKeyValues()[0],0L);
                this.getView().showSuccessNotification(ResManager.loadKDString("终止考察操作成功。","ProbationManageList_7", "tdc-cadm-formplugin"));
                getView().invokeOperation("refresh");
            }
        }
    }
}
