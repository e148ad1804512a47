package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.appointaudit.service.AppointAuditDomainService;

/**
 * @description: 校核单应用服务类
 */
public class AuditBillApplicationService {
    /**
     * 校核单领域服务
     */
    private static final AppointAuditDomainService auditDomainService;

    /**
     * Both services are looked up once when the class loads and are shared by every instance.
     */
    private static final ActvGenerateExtService ACTV_SERVICE;

    static {
        auditDomainService = ServiceFactory.getService(AppointAuditDomainService.class);
        ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);
    }

    /**
     * 驳回校核时驳回到上一环节
     *
     * @param auditBills 校核单
     * @param opinion    驳回意见
     */
    public void rejectToPreviousBill(DynamicObject[] auditBills, String opinion) {
        // One workflow instance id is taken per bill, in the same order as the bills.
        List<Long> insIds = Arrays.stream(auditBills).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        // The tasks are rejected before the bills are updated, so if the task rejection throws, no
        // bill is marked as rejected.
        ACTV_SERVICE.batchRejectTask(insIds, opinion);
        auditDomainService.rejectBill(auditBills);
    }

    /**
     * 根据主键查询
     *
     * @param selectProperties 查询字段
     * @param pkIds            主键
     * @return DynamicObject[] 查询的校核单信息
     */
    public DynamicObject[] queryAuditBillById(String selectProperties, List<Object> pkIds) {
        return auditDomainService.queryAuditBillById(selectProperties, pkIds);
    }

    /**
     * 根据主键查询
     *
     * @param selectProperties 查询字段
     * @param pkId                   主键
     * @return DynamicObject 查询的校核单信息
     */
    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return auditDomainService.queryOne(selectProperties, pkId);
    }

    /**
     * 根据人员查询有权限查看的校核单
     *
     * @param selectProperties 查询字段
     * @param userId           用户id
     * @param statusList       校核结果状态集合
     * @param permItemId       权限项id
     * @return 有权限查看的校核单
     */
    public DynamicObject[] queryByPermission(String selectProperties,
                                             long userId,
                                             List<String> statusList,
                                             String permItemId) {
        return auditDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }

    /**
     * 根据任免审批查询对应校核单
     *
     * @param selectProperties 返回字段
     * @param appointId appointId 任免审批id
     * @return 校核单
     */
    public DynamicObject queryAuditByAppointId(String selectProperties, Long appointId) {
        return auditDomainService.queryAuditByAppointId(selectProperties, appointId);
    }
}
