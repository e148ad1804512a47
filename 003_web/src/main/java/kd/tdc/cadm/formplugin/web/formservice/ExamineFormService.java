/*
 * Supports the exam arrangement forms. getControlledExamPlanData narrows candidate exam plans with
 * a single query on cadm_examplan. examStartOpAfterCloseCallBack starts the exam with the plan and
 * interviewees returned by the arrangement dialog. The two methods are independent, and the helper
 * field is the only shared state.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamPlanTypeEnum;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.common.constants.ExamPlanConstants;
import kd.tdc.cadm.common.constants.ExamineConstants;

/**
 * 考察安排表单服务
 */
public class ExamineFormService {

    /**
     * One helper for the cadm_examplan entity, shared by all instances.
     */
    private static final HRBaseServiceHelper EXAM_PLAN_HELPER = new HRBaseServiceHelper("cadm_examplan");

    /**
     * 从候选考察方案中筛选出当前组织可用（创建组织或使用组织为该组织）、已启用、当前版本且考察类型相符的方案
     *
     * @param planIds 候选方案id
     * @param orgId 单据组织id
     * @param examPlanType 考察类型
     * @return 可用方案id，顺序同入参，无可用方案为空列表
     */
    public List<Long> getControlledExamPlanData(List<Long> planIds, long orgId, ExamPlanTypeEnum examPlanType) {
        List<Long> result = new ArrayList<>(16);
        if (planIds == null || planIds.isEmpty()) {
            return result;
        }
        // A plan must belong to the org through either createorg or useorg. This or-combined
        // filter is one element of the array and is ANDed with the other conditions.
        QFilter orgFilter = new QFilter("createorg", "=", orgId);
        orgFilter.or(new QFilter("useorg", "=", orgId));
        QFilter[] filters = new QFilter[]{new QFilter("id", "in", planIds),
            new QFilter(ExamPlanConstants.EXAM_TYPE, "=", examPlanType.getNumber()),
            new QFilter("enable", "=", "1"), new QFilter("iscurrentversion", "=", "1"), orgFilter};
        // Only id is loaded, because the rows are used just as a set of allowed ids.
        DynamicObject[] plans = EXAM_PLAN_HELPER.query("id", filters);
        Set<Long> controlledIds = Arrays.stream(plans).map(plan -> plan.getLong("id")).collect(Collectors.toSet());
        // Walking planIds instead of the query result keeps the caller's order and drops repeats:
        // [5, 3, 5] with 5 and 3 allowed gives [5, 3].
        for (Long planId : planIds) {
            if (controlledIds.contains(planId) && !result.contains(planId)) {
                result.add(planId);
            }
        }
        return result;
    }

    /**
     * 考察安排弹框关闭后启动考察：返回的方案不为0时执行save_startexam（参数examplan、interviewee），再刷新；
     * 未选方案关闭弹框时不做处理
     */
    public void examStartOpAfterCloseCallBack(IFormView view, ClosedCallBackEvent evt) {
        Map<String, Object> returnData = CastUtils.castMap(evt.getReturnData(), String.class);
        Long examPlanSourceVid = (Long) returnData.get(ExamineConstants.FIELD_EXAM_PLAN);
        // A missing or 0 plan means the dialog closed without a choice, and nothing runs.
        if (examPlanSourceVid != null && examPlanSourceVid != 0) {
            Map<String, List<Long>> intervieweeMap = (Map<String, List<Long>>) returnData.get(ExamineConstants.FIELD_INTERVIEWEE);
            // A list view has no bill model; the operation runs on its selected row.
            if (!(view instanceof IListView)) {
                // On a bill form the chosen plan is also written to the model before the operation
                // runs.
                view.getModel().setValue(ExamineConstants.FIELD_EXAM_PLAN, examPlanSourceVid);
            }
            OperateOption option = OperateOption.create();
            option.setVariableValue(ExamineConstants.FIELD_EXAM_PLAN, examPlanSourceVid.toString());
            // The interviewee map travels as a Base64 string, like the plan id, which is passed as
            // text.
            option.setVariableValue(ExamineConstants.FIELD_INTERVIEWEE, SerializationUtils.serializeToBase64(intervieweeMap));
            view.invokeOperation(ExamineConstants.SAVE_START_EXAM, option);
            // Refresh runs after the start operation so the view shows its result.
            view.invokeOperation("refresh");
        }
    }
}
