/*
 * Reads and updates brew bills (cadm_brewbill) and their candidate rows through static
 * HRBaseServiceHelper repositories. Entry, match, nomination and message work goes to services
 * taken from ServiceFactory once, when the class loads. Revoking takes two calls in order:
 * judgeEnableRevocation checks one bill for a finished status and no live nomination, then
 * revokeUpdateBrewBill moves the bills back to brewing and withdraws the nomination message kept
 * for each candidate entry. The person lookups all go through queryBrewOverByPerson, which keeps
 * finished bills whose entries hold the person and the handler, plus one object filter.
 */
package kd.tdc.cadm.bussiness.domain.brew.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.basedata.service.AppointBaseDataDomainService;
import kd.tdc.cadm.bussiness.domain.brew.entity.BrewMatchBo;
import kd.tdc.cadm.bussiness.domain.brew.entityservice.BrewEntryEntityService;
import kd.tdc.cadm.bussiness.domain.brew.entityservice.BrewMatchEntityService;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.NominateBillDomainService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 * 任免酝酿单 领域服务
 * Bill lookups read cadm_brewbill and its candidate rows (cadm_brewcandidateentry). Entry and
 * match data are passed on to BrewEntryEntityService and BrewMatchEntityService.
 */
public class BrewBillDomainService {
    private static final Log LOG = LogFactory.getLog(BrewBillDomainService.class);
    /**
     * Shared by every instance, since it is static; all bill reads and the revoke update go
     * through it.
     */
    private static final HRBaseServiceHelper BREW_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_brewbill");
    private static final HRBaseServiceHelper BREW_CANDIDATE_REPOSITORY = new HRBaseServiceHelper("cadm_brewcandidateentry");
    /**
     * These services are fetched while the class initializes, so ServiceFactory must be able to
     * supply them by then.
     */
    private static final BrewEntryEntityService BREW_ENTRY_ENTITY_SERVICE = ServiceFactory.getService(BrewEntryEntityService.class);
    private static final BrewMatchEntityService BREW_MATCH_ENTITY_SERVICE = ServiceFactory.getService(BrewMatchEntityService.class);
    private static final NominateBillDomainService NOMINATE_DOMAIN_SERVICE = ServiceFactory.getService(NominateBillDomainService.class);
    private static final AppointBaseDataDomainService APPOINT_BASE_DATA_DOMAIN_SERVICE = ServiceFactory.getService(AppointBaseDataDomainService.class);

    /**
     * 提名弹层消息：酝酿完成时按候选人分录记录的消息
     */
    private static final String ADD_NOMINATE_MSG_ENTITY = "cadm_brewcandidateentry";
    /**
     * Passed together with ADD_NOMINATE_MSG_ENTITY whenever a candidate's nomination message is
     * dismissed.
     */
    private static final String ADD_NOMINATE_MSG_TEMPLATE = "cadm_addNominate";

    public DynamicObject getBrewBillById(String selectProperties, long pkId) {
        return BREW_BILL_REPOSITORY.queryOne(selectProperties, pkId);
    }

    public DynamicObject[] getBrewBillByIds(String selectProperties, List<Long> pkIds) {
        // The ids go into a single "in" filter, so the whole list is read with one query.
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return BREW_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * 查询同一酝酿对象上（岗位/职位/标准岗位，由 positionType 决定）处于指定状态的其他酝酿单
     *
     * @param objectId 岗位、职位或标准岗位id
     * @param selfId   当前单据id，查询结果排除自身
     */
    public DynamicObject getBrewBillByList(String selectProperties, List<String> statusList, long objectId, long selfId, String positionType) {
        // All three filters must hold: one of the given statuses, not the calling bill, and the
        // same brew object.
        QFilter statusFilter = new QFilter("brewstatus", QCP.in, statusList);
        QFilter selfFilter = new QFilter("id", QCP.not_equals, selfId);
        // The column depends on positionType; for a job type the objectId is compared against
        // brewjob.
        QFilter objectFilter = new QFilter(getBrewObjectField(positionType), QCP.equals, objectId);
        // queryOne returns a single bill even if several match; callers use it to learn whether
        // another bill exists at all.
        return BREW_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{statusFilter, selfFilter, objectFilter});
    }

    public DynamicObjectCollection getBrewEntryEntity(long brewId) {
        return BREW_ENTRY_ENTITY_SERVICE.getBrewEntry(brewId);
    }

    /**
     * 判断酝酿单是否可以撤销
     * Only a finished brew may be revoked, and only while no nomination started from it is still
     * live (every nomination with brewingbill = brewId must be terminated). The value pairs billno
     * with a reason, which is empty when allowed. The value is null when the bill does not exist.
     */
    public Tuple<Boolean, Tuple<String, String>> judgeEnableRevocation(Long brewId, String operationKey) {
        // Only the three fields needed for the decision and the message are read.
        DynamicObject brewBill = BREW_BILL_REPOSITORY.queryOriginalOne("id,billno,brewstatus", brewId);
        if (brewBill == null) {
            LOG.error("judgeEnableRevocation# brew bill not found, brewId is {}, operation is {}", brewId, operationKey);
            return Tuple.create(Boolean.FALSE, null);
        }
        String billNo = brewBill.getString("billno");
        // A bill still at "10" or "20" fails here, before any nomination is looked up.
        if (!HRStringUtils.equals(BrewStatusEnum.BREWOVER.getNumber(), brewBill.getString("brewstatus"))) {
            return Tuple.create(Boolean.FALSE, Tuple.create(billNo,
                    ResManager.loadKDString("只可撤销酝酿完成状态的单据。", "BrewBillDomainService_0", "tdc-cadm-business")));
        }
        // Nominations are found through their link to this brew, with only their status read.
        DynamicObject[] nominateBills = NOMINATE_DOMAIN_SERVICE.queryNominateByBrewId("id,appointstatus", brewId);
        // Any status other than TERMINATE_APPOINT counts as live; an empty array gives false, so a
        // finished brew that never started a nomination may be revoked.
        boolean hasLiveNominate = Arrays.stream(nominateBills)
                .anyMatch(nominateBill -> !AppointStatusEnum.TERMINATE_APPOINT.getVal().equals(nominateBill.getString("appointstatus")));
        if (hasLiveNominate) {
            return Tuple.create(Boolean.FALSE, Tuple.create(billNo,
                    ResManager.loadKDString("该酝酿单已发起提名，不可撤销。", "BrewBillDomainService_1", "tdc-cadm-business")));
        }
        // The empty reason marks success, yet billno is still returned so callers can name the
        // bill.
        return Tuple.create(Boolean.TRUE, Tuple.create(billNo, ""));
    }

    /**
     * 撤销：酝酿单回退至酝酿中并回到暂存，记录撤销原因，并撤回酝酿完成时发给提名处理人的提名消息
     */
    public void revokeUpdateBrewBill(List<Long> brewIds, String revokeReason) {
        QFilter idFilter = new QFilter("id", QCP.in, brewIds);
        // Only the fields about to change are loaded, plus id for the entry lookups below.
        DynamicObject[] brewBills = BREW_BILL_REPOSITORY.query("id,billstatus,brewstatus,withdrawreason,modifier,modifytime", new QFilter[]{idFilter});
        // With no matching bills nothing is saved and no messages are dismissed.
        if (HRArrayUtils.isEmpty(brewBills)) {
            return;
        }
        // One time and one user are taken before the loop, so every bill in the batch gets the
        // same modifier and modify time.
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        for (DynamicObject brewBill : brewBills) {
            // No status check is made here; each bill is moved back to brewing whatever its state,
            // so the check in judgeEnableRevocation must come first.
            brewBill.set("brewstatus", BrewStatusEnum.BREWING.getNumber());
            brewBill.set("billstatus", "A");
            brewBill.set("withdrawreason", revokeReason);
            brewBill.set("modifier", currUserId);
            brewBill.set("modifytime", currDate);
        }
        // All bills are saved in one call before any message is withdrawn.
        BREW_BILL_REPOSITORY.update(brewBills);

        // 撤回提名弹层消息（消息按候选人分录id记录）
        for (DynamicObject brewBill : brewBills) {
            // The entries are read once per bill, as the messages were recorded per candidate
            // entry id.
            DynamicObjectCollection entryEntity = getBrewEntryEntity(brewBill.getLong("id"));
            for (DynamicObject entryRow : entryEntity) {
                // Each entry's message is dismissed by its entry id together with the entity and
                // template pair named in the constants.
                APPOINT_BASE_DATA_DOMAIN_SERVICE.dismissingMsg(entryRow.getLong("id"), ADD_NOMINATE_MSG_ENTITY, ADD_NOMINATE_MSG_TEMPLATE);
            }
        }
    }

    public DynamicObject[] queryBrewMatchResult(Long brewBillId) {
        return BREW_MATCH_ENTITY_SERVICE.queryBrewMatchResult(brewBillId);
    }

    /**
     * Same as the one-argument form, narrowed to one employee's match rows.
     */
    public DynamicObject[] queryBrewMatchResult(Long brewBillId, Long employeeId) {
        return BREW_MATCH_ENTITY_SERVICE.queryBrewMatchResult(brewBillId, employeeId);
    }

    public void saveBrewMatchData(Long brewBillId, Map<Long, List<BrewMatchBo>> matchData) {
        // The whole map is passed on in one call.
        BREW_MATCH_ENTITY_SERVICE.saveBrewMatchData(brewBillId, matchData);
    }

    public DynamicObject[] queryByIds(String selectProperties, List<Long> ids) {
        // Another name for getBrewBillByIds with the same filter.
        return getBrewBillByIds(selectProperties, ids);
    }

    /**
     * 根据酝酿单id查询酝酿候选人
     */
    public DynamicObject[] queryBrewCandidateByBrewIds(String selectProperties, List<Long> brewIds) {
        // Candidate rows point to their bill through brewbillid, so one query covers all the given
        // bills.
        QFilter brewIdFilter = new QFilter("brewbillid", QCP.in, brewIds);
        return BREW_CANDIDATE_REPOSITORY.query(selectProperties, new QFilter[]{brewIdFilter});
    }

    public DynamicObject[] queryBrewByStatus(String selectProperties, List<String> statusList) {
        // Not limited to any one object or person; every bill in the given statuses is returned.
        QFilter statusFilter = new QFilter("brewstatus", QCP.in, statusList);
        return BREW_BILL_REPOSITORY.query(selectProperties, new QFilter[]{statusFilter});
    }

    /**
     * 查询人员在该岗位上、由当前提名处理人跟进的酝酿完成的酝酿单
     */
    public DynamicObject[] queryByPersonAndPosition(String selectProperties, long personId, long positionId, long nomHandler) {
        // The handler argument goes to the entry's nomhandler filter; the job and standard
        // position forms pass the current user into that same filter.
        return queryBrewOverByPerson(selectProperties, personId, nomHandler, new QFilter("brewposition", QCP.equals, positionId));
    }

    public DynamicObject[] queryByPersonAndJob(String selectProperties, long personId, long jobId, long currUserId) {
        return queryBrewOverByPerson(selectProperties, personId, currUserId, new QFilter("brewjob", QCP.equals, jobId));
    }

    public DynamicObject[] queryByPersonAndStandardPosition(String selectProperties, long personId, long standardPositionId, long currUserId) {
        return queryBrewOverByPerson(selectProperties, personId, currUserId, new QFilter("brewstandardposition", QCP.equals, standardPositionId));
    }

    /**
     * Returns null when the brew is not finished, or when the person is not a candidate handled by
     * the given user.
     */
    public DynamicObject queryByPersonAndId(String selectProperties, long personId, long brewId, long currUserId) {
        // The id filter leaves at most one bill, so the first element is the answer.
        DynamicObject[] brewBills = queryBrewOverByPerson(selectProperties, personId, currUserId, new QFilter("id", QCP.equals, brewId));
        return HRArrayUtils.isEmpty(brewBills) ? null : brewBills[0];
    }

    private DynamicObject[] queryBrewOverByPerson(String selectProperties, long personId, long nomHandler, QFilter objectFilter) {
        QFilter statusFilter = new QFilter("brewstatus", QCP.equals, BrewStatusEnum.BREWOVER.getNumber());
        QFilter personFilter = new QFilter("entryentity.person", QCP.equals, personId);
        QFilter handlerFilter = new QFilter("entryentity.nomhandler", QCP.equals, nomHandler);
        // The object filter is added to the finished-status, person and handler filters, and all
        // four must hold.
        return BREW_BILL_REPOSITORY.query(selectProperties, new QFilter[]{statusFilter, personFilter, handlerFilter, objectFilter});
    }

    /**
     * 酝酿对象字段：标准岗位、岗位或职位
     */
    private String getBrewObjectField(String positionType) {
        // Standard position is checked first, then job; any other positionType falls through to
        // brewposition.
        if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            return "brewstandardposition";
        }
        if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            return "brewjob";
        }
        return "brewposition";
    }
}
