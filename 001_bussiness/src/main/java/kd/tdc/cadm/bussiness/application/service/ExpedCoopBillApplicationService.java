/*
 * Serves the exped cooperation bill (cadm_expedcooperate) to callers. Reads, initialisation,
 * urging and start-up go to ExpedCoopDomainService, and the parent exped bill is looked up through
 * ExpedBillDomainService. Changed rows are written back through an HRBaseServiceHelper bound to
 * cadm_expedcooperate. Coop bills are reached through the exped bill's latestarrangerecord, so
 * queryNotAbandonedDataByExpedId feeds terminateCoopBIll. Urging and terminating both take handler
 * ids from the coophandler collection, build a link to the coop form with the coop id as formPkId,
 * and send a template message to those handlers. adjustCoopsBySeq reorders coop bills by the item
 * groups of their exam plan's entries.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.exped.service.ExpedBillDomainService;
import kd.tdc.cadm.bussiness.domain.exped.service.ExpedCoopDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * @program: tdc-cadm
 * @description: 走读协作单应用服务
 */

public class ExpedCoopBillApplicationService {

    private static final ExpedCoopDomainService EXPED_COOP_DOMAIN_SERVICE = ServiceFactory.getService(ExpedCoopDomainService.class);

    private static final ExpedBillDomainService expedBillDomainService = ServiceFactory.getService(ExpedBillDomainService.class);

    /**
     * Shared by every instance; update writes through it to cadm_expedcooperate rather than
     * through the domain service.
     */
    private static final HRBaseServiceHelper EXPLORE_COOP = new HRBaseServiceHelper("cadm_expedcooperate");

    /**
     * 根据id 查询 ExpedCoop
     *
     * @param selectedProperties
     * @param id
     * @return
     */
    public DynamicObject queryExpedCoopBillById(String selectedProperties, Long id) {
        return EXPED_COOP_DOMAIN_SERVICE.queryExpedCoopById(selectedProperties, id);
    }

    /**
     * 根据走读单ID，查询走读单关联的走读协作单
     *
     * @param selectedProperties
     * @param expedId
     * @return
     */
    public DynamicObject[] queryNotAbandonedDataByExpedId(String selectedProperties, Object expedId) {
        String latestArrangeRecordProp = "latestarrangerecord";
        // Only latestarrangerecord is loaded. expedId may be any object whose toString is a
        // decimal long, such as Long 1001 or String "1001"; other text makes parseLong throw
        // NumberFormatException.
        DynamicObject exped = expedBillDomainService.queryOne("latestarrangerecord", Long.parseLong(expedId.toString()));
        // A missing exped bill gives an empty array rather than null, so the loop in
        // terminateCoopBIll simply does nothing.
        if (exped == null) {
            return new DynamicObject[0];
        }
        long latestArrangeRecord = exped.getLong(latestArrangeRecordProp);
        // Coops are matched by the latest arrangement record only, so coops tied to earlier
        // arrangements of the same exped bill are not returned.
        return queryExpedCoopByArrangeRecordId(selectedProperties, latestArrangeRecord);
    }

    /**
     * 根据走读安排记录ID，查询部分走读协作单
     *
     * @param selectProperties
     * @param arrangeRecordId
     * @return
     */
    public DynamicObject[] queryExpedCoopByArrangeRecordId(String selectProperties, Long arrangeRecordId) {
        return EXPED_COOP_DOMAIN_SERVICE.queryExpedCoopByArrangeRecordId(selectProperties, arrangeRecordId);
    }

    /**
     * 更新走读协作单数据
     *
     * @param dynamicObjects
     */
    public void update(DynamicObject[] dynamicObjects) {
        // Persists the objects as given; this method sets no field itself, so callers such as
        // terminateCoopBIll change the fields before calling.
        EXPLORE_COOP.updateDatas(dynamicObjects);
    }

    /**
     * 根据ID 查询考试结果方案
     *
     * @param examResultPlanId
     * @return
     */
    public DynamicObject queryExamResultPlanByExamResultPlanId(Long examResultPlanId) {
        // Loads the plan name and number plus each entry's result and result description.
        String selectProperties = "name,number,entryentity.result,entryentity.resultdesc";
        return expedBillDomainService.queryExamResultPlanByExamResultPlanId(selectProperties, examResultPlanId);
    }

    /**
     * 督办
     *
     * @param expedCoopId
     */
    public void urge(Long expedCoopId) {
        // The domain service performs the urge and returns the coop bill, whose coophandler
        // collection is read next.
        DynamicObject expedCoopDy = EXPED_COOP_DOMAIN_SERVICE.urge(expedCoopId);
        // Each element of the coophandler collection holds a user id in fbasedataid_id; an empty
        // collection gives an empty recipient list.
        List<Long> handlerIds = expedCoopDy.getDynamicObjectCollection("coophandler").stream().map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
        String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_expedcooperate")
                .setParameter("formPkId", String.valueOf(expedCoopId)).builder();
        // Sends the cadm_urgeexplore template to those handlers, with the link opening this coop
        // in the cadm_expedcooperate form.
        BosMessageService.sendTemplateMessage(contentUrl, handlerIds, expedCoopId, "cadm_expedcooperate", "cadm_urgeexplore", expedCoopId);
    }

    /**
     * 初始化走读协作单
     *
     * @param expedBill            走读单
     * @param examPlan             考试方案
     * @param handlerMap           办理人
     * @param intervieweeMap
     * @param expedArrangeRecordId
     * @return
     */

    public List<DynamicObject> initData(DynamicObject expedBill, DynamicObject examPlan, Map<String, List<Long>> handlerMap, Map<String, List<Long>> intervieweeMap, long expedArrangeRecordId) {
        return EXPED_COOP_DOMAIN_SERVICE.initData(expedBill, examPlan, handlerMap, intervieweeMap, expedArrangeRecordId);
    }

    /**
     * 终止协作单据
     *
     * @param expedId
     */
    public void terminateCoopBIll(long expedId) {
        // Loads only the fields this loop reads or writes, for the coops of the exped bill's
        // latest arrangement.
        DynamicObject[] expedCoopData = queryNotAbandonedDataByExpedId("id,coopstatus,coophandler,modifier,modifytime", expedId);
        long currUserId = RequestContext.get().getCurrUserId();
        // One timestamp is taken before the loop, so every coop abandoned in this call gets the
        // same modifytime.
        Date currDate = new Date();
        for (DynamicObject expedCoopDy : expedCoopData) {
            String coopStatus = expedCoopDy.getString("coopstatus");
            // Coops already abandoned or not yet started are left untouched and their handlers get
            // no message; every other status is moved to abandoned.
            if (!ExpedCoopStatusEnum.ABANDONED.getNumber().equals(coopStatus) && !ExpedCoopStatusEnum.NOT_START.getNumber().equals(coopStatus)) {
                expedCoopDy.set("coopstatus", ExpedCoopStatusEnum.ABANDONED.getNumber());
                expedCoopDy.set("modifier", currUserId);
                expedCoopDy.set("modifytime", currDate);
                List<Long> userIds = expedCoopDy.getDynamicObjectCollection("coophandler").stream().map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
                Long expedCoopId = expedCoopDy.getLong("id");
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_expedcooperate")
                        .setParameter("formPkId", String.valueOf(expedCoopId)).builder();
                // The handlers of each newly abandoned coop are told through the
                // cadm_discardexplore template.
                BosMessageService.sendTemplateMessage(contentUrl, userIds, expedCoopId, "cadm_expedcooperate", "cadm_discardexplore", expedCoopId);
            }
        }
        // The whole array is written back after all messages are sent, including rows skipped
        // above.
        this.update(expedCoopData);
    }

    /**
     * 启动走读协作单
     *
     * @param coopType
     * @param expedCoopId
     */
    public DynamicObject startCoop(String coopType, Long expedCoopId) {
        DynamicObject expedCoop = EXPED_COOP_DOMAIN_SERVICE.startCoop(coopType, expedCoopId);
        return expedCoop;
    }

    public DynamicObject queryExpedCoopById(Long id) {
        return EXPED_COOP_DOMAIN_SERVICE.queryExpedCoopById(id);
    }

    /**
     * 按考试方案分录顺序重排协作单
     *
     * @param coops
     * @return
     */
    public DynamicObject[] adjustCoopsBySeq(DynamicObject[] coops) {
        // Null or empty input is returned unchanged.
        if (coops == null || coops.length == 0) {
            return coops;
        } else {
            DynamicObject[] coopsSeq = new DynamicObject[coops.length];
            // All coops are taken to share the exam plan of the first one, read from expedplan.id.
            long examPlanId = coops[0].getLong("expedplan.id");
            String selectProperties = "examplanentry.itemgroup,examplanentry.seq";
            DynamicObject[] examPlan = EXPED_COOP_DOMAIN_SERVICE.queryExamPlanEntryById(selectProperties, examPlanId);
            // Keys are entry seq numbers and values are item group ids; two entries with the same
            // seq make toMap throw IllegalStateException.
            Map<Integer, Long> seqMap = Arrays.stream(examPlan).collect(Collectors.toMap((item) -> {
                return item.getInt("examplanentry.seq");
            }, (item) -> {
                return item.getLong("examplanentry.itemgroup");
            }));
            int i = 0;

            // For each item group in the map's iteration order, the first coop whose
            // itemgroup.boid equals it takes the next slot. For example, groups 7 then 5 with
            // coops whose groups are [5, 7] give the coops in the order [7, 5].
            for (Long value : seqMap.values()) {
                for (DynamicObject coop : coops) {
                    long itemgroupId = coop.getLong("itemgroup.boid");
                    // value is unboxed here, so this is a numeric comparison of ids.
                    if (itemgroupId == value) {
                        coopsSeq[i++] = coop;
                        break;
                    }
                }
            }

            coops = coopsSeq;
            return coops;
        }
    }

    public void updateExpedCoop(DynamicObject examCoop) {
        EXPED_COOP_DOMAIN_SERVICE.updateExpedCoop(examCoop);
    }

}
