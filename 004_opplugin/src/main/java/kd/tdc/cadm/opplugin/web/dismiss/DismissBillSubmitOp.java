/*
 * Submits dismissal bills. It loads the person, status, organisation and position fields. Two
 * validators check the bills. Inside the transaction, each bill is set to appointing and
 * nominated-success status, with bill and audit status "B". The current user and the current time
 * are stamped as nominator and nomination date, and setOpBoId is applied. The activity scheme from
 * the workflow is stored in actvplanhis when it can be found. Once the transaction step ends, the
 * whole batch is passed to initActivityBillsByActivityService.
 */
package kd.tdc.cadm.opplugin.web.dismiss;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.opplugin.validator.appoint.BillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.dismiss.DismissSubmitValidator;
import kd.tdc.cadm.opplugin.web.nominate.NominateSubmitOp;

public class DismissBillSubmitOp extends HRDataBaseOp {
    /**
     * The logger is bound to NominateSubmitOp, so entries from this class appear under that class
     * name.
     */
    private static final Log logger = LogFactory.getLog(NominateSubmitOp.class);

    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);
    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList(
                "person",
                "employee",
                "appointstatus",
                "nominatestatus",
                "billstatus",
                "auditstatus",
                "nominateper",
                "nominatedate",
                "actvplanhis",
                "applytype",
                "aadminorg",
                "billno",
                "org.id",
                "person.id",
                "planenddate",
                "applykind",
                "prepositivedate",
                "appointdate",
                "employee",
                "dposition",
                "dismisstenure",
                "djob",
                "dstandardposition",
                "aposition",
                "ajob",
                "astandardposition",
                "acompany",
                "bcompanyhis",
                "badminorghis",
                "bpositionhis",
                "bjobhis",
                "bstandardpositionhis",
                "dadminorg",
                "dcompany"
        ));
        e.setFieldKeys(fieldKeys);
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new BillStatusCheckValidator("appointstatus", "nominatestatus"));
        e.addValidator(new DismissSubmitValidator());
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // 提交时设置提名人为当前用户
        DynamicObject currentUser = UserServiceHelper.getCurrentUser("number");
        // One timestamp is shared by all bills, so they get the same nominatedate.
        Date nowDate = new Date();
        for (DynamicObject dataEntity : dataEntities) {
            // Statuses are overwritten unconditionally. BillStatusCheckValidator has already
            // checked the previous values.
            dataEntity.set("appointstatus", AppointStatusEnum.ING_APPOINT.getVal());
            dataEntity.set("nominatestatus", NominateStatusEnum.SUCCESS_NOMINATE.getVal());
            dataEntity.set("billstatus", "B");
            dataEntity.set("auditstatus", "B");
            dataEntity.set("nominatedate", nowDate);
            dataEntity.set("nominateper", currentUser);
            // billno is read only for the log messages below.
            String billNo = dataEntity.getString("billno");
            nominateApplicationService.setOpBoId(dataEntity);
            // 设置活动方案,获取工作流方案的信息来填充活动方案
            try {
                // 获取工作流的信息
                DynamicObject actvScheme = ACTV_SERVICE.getActivitySchemeFromWorkflow(dataEntity);
                // A null scheme is logged and actvplanhis is left as it was; the submit still goes
                // on.
                if (actvScheme == null) {
                    logger.error("getActivitySchemeFromWorkflow error, scheme is empty, billno: {}", billNo);
                } else {
                    dataEntity.set("actvplanhis", actvScheme.getLong("id"));
                }
            } catch (Exception exception) {
                // Any exception from the workflow lookup is caught and logged with the bill
                // number. Because of this, the transaction and the other bills are not stopped by
                // one failing lookup.
                String message = MessageFormat.format("nominate submit, call hrcs error:{0}", billNo);
                logger.error(message, exception);
            }

        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Runs after the loop above has set statuses and actvplanhis on every bill, and receives
        // the whole array in one call.
        nominateApplicationService.initActivityBillsByActivityService(dataEntities);

    }
}
