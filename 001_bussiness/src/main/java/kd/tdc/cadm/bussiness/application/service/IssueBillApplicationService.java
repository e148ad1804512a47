/*
 * Thin application layer over IssueBillDomainService for the issue bill. Queries by id, original
 * id, nominate id, batch number and permission are passed through unchanged. rejectToPreviousBill
 * is the only method with its own steps: it pairs a workflow rejection in ActvGenerateExtService
 * with the domain rejection of the same bills.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.issue.service.IssueBillDomainService;

/**
 * @program: tdc-cadm
 * @description: 下达单应用服务
 */
public class IssueBillApplicationService {

    private static final IssueBillDomainService issueBillDomainService = ServiceFactory.getService(IssueBillDomainService.class);

    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);

    /**
     * 打回提交人处理下达单
     *
     * @param issueBills
     * @param opinion
     */
    public void rejectToPreviousBill(DynamicObject[] issueBills, String opinion) {
        // Each bill must carry instanceid; the workflow instance ids are collected in input order.
        List<Long> insIds = Arrays.stream(issueBills).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        // Workflow tasks are rejected first, with opinion as the comment. If this call throws,
        // rejectBill is never reached and the bills are left as they were.
        ACTV_SERVICE.batchRejectTask(insIds, opinion);
        // Bill-side rejection runs only after every task was rejected.
        issueBillDomainService.rejectBill(issueBills);
    }

    /**
     * 根据ID 查询下达单
     *
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryIssueBillById(String selectProperties, List<Object> pkIds) {
        // pkIds are handed over untouched; both the lookup and its result order belong to the
        // domain service.
        return issueBillDomainService.queryIssueBillById(selectProperties, pkIds);
    }

    /**
     * 根据ID 查询原始下达单
     *
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryOriginalIssueBillById(String selectProperties, List<Long> pkIds) {
        return issueBillDomainService.queryOriginalIssueBillById(selectProperties, pkIds);
    }

    public DynamicObject queryOneByNominateId(String selectProperties, long nominateId) {
        return issueBillDomainService.queryOneByNominateId(selectProperties, nominateId);
    }

    /**
     * 获取有效状态的下达单
     *
     * @param nominateId
     * @return
     */
    public DynamicObject getEffectiveIssueBillByNominateId(Long nominateId) {
        // Which states count as effective is decided in the domain service.
        return issueBillDomainService.getEffectiveIssueBillByNominateId(nominateId);
    }

    /**
     * 通过下达批次号查询下达单
     *
     * @param selectProperties
     * @param batchNum
     * @return
     */
    public DynamicObject[] getByIssueBatchNum(String selectProperties, String batchNum) {
        return issueBillDomainService.getByIssueBatchNum(selectProperties, batchNum);
    }

    /**
     * 按权限查询数据行
     *
     * @param selectProperties 要查询的字段
     * @param userId           用户id
     * @param statusList       单据状态
     * @param permItemId       权限点标识
     * @return
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // statusList narrows the rows by bill status, and permItemId names the permission item
        // checked for userId; the filtering itself happens in the domain service.
        return issueBillDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }

}
