/*
 * Submits nominate bills. Validators check both status fields and the nominate data, and the
 * prepare step loads the many fields they need. Inside the transaction, each bill moves to
 * appointing and nominated, records the submit date and the submitter, and gets its activity
 * scheme id from the workflow. A failed or empty scheme lookup is only logged, so the submit goes
 * on without it. At the end of the transaction, the linked activity bills are initialized for all
 * entities.
 */
package kd.tdc.cadm.opplugin.web.nominate;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DataEntityBase;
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
import kd.tdc.cadm.opplugin.validator.nominate.NominateSubmitValidator;

/**
 * @Description 提交逻辑
 */
public class NominateSubmitOp extends HRDataBaseOp {

    private static final Log logger = LogFactory.getLog(NominateSubmitOp.class);

    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);
    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // The keys are appended to the existing list, and that same list is set back afterwards.
        fieldKeys.addAll(Lists.newArrayList(
                "appointstatus",
                "nominatestatus",
                "nominateper",
                "nominatedate",
                "actvplanhis",
                "applytype",
                "aadminorg",
                "billno",
                "org.id",
                "person.id",
                "planenddate",
                "prepositivedate",
                "appointdate",
                "employee",
                "dposition",
                "dismisstenure",
                "aposition",
                "ajob",
                "astandardposition",
                "djob",
                "dstandardposition",
                "mulitreferrer",
                "recommendsource",
                "muiltrecdept",
                "acompany",
                "dadminorg",
                "dcompany",
                "bcompanyhis",
                "badminorghis",
                "bpositionhis",
                "bjobhis",
                "bstandardpositionhis",
                "appointenddate",
                "perrecommendentry",
                "perrecommendentry.seq",
                "positiontype",
                "atenure",
                "dismisstenure"));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The validator receives the names of the two status fields it should check; both are in
        // the loaded list.
        e.addValidator(new BillStatusCheckValidator("appointstatus", "nominatestatus"));
        e.addValidator(new NominateSubmitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // The user is fetched once, so every bill in the batch records the same submitter.
        DynamicObject currentUser = UserServiceHelper.getCurrentUser("number");
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("appointstatus", AppointStatusEnum.ING_APPOINT.getVal());
            dataEntity.set("nominatestatus", NominateStatusEnum.SUCCESS_NOMINATE.getVal());
            // A new Date is created inside the loop, so bills in one batch can differ by
            // milliseconds.
            dataEntity.set("nominatedate", new Date());
            dataEntity.set("nominateper", currentUser);

            nominateApplicationService.setOpBoId(dataEntity);

            String billNo = dataEntity.getString("billno");
            // The catch covers any exception, so one bill's workflow failure does not stop the
            // others. In that case actvplanhis keeps its previous value.
            try {
                // 流程引擎获取任免方案
                DynamicObject actvScheme = ACTV_SERVICE.getActivitySchemeFromWorkflow(dataEntity);
                if (actvScheme == null) {
                    logger.error("getSchemeFromWorkflow error, scheme is empty, billno: {}", billNo);
                } else {
                    // Only the scheme's id is stored, as the value of actvplanhis.
                    dataEntity.set("actvplanhis", actvScheme.getLong("id"));
                }
            } catch (Exception exception) {
                String message = MessageFormat.format("nominate submit, call hrcs error:{0}", billNo);
                logger.error(message, exception);
            }
        }
        // The log shows the primary keys as a bracketed list, such as "[101, 102]".
        logger.info(MessageFormat.format("NominateSubmitOp bill[{0}] is update success",
                Arrays.toString(Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).toArray())));
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {

        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();

        // 初始化关联业务活动信息
        nominateApplicationService.initActivityBillsByActivityService(dataEntities);
    }

}
