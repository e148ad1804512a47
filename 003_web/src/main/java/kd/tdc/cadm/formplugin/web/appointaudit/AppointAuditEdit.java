/*
 * Guards and fills the audit bill form. Before the form opens, preOpenForm resolves the bill id
 * and loads the bill's status, handlers and person name. It cancels opening with a message if the
 * bill is missing, not triggered or deleted, or if the current user is not among its handlers;
 * otherwise it sets the form caption. Before data binding, the header, person card and appointment
 * panels are filled through the shared form service, and a successful submit reloads the form.
 */
package kd.tdc.cadm.formplugin.web.appointaudit;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.AuditBillApplicationService;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;

public class AppointAuditEdit extends HRCoreBaseBillEdit {

    /**
     * Both services are fetched once when the class loads and are shared by every instance of this
     * plugin.
     */
    private static final AuditBillApplicationService auditBillApplicationService = ServiceFactory.getService(AuditBillApplicationService.class);
    private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 单据头展示
        cadmFormService.showBillHead(this.getView(), "headbillinfo");
        // 人员信息展示
        cadmFormService.showPersonInfoCard(this.getView(), "personcardflex");
        // 调配信息展示
        cadmFormService.showAppointInfoFlex(this.getView(), "appointinfo");
    }


    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter billShowParameter = (BillShowParameter) e.getSource();
        // A non-empty formPkId custom parameter replaces the pk id the form was opened with, so
        // the query below reads that bill instead.
        String pkId = (String) billShowParameter.getCustomParam("formPkId");
        if (HRStringUtils.isNotEmpty(pkId)) {
            // 转换为真实的单据id
            billShowParameter.setPkId(Long.valueOf(pkId));
        }
        // Only the status, handler set and person name are loaded; a null result means no bill
        // exists for the id, and the next check refuses it like a non-triggered or deleted bill.
        DynamicObject auditBill = auditBillApplicationService.queryOne("appoauditstatus,handler,person.name", billShowParameter.getPkId());
        String appointAuditStatus = auditBill == null ? null : auditBill.getString("appoauditstatus");
        // 未触发或已删除的单据不允许访问
        if (auditBill == null || AppointAuditStatusEnum.NOT_TRIGGER.getNumber().equals(appointAuditStatus) || AppointAuditStatusEnum.DEL.getNumber().equals(appointAuditStatus)) {
            e.setCancelMessage(ResManager.loadKDString("当前单据状态发生变化，您的访问链接已失效", "AppointAuditEdit_0", "tdc-cadm-formplugin"));
            e.setCancel(true);
            return;
        }
        // 判断登录是否为当前单据的处理人
        List<Long> handlerIds = auditBill.getDynamicObjectCollection("handler").stream().map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
        long currUserId = RequestContext.get().getCurrUserId();
        // A user not in the list is refused, which includes every user when the handler collection
        // is empty.
        if (!handlerIds.contains(currUserId)) {
            e.setCancelMessage(ResManager.loadKDString("您不是当前单据的处理人，无法访问该单据", "AppointAuditEdit_1", "tdc-cadm-formplugin"));
            e.setCancel(true);
            return;
        }
        String personName = auditBill.getString("person.name");
        // 设置单据的标题
        String caption = ResManager.loadKDString("资格审查-{0}", "AppointAuditEdit_2", "tdc-cadm-formplugin", personName);
        billShowParameter.setCaption(caption);
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // The form is refreshed only for the submit operation, and only when that operation's
        // result reports success.
        if ("submit".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // 提交成功后刷新表单
            getView().invokeOperation("refresh");
        }
    }

}
