/*
 * Application layer for the release bill, delegating to ReleaseBillDomainService. For rejection
 * and batch release it also moves the bills' workflow tasks through ActvGenerateExtService, keyed
 * by each bill's instanceid. Rejection and withdrawal both save the bills through the domain
 * update. Batch release lets the domain decide which bills may move on and consents only those
 * tasks.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.release.service.ReleaseBillDomainService;

/**
 * @program: tdc-cadm
 * @description: 发文单应用服务
 */
public class ReleaseBillApplicationService {

    private static final ReleaseBillDomainService releaseBillDomainService = ServiceFactory.getService(ReleaseBillDomainService.class);

    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);

    /**
     * 批量打回发文单至提交人
     *
     * @param releaseBills
     * @param rejectComment
     */
    public void rejectToPreviousBill(DynamicObject[] releaseBills, String rejectComment) {
        // Each bill must carry instanceid; ids are collected in input order.
        List<Long> insIds = Arrays.stream(releaseBills).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        // Tasks are rejected first; if this throws, the bills are not saved.
        ACTV_SERVICE.batchRejectTask(insIds, rejectComment);
        // This method changes no field on the bills before saving them.
        releaseBillDomainService.update(releaseBills);
    }

    /**
     * 撤销发文单
     *
     * @param releaseBills
     */
    public void withdrawReleaseBill(DynamicObject[] releaseBills) {
        // Withdrawal only saves the bills as given; no workflow call is made here.
        releaseBillDomainService.update(releaseBills);
    }

    /**
     * 获取原始发文单
     *
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] getOriginalReleaseBillById(String selectProperties, List<Long> pkIds) {
        return releaseBillDomainService.queryOriginalReleaseBillById(selectProperties, pkIds);
    }

    /**
     * 批量查询发文单
     *
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryReleaseBills(String selectProperties, List<Object> pkIds) {
        return releaseBillDomainService.queryReleaseBillById(selectProperties, pkIds);
    }


    /**
     * 批量公文发放处理，可流转的单据同意到下环节
     *
     * @param releaseBills
     * @param returnData
     */
    public void doReleaseForBatchBill(DynamicObject[] releaseBills, Map<String, Object> returnData) {
        // The domain processes the bills, receives returnData for the caller, and returns the
        // subset allowed to move to the next step.
        List<DynamicObject> cantoNext = releaseBillDomainService.doReleaseForBatchBill(releaseBills, returnData);
        // A null or empty subset means no workflow call at all.
        if (CollectionUtils.isEmpty(cantoNext)) {
            return;
        }
        List<Long> insIds = cantoNext.stream().map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        // Consents the selected tasks with a single-space comment.
        ACTV_SERVICE.batchConsentTask(insIds, " ");

    }

    /**
     * 公文发放单个流转到下环节
     *
     * @param releaseBill 发文单
     * @return 是否流转到下环节
     */
    public boolean doReleaseForSingleBill(DynamicObject releaseBill) {
        // Unlike the batch method, no workflow consent is sent here; the caller acts on the
        // returned flag.
        boolean ifToNext = releaseBillDomainService.doReleaseForSingleBill(releaseBill);
        return ifToNext;
    }

    /**
     * 通过批次号查询发文单
     *
     * @param selectProperties
     * @param pubBatchNum
     * @return
     */
    public DynamicObject[] getByPubBatchNum(String selectProperties, String pubBatchNum) {
        return releaseBillDomainService.queryByPubBatchNum(selectProperties, pubBatchNum);
    }

    /**
     * 初始化下达文件
     *
     * @param issueBills
     */
    public void initIssueFile(DynamicObject[] issueBills) {
        // The issue bills are passed straight to the domain service, which sets up their files.
        releaseBillDomainService.initIssueFile(issueBills);
    }

    /**
     * 根据提名话题Id 获取有效状态的发文单
     *
     * @param nominateId
     * @return
     */
    public DynamicObject getEffectiveReleaseBillByNominateId(Long nominateId) {
        // Which states count as effective is decided in the domain service.
        return releaseBillDomainService.getEffectiveReleaseBillByNominateId(nominateId);
    }

    /**
     * 更新发文单数据
     *
     * @param dynamicObjects
     */
    public void update(DynamicObject[] dynamicObjects) {
        releaseBillDomainService.update(dynamicObjects);
    }

    /**
     * 按权限查询数据行
     *
     * @param selectProperties
     * @param userId
     * @param statusList
     * @param permItemId
     * @return
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // Status and permission filtering for userId happen in the domain service.
        return releaseBillDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }

}
