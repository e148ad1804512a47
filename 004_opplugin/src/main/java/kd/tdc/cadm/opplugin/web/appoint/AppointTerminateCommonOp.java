/*
 * Terminates appointment bills in several stages. onPreparePropertys loads the status, person and
 * organisation fields that later steps use. Two validators check bill state. The isopcancel option
 * can cancel the run before the transaction starts. Inside the transaction, each bill gets the
 * terminate statuses, the terminating user and date, and an optional reason. Its position and
 * organisation fields are then passed to setFieldValueToSourceVid, and the whole batch is saved
 * with updateData. Once the transaction step is done, the same bills go to
 * batchTerminateAppointBill.
 */
package kd.tdc.cadm.opplugin.web.appoint;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.opplugin.validator.appoint.AppointTerminateCommonValidator;
import kd.tdc.cadm.opplugin.validator.appoint.BillStatusCheckValidator;

/**
 * 终止任命的通用操作
 */
public class AppointTerminateCommonOp extends HRDataBaseOp {
    /**
     * Static service used by both the in-transaction update and the post-transaction batch
     * termination.
     */
    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Every key listed here is read or written later, in the validators, in
        // beginOperationTransaction or by the service calls. A key removed from this list would
        // not be loaded onto the entities.
        fieldKeys.addAll(Lists.newArrayList(
                "nominateper",
                "terminationidea",
                "person","employee",
                "appointstatus",
                "nominatestatus",
                "billstatus",
                "auditstatus",
                "terminater",
                "terminatedate",
                // 现所在公司
                "acompany",
                // 现岗位
                "aposition",
                // 现行政组织
                "aadminorg",
                // 现晋升职位
                "ajob",
                // 现标准岗位
                "astandardposition",
                // 拟任岗位
                "dposition",
                // 拟任晋升职位
                "djob",
                // 拟任标准岗位
                "dstandardposition",
                //拟任行政组织
                "dadminorg",
                // 拟任公司
                "dcompany",
                // 拟任岗位历史id
                "bpositionhis",
                // 拟任晋升职位历史职位id
                "bjobhis",
                // 拟任行政组织历史id
                "badminorghis",
                // 拟任公司历史id
                "bcompanyhis"
        ));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // BillStatusCheckValidator receives the two status field names that this operation later
        // overwrites with terminate values.
        e.addValidator(new BillStatusCheckValidator("appointstatus", "nominatestatus"));
        e.addValidator(new AppointTerminateCommonValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        OperateOption option = this.getOption();
        // The caller sets isopcancel through the operation option. Only the exact value "1"
        // cancels the operation. A missing or other value lets it run.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // The reason is read once for the whole batch. A blank reason leaves each bill's existing
        // terminationidea untouched, while a non-blank one overwrites it on every bill.
        String terminationReason = this.getOption().getVariableValue("terminationidea", null);
        // A single timestamp is taken before the loop, so all bills in one run share the same
        // terminatedate.
        Date nowDay = new Date();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("appointstatus", AppointStatusEnum.TERMINATE_APPOINT.getVal());
            dataEntity.set("nominatestatus", NominateStatusEnum.TERMINATE_NOMINATE.getVal());
            if (!HRStringUtils.isEmpty(terminationReason)) {
                dataEntity.set("terminationidea", terminationReason);
            }

            long currentUserId = UserServiceHelper.getCurrentUserId();
            dataEntity.set("terminater", currentUserId);
            dataEntity.set("terminatedate", nowDay);
            // billstatus and auditstatus are both set to the same code "F".
            dataEntity.set("billstatus", "F");
            dataEntity.set("auditstatus", "F");

            // 设置vid字段的值
            nominateApplicationService.setFieldValueToSourceVid(dataEntity, new String[]{
                    // 现所在公司
                    "acompany",
                    // 现岗位
                    "aposition",
                    // 现行政组织
                    "aadminorg",
                    // 现晋升职位
                    "ajob",
                    // 现标准岗位
                    "astandardposition",
                    // 拟任岗位
                    "dposition",
                    // 拟任行政组织
                    "dadminorg",
                    // 拟任晋升职位
                    "djob",
                    // 拟任标准岗位
                    "dstandardposition",
                    // 拟任公司
                    "dcompany",
                    // 拟任岗位历史id
                    "bpositionhis",
                    // 拟任晋升职位历史职位id
                    "bjobhis",
                    // 拟任行政组织历史id
                    "badminorghis",
                    // 拟任公司历史id
                    "bcompanyhis"
            });
        }
        // One updateData call covers the whole array, after every bill has been changed in the
        // loop.
        nominateApplicationService.updateData(dataEntities);
    }
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // These are the entities already updated inside the transaction, so
        // batchTerminateAppointBill sees the terminate statuses.
        DynamicObject[] appointBills = e.getDataEntities();
        // 批量终止任命单据
        nominateApplicationService.batchTerminateAppointBill(appointBills);
    }
}
