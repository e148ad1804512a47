/*
 * Backs the examine bill list: it limits rows to bills the current user handles, fills two display
 * columns, and runs the start-examination and reject operations. beforeDoOperation checks the
 * selection and gives the selected bills to the reject service. afterDoOperation then opens the
 * modal start-exam form or refreshes the list after a reject or save. closedCallBack sends the
 * data returned by the reject dialogs and the start-exam form back to their services. Each service
 * is held in a static field, so every instance of the list shares it, including the bills set on
 * the reject service.
 */
package kd.tdc.cadm.formplugin.web.examine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamPlanTypeEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchRejectFormService;
import kd.tdc.cadm.formplugin.web.formservice.DismissPositionCommonService;
import kd.tdc.cadm.formplugin.web.formservice.ExamineFormService;
import kd.tdc.tdcs.bussiness.formservice.FormCommonService;

/**
 * @Description: 考察单列表插件
 */
public class ExamineBillList extends HRCoreBaseList {

    /**
     * Each service is looked up once, when the class loads, through ServiceFactory, and all list
     * instances share it.
     */
    private static final ExamineBillApplicationService EXAMINE_BILL_APPLICATION_SERVICE = ServiceFactory.getService(ExamineBillApplicationService.class);
    private static final AppointBatchRejectFormService REJECT_FORM_SERVICE = ServiceFactory.getService(AppointBatchRejectFormService.class);
    private static final CadmFormService CADM_FORM_SERVICE = ServiceFactory.getService(CadmFormService.class);
    /**
     * Examine statuses that setFilter hides from the list: not-triggered and deleted.
     */
    private static final List<String> STATUS_LIST = Arrays.asList(ExamineStatusEnum.NOT_TRIGGER.getNumber(), ExamineStatusEnum.DEL.getNumber());
    private static final FormCommonService FORM_COMMON_SERVICE = ServiceFactory.getService(FormCommonService.class);
    private static final ExamineFormService EXAMINE_FORM_SERVICE = ServiceFactory.getService(ExamineFormService.class);
    private static final DismissPositionCommonService DISMISS_POSITION_COMMON_SERVICE = ServiceFactory.getService(DismissPositionCommonService.class);

    /**
     * Key of the dismissed-position column; packageData matches it and fills the cell from this
     * name, the job name and the standard-position name.
     */
    private static final String WILL_DISMISS_POSITION = "nominatebill.dposition.name";


    @Override
    public void setFilter(SetFilterEvent e) {
        // handler holds several base-data entries, so "in" with the current user's id keeps every
        // bill that lists this user among its handlers.
        QFilter idLikeFilter = new QFilter("handler.fbasedataid", "in", RequestContext.get().getCurrUserId());
        QFilter statusFilter = new QFilter("examinestatus", "not in", STATUS_LIST);
        // Hides bills whose nominate bill is still waiting for appointment.
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=", AppointStatusEnum.WAIT_APPOINT.getVal());
        e.getQFilters().add(appointStatusQFilter);
        e.getQFilters().add(idLikeFilter);
        e.getQFilters().add(statusFilter);
        // Sorts by examine status ascending, then by newest creation time within each status.
        e.setOrderBy("examinestatus asc,createtime desc");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // The returned data is read as a map with string keys; the reject callbacks run only when
        // that map has entries.
        Map<String, Object> returnMap = CastUtils.castMap(evt.getReturnData(), String.class);
        if("reject_all".equals(actionId) && !CollectionUtils.isEmpty(returnMap)) {
            REJECT_FORM_SERVICE.rejectAllCloseCallBack(returnMap, this);
        }
        if("reject_part".equals(actionId) && !CollectionUtils.isEmpty(returnMap)) {
            REJECT_FORM_SERVICE.rejectPartCloseCallBack(returnMap, this);
        }
        // The start-exam callback runs whatever was returned, because it receives the whole event.
        if("startExamCloseCallBack".equals(actionId)) {
            //考察安排表单关闭
            EXAMINE_FORM_SERVICE.examStartOpAfterCloseCallBack(getView(), evt);
        }
    }

    @Override
    public void packageData(PackageDataEvent eve) {
        // Each cell is packaged once per column, and the column's field key decides which service
        // formats it.
        ColumnDesc source = (ColumnDesc) eve.getSource();
        String fieldKey = source.getFieldKey();
        if ("handler.number".equals(fieldKey)) {
            CADM_FORM_SERVICE.billListShowHandler(eve);
        }
        if (WILL_DISMISS_POSITION.equals(fieldKey)) {
            DISMISS_POSITION_COMMON_SERVICE.packageDismissPositionData(eve, fieldKey,
                    "nominatebill.djob.name",
                    "nominatebill.dstandardposition.name");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Starting an exam needs exactly one selected row; cancelling here stops afterDoOperation,
        // which reads only the first selected row.
        if("donothing_startexam".equals(operateKey)) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            if(selectedRows.size() != 1) {
                this.getView().showTipNotification(ResManager.loadKDString("只能进行单条考察安排。", "ExamineBillList_10", "tdc-cadm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
        // The selected bills are loaded and stored on the shared reject service before its
        // validator runs for this operation.
        if ("reject".equals(operateKey)) {
            REJECT_FORM_SERVICE.setExportBills(getExamineBills());
            REJECT_FORM_SERVICE.callValidatorBeforeDoOperation(args, "reject", this);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Runs only after a successful start-exam operation; the row count was already checked to
        // be one.
        if("donothing_startexam".equals(operateKey) && args.getOperationResult().isSuccess()) {
            Object primaryKeyValue = this.getSelectedRows().get(0).getPrimaryKeyValue();
            // Loads only the nominate bill and the org id, both needed to pick plans and to fill
            // the form parameters.
            DynamicObject dataEntity = EXAMINE_BILL_APPLICATION_SERVICE.queryOne("nominatebill,org.id", primaryKeyValue);
            DynamicObject nominateBill = dataEntity.getDynamicObject("nominatebill");
            //获取候选方案
            List<Long> planIds = EXAMINE_BILL_APPLICATION_SERVICE.queryExamPlanIds((Long) primaryKeyValue);
            // Candidate plan ids are narrowed to those allowed for the bill's org and the
            // appoint-exam plan type; if none are left, an error shows and no form opens.
            List<Long> ids = EXAMINE_FORM_SERVICE.getControlledExamPlanData(planIds, dataEntity.getLong("org.id"), ExamPlanTypeEnum.APPOINT_EXAM);
            if(CollectionUtils.isEmpty(ids)) {
                this.getView().showErrorNotification(ResManager.loadKDString("未匹配到可用的考察方案，请检查考察方案或规则策略是否配置正确", "ExamineBillList_11", "tdc-cadm-formplugin", new Object[0]));
                return;
            }
            Object pkValue = dataEntity.getPkValue();
            String selectProperties ="coopstatus,examplan,examplan.examplanentry,coopresult,coopcomment,examsla,isurge,createtime,cooptaketime,itemgroup,entryentity.examitem,entryentity.score,entryentity.itemremark,examarrrecordid,startTime,handler,handletime";
            // The coop records of this bill, with status, plan, result and item entries, decide
            // which mode the form opens in.
            DynamicObject[] coops = EXAMINE_BILL_APPLICATION_SERVICE.queryExamineCoopById(selectProperties, Long.parseLong(pkValue.toString()));

            // If there are no coops, both flags stay false. If some coop is to be handled or
            // completed, the exam is restarted. If coops exist but none is in those states, the
            // plan is adjusted instead. For example, statuses [completed, other] give count 1, so
            // restart.
            boolean isRestartExamCoop = false, isAdjustExamPlan = false;
            if(coops != null && coops.length > 0) {
                long count = Arrays.stream(coops).filter(p -> p.get("coopstatus").equals(ExamCoopStatusEnum.TO_BE_HANDLED.getNumber()) || p.get("coopstatus").equals(ExamCoopStatusEnum.COMPLETED.getNumber())).count();
                if(count > 0) {
                    //重新发起
                    isRestartExamCoop = true;
                } else {
                    //调整考察方案
                    isAdjustExamPlan = true;
                }
            }
            FormShowParameter parameter = new FormShowParameter();
            // The nominate bill is passed as a Base64 serialized string in the form's custom
            // parameters.
            parameter.setCustomParam("nominatebill", SerializationUtils.serializeToBase64(nominateBill));
            parameter.setCustomParam("isRestartExamCoop", isRestartExamCoop);
            parameter.setCustomParam("adjustexamplan", isAdjustExamPlan);
            parameter.setCustomParam("examplan", ids);
            parameter.setCustomParam("id", primaryKeyValue);
            parameter.setCustomParam("org", dataEntity.getLong("org.id"));

            parameter.setFormId("cadm_startexam");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // The action id must match the "startExamCloseCallBack" branch in closedCallBack so
            // the form's result gets handled.
            parameter.setCloseCallBack(new CloseCallBack(this, "startExamCloseCallBack"));
            getView().showForm(parameter);
        }
        // After a reject or a start-exam save, the reject service handles the refresh using the
        // operation result.
        if ("reject".equals(operateKey) || "save_startexam".equals(operateKey)) {
            REJECT_FORM_SERVICE.refreshAfterDoOperation(args, this);
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Column creation is delegated with "person.number" as the field key passed to the common
        // service.
        FORM_COMMON_SERVICE.beforeCreateListColumns(args, "person.number");
    }


    /**
     * Looks up the selected rows by primary key and loads the person, bill number, status and
     * position, job and standard-position fields used by the reject flow.
     */
    private DynamicObject[] getExamineBills() {
        List<Object> pkIds = this.getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        return EXAMINE_BILL_APPLICATION_SERVICE.queryExamineBillById( "id,person.name,person.number,billno,nominatebill.aposition.name,nominatebill.appointstatus,nominatebill.dposition.name,examinestatus,nominatebill.positiontype,nominatebill.ajob.name,nominatebill.astandardposition.name,nominatebill.djob.name,nominatebill.dstandardposition.name"
          , pkIds);
    }

}
