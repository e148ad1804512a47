// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The workflow's current approvers, read from {@code wf_task} rows ({@code businesskey}, {@code assignee}). */
public class WorkflowServiceHelper {
    public static List<Long> getApproverByBusinessKey(String businessKey) {
        List<Long> approvers = new ArrayList<>();
        for (DynamicObject task : new HRBaseServiceHelper("wf_task").query("assignee",
                new QFilter[]{new QFilter("businesskey", "=", businessKey)})) {
            approvers.add(task.getLong("assignee"));
        }
        return approvers;
    }
}
