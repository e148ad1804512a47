/*
 * Fits the issue bill (cadm_appointissue) into the shared activity bill flow by passing its
 * entity, status field and status codes to AbstractActivityBillDomainService. It adds the revoke
 * failure text, a save for rejected bills, and lookups by id, by nomination bill and by issue
 * batch number through one static repository.
 */
package kd.tdc.cadm.bussiness.domain.issue.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.AbstractActivityBillDomainService;

/**
 * 签发单 领域服务
 */
public class IssueBillDomainService extends AbstractActivityBillDomainService {
    /**
     * Static so the constructor can pass it to super(...), where instance fields cannot yet be
     * used.
     */
    private static final HRBaseServiceHelper ISSUE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_appointissue");

    public IssueBillDomainService() {
        // The codes passed are UN_TRIGGER "0", TOBE_ISSUE "10", DEL "-1" and TERMINATED "30"; only
        // "10" may be terminated, so an issued bill ("20") cannot be.
        super(ISSUE_BILL_REPOSITORY, "cadm_appointissue", "issueBill", "issuestatus",
                IssueStatusEnum.UN_TRIGGER.getNumber(), IssueStatusEnum.TOBE_ISSUE.getNumber(),
                IssueStatusEnum.DEL.getNumber(), IssueStatusEnum.TERMINATED.getNumber(),
                // 可以终止的状态
                Lists.newArrayList(IssueStatusEnum.TOBE_ISSUE.getNumber()));
    }

    @Override
    protected String getUnSubmitFailMessage() {
        // The revoke failure text names the to-be-issued status, the same TOBE_ISSUE code passed
        // to the base constructor.
        return ResManager.loadKDString("只可撤销待签发状态的单据", "IssueBillDomainService_0", "tdc-cadm-business");
    }

    /**
     * The reject operation has already set the status of the bills; they are saved as given.
     */
    public void rejectBill(DynamicObject[] issueBills) {
        ISSUE_BILL_REPOSITORY.updateDatas(issueBills);
    }

    public DynamicObject[] queryIssueBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return ISSUE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryOriginalIssueBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return ISSUE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * 根据任免单据id 获取 对应的 已签发的 签发单
     */
    public DynamicObject getEffectiveIssueBillByNominateId(Long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        // Only issued bills ("20") count as effective; pending or terminated issue bills for the
        // same nomination are skipped.
        QFilter statusFilter = new QFilter("issuestatus", QCP.equals, IssueStatusEnum.HAS_ISSUED.getNumber());

        String selectProperties = "id,appnoticedoc,issuetime,issuebatchnum";

        // queryOne returns one bill even if several issued bills match the nomination.
        return ISSUE_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateQFilter, statusFilter});
    }

    public DynamicObject[] getByIssueBatchNum(String selectProperties, String batchNum) {
        // Every bill sharing the batch number is returned, whatever its status.
        QFilter numFilter = new QFilter("issuebatchnum", QCP.equals, batchNum);
        return ISSUE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{numFilter});
    }
}
