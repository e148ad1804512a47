/*
 * Application layer for the pre-appointment publicity bill, passing queries and updates straight
 * to PublicityBillDomainService. rejectToPreviousBill first rejects each bill's workflow task
 * through ActvGenerateExtService, then writes the bills back with the same domain update used by
 * update. The queries cover original bills, status, ids, batch numbers, appointment, nominate id
 * and permission. doPublicAfterConfirmOp hands post-confirmation work to the domain and returns
 * its result.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.publicity.service.PublicityBillDomainService;

/**
 * @program: tdc-cadm
 * @description: 任前公示应用服务
 */
public class PublicityBillApplicationService {

    private static final PublicityBillDomainService publicityBillDomainService = ServiceFactory.getService(PublicityBillDomainService.class);

    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);

    /**
     * 批量打回任前公示单至提交人
     *
     * @param publicityBills
     * @param rejectComment
     */
    public void rejectToPreviousBill(DynamicObject[] publicityBills, String rejectComment) {
        // Every bill must carry instanceid; ids are collected in input order.
        List<Long> insIds = Arrays.stream(publicityBills).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        // Tasks are rejected before the bills are saved; if this throws, the bills are not saved.
        ACTV_SERVICE.batchRejectTask(insIds, rejectComment);
        // This method sets no field on the bills, so any change for the rejection must already be
        // on them.
        publicityBillDomainService.update(publicityBills);
    }


    /**
     * 获取原始公示单
     *
     * @param selectProperties
     * @param pkId
     * @return
     */
    public DynamicObject queryOriginalOneById(String selectProperties, Object pkId) {
        // Returns a single bill; queryOriginalById below returns an array for the same inputs.
        return publicityBillDomainService.queryOriginalOneById(selectProperties, pkId);
    }

    /**
     * 通过ID 获取原始公示单
     *
     * @param selectProperties
     * @param pkId
     * @return
     */
    public DynamicObject[] queryOriginalById(String selectProperties, Object pkId) {
        return publicityBillDomainService.queryOriginalById(selectProperties, pkId);
    }

    /**
     * 通过任前公示单状态查询数据
     *
     * @param selectProperties
     * @param pubStatus
     * @return
     */
    public DynamicObject[] queryByPubStatus(String selectProperties, String pubStatus) {
        return publicityBillDomainService.queryByPubStatus(selectProperties, pubStatus);
    }

    /**
     * 批量查询公示单
     *
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryPublicityBillById(String selectProperties, List<Object> pkIds) {
        return publicityBillDomainService.queryPublicityBillById(selectProperties, pkIds);
    }

    /**
     * 通过任前公示批次号查询公示单
     *
     * @param selectProperties
     * @param pubBatchNum
     * @return
     */
    public DynamicObject[] getByPubBatchNum(String selectProperties, String pubBatchNum) {
        // The method name differs from the domain call, queryByPubBatchNum; the result is the
        // same.
        return publicityBillDomainService.queryByPubBatchNum(selectProperties, pubBatchNum);
    }

    /**
     * 根据公示单状态更新公示单
     *
     * @param publicityBill
     * @param publicityStatus
     */
    public void updatePublicityBillByStatus(DynamicObject publicityBill, String publicityStatus) {
        // The status passed in is applied and saved by the domain service.
        publicityBillDomainService.updatePublicityBillByStatus(publicityBill, publicityStatus);
    }


    public void update(DynamicObject[] publicityBills) {
        publicityBillDomainService.update(publicityBills);
    }

    /**
     * 公示单确认审批完成后处理逻辑
     *
     * @param infoMap
     * @param pkIds
     */
    public Set<String> doPublicAfterConfirmOp(Map<String, Object> infoMap, List<Long> pkIds) {
        // infoMap and pkIds go to the domain unchanged, and its set of strings is returned as-is.
        return publicityBillDomainService.doPublicAfterConfirmOp(infoMap, pkIds);
    }

    /**
     * 根据任命ID查询公示单
     *
     * @param selectProperties
     * @param appointId
     * @return
     */
    public DynamicObject queryPublicityBillByAppointId(String selectProperties, Long appointId) {
        return publicityBillDomainService.queryPublicityBillByAppointId(selectProperties, appointId);
    }

    /**
     * 根据提名话题ID 查询公示单
     *
     * @param nominateId
     * @return
     */
    public DynamicObject getEffectivePublicityBillByNominateId(Long nominateId) {
        // Which states count as effective is decided in the domain service.
        return publicityBillDomainService.getEffectivePublicityBillByNominateId(nominateId);
    }

    /**
     * 通过批次号列表查询数据
     *
     * @param selectProperties
     * @param batchNumList
     * @return
     */
    public DynamicObject[] getByPubBatchNumList(String selectProperties, List<String> batchNumList) {
        // Takes a list of batch numbers in a single call; which rows qualify is decided in the
        // domain service.
        return publicityBillDomainService.getByPubBatchNumList(selectProperties, batchNumList);
    }

    /**
     * 通过任前公示批次号列表查询所有公示单
     *
     * @param selectProperties
     * @param batchNumList
     * @return
     */
    public DynamicObject[] getAllByPubBatchNumList(String selectProperties, List<String> batchNumList) {
        // Takes the same inputs as getByPubBatchNumList; the difference in rows returned lies in
        // the domain service.
        return publicityBillDomainService.getAllByPubBatchNumList(selectProperties, batchNumList);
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
        // Status and permission filtering for userId happen in the domain service.
        return publicityBillDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }
}
