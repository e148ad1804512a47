package kd.tdc.cadm.bussiness.domain.release.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.bussiness.domain.nominate.service.AbstractActivityBillDomainService;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;

/**
 * 发文单 领域服务
 */
public class ReleaseBillDomainService extends AbstractActivityBillDomainService {
    private static final HRBaseServiceHelper RELEASE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_appointrelease");

    public ReleaseBillDomainService() {
        super(RELEASE_BILL_REPOSITORY, "cadm_appointrelease", "releaseBill", "releasestatus",
                ReleaseStatusEnum.NOT_TRIGGER.getNum(), ReleaseStatusEnum.BE_RELEASE.getNum(),
                ReleaseStatusEnum.DEL.getNum(), ReleaseStatusEnum.TERMINATED.getNum(),
                // 可以终止的状态
                Lists.newArrayList(ReleaseStatusEnum.BE_RELEASE.getNum(),
                        ReleaseStatusEnum.RE_PUBLICIZED.getNum(), ReleaseStatusEnum.BE_EFFECTIVE.getNum()));
    }

    @Override
    protected String getUnSubmitFailMessage() {
        return ResManager.loadKDString("只可撤销待发布状态的单据", "ReleaseBillDomainService_0", "tdc-cadm-business");
    }

    public void update(DynamicObject[] releaseBills) {
        RELEASE_BILL_REPOSITORY.updateDatas(releaseBills);
    }

    public DynamicObject[] queryOriginalReleaseBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return RELEASE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryReleaseBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return RELEASE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * Puts the values entered in the release window on every bill (one batch number and file
     * number for all), releases them and saves them. Returns the bills whose release is done, so
     * their workflow can go on; the others wait for their release time.
     */
    public List<DynamicObject> doReleaseForBatchBill(DynamicObject[] releaseBills, Map<String, Object> returnData) {
        Date now = new Date();
        DynamicObject handler = UserServiceHelper.getCurrentUser("number");
        List<DynamicObject> canToNext = new ArrayList<>(releaseBills.length);
        for (DynamicObject releaseBill : releaseBills) {
            releaseBill.set("relsbatchnum", returnData.get("relsbatchnum"));
            releaseBill.set("relsfilenum", returnData.get("relsfilenum"));
            releaseBill.set("releasetime", returnData.get("releasetime"));
            releaseBill.set("signdate", returnData.get("signdate"));
            releaseBill.set("signer", returnData.get("signer.id"));
            releaseBill.set("relsprinttpl", returnData.get("relsprinttpl.id"));
            if (release(releaseBill, now, handler)) {
                canToNext.add(releaseBill);
            }
        }
        RELEASE_BILL_REPOSITORY.updateDatas(releaseBills);
        return canToNext;
    }

    /**
     * Takes the next batch and file numbers for one bill, releases it with the other values it
     * carries and saves it.
     *
     * @return whether the workflow goes on to the next node
     */
    public boolean doReleaseForSingleBill(DynamicObject releaseBill) {
        releaseBill.set("relsbatchnum", CodeRuleServiceHelper.getNumber("cadm_appointrelease", releaseBill, String.valueOf(RequestContext.get().getOrgId())));
        releaseBill.set("relsfilenum", CodeRuleServiceHelper.getNumber("cadm_releasebasebill", releaseBill, String.valueOf(RequestContext.get().getOrgId())));
        boolean ifToNext = release(releaseBill, new Date(), UserServiceHelper.getCurrentUser("number"));
        RELEASE_BILL_REPOSITORY.updateDataOne(releaseBill);
        return ifToNext;
    }

    /**
     * A release time on a later day leaves the bill waiting as BE_EFFECTIVE. A release time of
     * today or earlier completes the release and submits the bill.
     */
    private boolean release(DynamicObject releaseBill, Date now, DynamicObject handler) {
        Date releaseTime = releaseBill.getDate("releasetime");
        boolean ifToNext = releaseTime == null || !HRDateTimeUtils.dayAfter(releaseTime, now);
        if (ifToNext) {
            releaseBill.set("releasestatus", ReleaseStatusEnum.COMPLETED.getNum());
            releaseBill.set("billstatus", "B");
        } else {
            releaseBill.set("releasestatus", ReleaseStatusEnum.BE_EFFECTIVE.getNum());
        }
        releaseBill.set("relsdealtime", now);
        releaseBill.set("subhandler", handler);
        releaseBill.set("modifytime", now);
        return ifToNext;
    }

    public DynamicObject[] queryByPubBatchNum(String selectProperties, String batchNum) {
        QFilter numFilter = new QFilter("relsbatchnum", QCP.equals, batchNum);
        return RELEASE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{numFilter});
    }

    /**
     * 初始化任免通知文件: the notice document chosen when issuing becomes the print template of the
     * non-deleted release bills of the same nominate bills. Issue bills without a notice document
     * change nothing.
     */
    public void initIssueFile(DynamicObject[] issueBills) {
        List<DynamicObject> changedBills = new ArrayList<>(issueBills.length);
        for (DynamicObject issueBill : issueBills) {
            DynamicObject noticeDoc = issueBill.getDynamicObject("appnoticedoc");
            if (noticeDoc == null) {
                continue;
            }
            QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, issueBill.getLong("nominatebill.id"));
            QFilter notDelFilter = new QFilter("releasestatus", QCP.not_equals, ReleaseStatusEnum.DEL.getNum());
            DynamicObject[] releaseBills = RELEASE_BILL_REPOSITORY.query("id,relsprinttpl", new QFilter[]{nominateFilter, notDelFilter});
            for (DynamicObject releaseBill : releaseBills) {
                releaseBill.set("relsprinttpl", noticeDoc.getPkValue());
                changedBills.add(releaseBill);
            }
        }
        if (!CollectionUtils.isEmpty(changedBills)) {
            RELEASE_BILL_REPOSITORY.updateDatas(changedBills.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 根据任免单据id 获取 对应的 发布完成的 发文单
     */
    public DynamicObject getEffectiveReleaseBillByNominateId(Long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter statusFilter = new QFilter("releasestatus", QCP.equals, ReleaseStatusEnum.COMPLETED.getNum());

        String selectProperties = "id,relsprinttpl,releasetime,relsbatchnum,relsfilenum";

        return RELEASE_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateQFilter, statusFilter});
    }
}
