/*
 * Marks a batch of bills as issued, in a fixed order of steps. First, a status validator admits
 * only bills in the to-be-issue state. Next, the prepare step loads the issue fields. Inside the
 * transaction, each bill gets the issue details from an optional serialized parameter map, one
 * batch number shared by the whole call, the issued status, the current user and a common
 * timestamp. After the transaction, the issue files are initialized and the workflow tasks of all
 * bills are consented in one call.
 */
package kd.tdc.cadm.opplugin.web.issue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;
import kd.tdc.cadm.opplugin.validator.issue.IssueBillStatusValidator;

/**
 * @Description 印发操作插件
 */
public class IssueBillSubmitOp extends HRDataBaseOp {

    /**
     * Both services are static, so every instance of this plugin shares them.
     */
    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);
    private static final ReleaseBillApplicationService releaseService = ServiceFactory.getService(ReleaseBillApplicationService.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The allowed-status list holds only the to-be-issue value, which is handed to the
        // validator.
        List<String> issueStatus = new ArrayList<>(10);
        issueStatus.add(IssueStatusEnum.TOBE_ISSUE.getNumber());
        e.addValidator(new IssueBillStatusValidator(issueStatus));
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // The fields are appended so that they are loaded on the data entities that the later
        // transaction steps read and write.
        List<String> fieldKeys = args.getFieldKeys();
        // 发文类型字段
        fieldKeys.add("issuetype");
        // 发文经办冗余字段
        fieldKeys.add("issuehandler");
        // 发文结果字段
        fieldKeys.add("issueresult");
        // 发文时间字段
        fieldKeys.add("issuetime");
        // 任免通知文件冗余字段
        fieldKeys.add("appnoticedoc");
        // 发文意见字段
        fieldKeys.add("issueoptions");
        // 提交经办字段
        fieldKeys.add("subhandler");
        // 提交日期字段
        fieldKeys.add("submitdate");
        // 流程实例ID字段
        fieldKeys.add("instanceid");
        // 任免申请单据冗余字段
        fieldKeys.add("nominatebill");
        // 印发批次号
        fieldKeys.add("issuebatchnum");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 处理发文信息
        String paramsStr = getOption().containsVariable("batchIssueParams") ? getOption().getVariableValue("batchIssueParams") : "";
        Map<String, Object> params = HRStringUtils.isEmpty(paramsStr) ? null : (Map<String, Object>) SerializationUtils
                .deSerializeFromBase64(paramsStr);
        DynamicObject[] dataEntities = e.getDataEntities();
        // One timestamp is taken for the whole batch, so every bill gets the same submit date.
        Date now = new Date();
        // The code rule uses the first entity as its context together with the current org id, so
        // it needs at least one entity. The single number it returns becomes the batch number of
        // every bill in this call.
        String batchNum = CodeRuleServiceHelper.getNumber("cadm_appointissue", dataEntities[0],
                String.valueOf(RequestContext.get().getOrgId()));
        for (DynamicObject dataEntity : dataEntities) {
            // When parameters are present, every bill gets the same values for issue type,
            // handler, result, time, notice document and opinion.
            if (params != null) {
                // 发文类型字段
                dataEntity.set("issuetype", params.get("issuetype"));
                // 发文经办冗余字段
                dataEntity.set("issuehandler", params.get("issuehandler"));
                // 发文结果字段
                dataEntity.set("issueresult", params.get("issueresult"));
                // 发文时间字段
                dataEntity.set("issuetime", params.get("issuetime"));
                // 任免通知文件冗余字段
                dataEntity.set("appnoticedoc", params.get("appnoticedoc"));
                // 发文意见字段
                dataEntity.set("issueoptions", params.get("issueoptions"));
                // 印发批次号
                dataEntity.set("issuebatchnum", batchNum);
            }
            // 发文状态
            dataEntity.set("issuestatus", IssueStatusEnum.HAS_ISSUED.getNumber());
            // 提交经办
            DynamicObject handler = UserServiceHelper.getCurrentUser("number");
            // The current user is loaded with its number property and stored as the submitting
            // handler.
            dataEntity.set("subhandler", handler);
            // 提交日期
            dataEntity.set("submitdate", now);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        // This runs after the transaction, when the bills already carry the issued status and
        // batch number set above.
        DynamicObject[] dataEntities = args.getDataEntities();
        // 初始化任免通知文件
        releaseService.initIssueFile(dataEntities);
        // 批量同意流程任务
        List<Long> insIds = Stream.of(dataEntities).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        // The instance id of each bill is collected in array order, and all are consented together
        // with a single-space opinion string.
        ACTV_SERVICE.batchConsentTask(insIds, " ");
    }
}
