/*
 * Withdraws publicity bills. It loads the extra fields the withdrawal writes and adds validators.
 * When the isopcancel option is "1", it adds a further validator and marks the before-transaction
 * args cancelled. Inside the transaction it rewrites records, but these are not the operation's
 * own data entities: they are the bills found by the batch numbers serialized as JSON in the
 * batchNumList option. So the caller must put batchNumList and textedittitle on the OperateOption
 * before running it. Each fetched bill gets re-publicized status, cleared batch and file numbers,
 * the withdrawal reason and the current user and time, then all are saved in one update call.
 */
package kd.tdc.cadm.opplugin.web.publicity;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.opplugin.validator.appoint.ActBillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.publicity.PublicityWithdrawValidator;

/**
 * 公示撤回
 */
public class PublicityWithdrawOp extends HRDataBaseOp {

    /**
     * Looked up once when the class loads and shared by every instance; it is used both to fetch
     * bills by batch number and to persist them.
     */
    private static final PublicityBillApplicationService SERVICE =
        ServiceFactory.getService(PublicityBillApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        // These six keys match the select list used in beginOperationTransaction, so the
        // operation's own entities carry every field the withdrawal touches.
        fieldKeys.add("pubstatus");
        fieldKeys.add("withdrawreason");
        fieldKeys.add("modifier");
        fieldKeys.add("modifytime");
        fieldKeys.add("pubbatchnum");
        fieldKeys.add("pubfilenum");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new ActBillStatusCheckValidator());
        // 仅当 isopcancel 为 "1" 时添加撤回校验
        OperateOption option = this.getOption();
        // The null default means an absent option fails the comparison with "1", so only the
        // status check is registered in that case.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            args.addValidator(new PublicityWithdrawValidator());
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        // 流程取消的时候不走流程引擎
        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);
        // This reads the same flag as onAddValidators, so the extra validator and the cancel mark
        // switch together on one value.
        if (HRStringUtils.equals(isOpCancel, "1")) {
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        // The time and user are captured once before the loop, so every updated bill gets
        // identical modify values.
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();

        // 撤回理由
        String withdrawReason = getOption().getVariableValue("textedittitle");
        // 批次号列表
        String batchNumListStr = getOption().getVariableValue("batchNumList");
        // The JSON text is parsed into a list, and the loop below copies only String elements into
        // a typed list. For example, ["B1","B2"] yields two batch numbers to query.
        List<?> batchNumList = SerializationUtils.fromJsonStringToList(batchNumListStr, String.class);
        List<String> batchNumListNew = Lists.newArrayList();
        batchNumList.forEach(object -> {
            if (object instanceof String) {
                batchNumListNew.add((String)object);
            }
        });
        String selectProperties =
            "modifytime,modifier,pubstatus,withdrawreason,pubbatchnum,pubfilenum";
        // The bills are chosen only by batch number, independent of e.getDataEntities(). An empty
        // batch list passes an empty list to the service.
        DynamicObject[] allPublicity = SERVICE.getByPubBatchNumList(selectProperties, batchNumListNew);

        for (DynamicObject dataEntity : allPublicity) {
            dataEntity.set("modifytime", currDate);
            dataEntity.set("modifier", currUserId);
            dataEntity.set("pubstatus", PublicityStatusEnum.RE_PUBLICIZED.getPubStatus());
            // 单据撤回，批次号重置
            dataEntity.set("pubbatchnum", null);
            // 单据撤回，文号重置
            dataEntity.set("pubfilenum", null);
            // 撤回原因
            dataEntity.set("withdrawreason", withdrawReason);
        }
        // All changes are written in one update inside the operation transaction, after every
        // fetched bill has been modified.
        SERVICE.update(allPublicity);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // This only delegates to the base class; no extra work is done when the transaction ends.
        super.endOperationTransaction(e);
    }
}
