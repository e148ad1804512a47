/*
 * Runs the expatriation (exped) bill workflow, where each exped bill belongs to a tenure record
 * whose status, coop ratio and result mirror the exped. Bills and plans are read and written
 * directly through the cadm_expedbill and cadm_examplan helpers. Coop records are handled by the
 * exped coop application service and the tenure mirror by the tenure service. startExam re-reads
 * the plan, matches handlers against the tenure data, records an arrange history, recreates the
 * coop records and marks the tenure as in examination. completeOrTerminateExpedBill stamps the
 * exped, its tenure and its pending coop records, saves them in one transaction and then sends one
 * message per changed coop record.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.external.CallRuleEngineService;
import kd.tdc.cadm.bussiness.domain.exped.entityservice.ExpedArrangeHisEntityService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;
import kd.tdc.cadm.bussiness.domain.exped.service.ExpedBillDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 外派业务平台层服务
 */
public class ExpedBillApplicationService {
    private static final Log LOG = LogFactory.getLog(ExpedBillApplicationService.class);
    /**
     * Every queryExped*, queryOriByTenureIdOrderByTime and update method of this class reads or
     * writes through this helper.
     */
    private static final HRBaseServiceHelper EXPLORE = new HRBaseServiceHelper("cadm_expedbill");
    private static final HRBaseServiceHelper EXPLORE_PLAN = new HRBaseServiceHelper("cadm_examplan");
    private static final CallRuleEngineService ruleEngineService = ServiceFactory.getService(CallRuleEngineService.class);
    private static final ExpedCoopBillApplicationService expedCoopService = ServiceFactory.getService(ExpedCoopBillApplicationService.class);
    private static final TenureApplicationService tenureService = ServiceFactory.getService(TenureApplicationService.class);
    private static final ExpedArrangeHisEntityService expedArrangeHisEntityService = ServiceFactory.getService(ExpedArrangeHisEntityService.class);

    /**
     * Only queryOne uses the domain service; the other exped reads go through EXPLORE.
     */
    private static final ExpedBillDomainService expedBillDomainService = ServiceFactory.getService(ExpedBillDomainService.class);

    /**
     * query expedBill selectFields by expedBillId
     */
    public DynamicObject queryExpedOneById(String selectFields, Object expedId) {
        return EXPLORE.queryOne(selectFields, expedId);
    }

    /**
     * 查询离任人员所有外派业务
     *
     * @param tenureId 离任人员业务id
     */
    public DynamicObject[] queryExpedByTenure(long tenureId) {
        // Only ids are read, ordered newest first by createtime.
        return EXPLORE.queryOriginalArray("id", new QFilter[]{new QFilter("tenure", "=", tenureId)}, "createtime desc");
    }

    /**
     * 查询最新离任人员外派业务
     *
     * @param tenureId 离任人员业务id
     */
    public DynamicObject queryNewestExpedOneByTenureId(String selectFields, Object tenureId) {
        // With createtime desc, the single returned row is the most recently created exped for the
        // tenure, which completeOrTerminateExpedBill treats as the current one.
        QFilter tenureIdFilter = new QFilter("tenure", "=", tenureId);
        return EXPLORE.queryOne(selectFields, new QFilter[]{tenureIdFilter}, "createtime desc");
    }

    public DynamicObject queryExpedOriOneById(String selectFields, Object expedId) {
        return EXPLORE.queryOriginalOne(selectFields, expedId);
    }

    public void update(DynamicObject expedDy) {
        EXPLORE.updateDataOne(expedDy);
    }

    public DynamicObject queryExamPlanByExamPlanId(Long examPlanId) {
        String selectProperties = "examplanentry.itemgroup,examplanentry.planexamitem,examplanentry.handlerpolicy,examplanentry.handlerscene,examplanentry.addmode,examplanentry.groupmember";
        return EXPLORE_PLAN.queryOne(selectProperties, examPlanId);
    }

    public Map<String, List<Long>> getExpedCoopHandlerMap(DynamicObject examPlan, DynamicObject tenureDy) {
        // Same conversion as on the exam side, except the rule engine's context is the tenure
        // bill. Values that are neither a collection nor a single object are skipped.
        Map<String, Object> resultMap = ruleEngineService.matchCoopHandler(examPlan, tenureDy);
        Map<String, List<Long>> handlerMap = new HashMap<>(resultMap.size());
        for (Map.Entry<String, Object> entrySet : resultMap.entrySet()) {
            String id = entrySet.getKey();
            Object handlerDys = entrySet.getValue();
            if (handlerDys instanceof DynamicObjectCollection) {
                List<Long> handlers = ((DynamicObjectCollection) handlerDys).stream()
                        .map(value -> value.getLong("id"))
                        .collect(Collectors.toList());
                handlerMap.put(id, handlers);
            }
            if (handlerDys instanceof DynamicObject) {
                List<Long> handlers = Lists.newArrayList(((DynamicObject) handlerDys).getLong("id"));
                handlerMap.put(id, handlers);
            }
        }
        return handlerMap;
    }

    /**
     * start exped
     */
    public void startExam(DynamicObject expedBill, Map<String, List<Long>> intervieweeMap) {
        long expedId = expedBill.getLong("id");
        // The tenure is loaded through the exped's tenure.id and serves as the context for handler
        // matching.
        DynamicObject tenureBill = tenureService.loadSingler(expedBill.get("tenure.id"));
        DynamicObject expedPlan = expedBill.getDynamicObject("expedplan");
        String selectProperties = String.join(",", "examplanentry.itemgroup", "examplanentry.planexamitem",
                "examplanentry.planexamway", "examplanentry.handlerpolicy", "examplanentry.handlerscene", "examplanentry.examsla",
                "examplanentry.addmode", "examplanentry.groupmember",
                "itemremarkentry.groupname", "itemremarkentry.examitem", "itemremarkentry.itemremark", "examresultplan.sourcevid");
        expedPlan = EXPLORE_PLAN.queryOne(selectProperties, expedPlan.getLong("id"));
        // The exped creator is copied onto the in-memory tenure object only so that rule matching
        // sees it. The object is not saved here; only its id is passed on below.
        tenureBill.set("creator", expedBill.get("creator"));
        Map<String, List<Long>> handlerMap = getExpedCoopHandlerMap(expedPlan, tenureBill);
        // The history record is saved first because its id links the new coop records and becomes
        // the bill's latestarrangerecord.
        DynamicObject expedHis = (DynamicObject) expedArrangeHisEntityService.saveByExpedBill(expedBill.getLong("id"), expedPlan.getLong("id"));
        // terminate exped cooperate before init expedCoop
        expedCoopService.terminateCoopBIll(expedBill.getLong("id"));
        // init expedCoop
        long expedArrangeRecordId = expedHis.getLong("id");
        // This runs after the save so the new record's id is available to pass with the exped id.
        expedArrangeHisEntityService.terminationExpedHis(expedId, expedArrangeRecordId);
        expedCoopService.initData(expedBill, expedPlan, handlerMap, intervieweeMap, expedArrangeRecordId);
        // update latest arrange record of expedBill
        expedBill.set("latestarrangerecord", expedArrangeRecordId);
        // Persists latestarrangerecord on the exped bill.
        SaveServiceHelper.update(expedBill);
        // The tenure mirror moves to IN_EXAMINE, and its ratio and result are reset to a single
        // space for the new round.
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("expedstatus", ExpedStatusEnum.IN_EXAMINE.getNumber());
        paramMap.put("expedcoopratio", " ");
        paramMap.put("expedresult", " ");
        tenureService.updateExpedBillInfo(tenureBill.getLong("id"), expedBill.getLong("id"), paramMap);
    }

    /**
     * update ExpedCoopRatio
     */
    public void updateExamCoopRatio(Long expedId) {
        // The arrange id is 0 when no history exists, in which case the query finds no records and
        // the ratio is 0.
        Long arrangeId = this.getLatestArrangeId(expedId);
        // query exped coops
        DynamicObject[] expedCoops = expedCoopService.queryExpedCoopByArrangeRecordId("coopstatus", arrangeId);
        // The completed count is multiplied by 100 before dividing, so the scale-1 division yields
        // a percentage directly.
        long handlerNum = Stream.of(expedCoops)
                .filter(expedCoop -> ExpedCoopStatusEnum.COMPLETED.getNumber().equals(expedCoop.getString("coopstatus")))
                .count() * 100;
        // With no coop records for the arrangement the ratio is zero.
        BigDecimal ratio = expedCoops.length == 0 ? BigDecimal.ZERO : new BigDecimal(handlerNum).divide(new BigDecimal(expedCoops.length), 1, BigDecimal.ROUND_HALF_UP);
        // Examples: 3 completed of 4 gives 300/4 = 75.0, then "75.0%", then "75%" after the
        // replace. 1 of 3 gives 33.3 and "33.3%". No records gives "0%". The replace affects every
        // ".0" in the string.
        String ratioStr = ratio.toString() + "%";
        // Only the ratio and tenure.id are loaded. The same string is saved on the exped and
        // pushed to the tenure mirror.
        DynamicObject expedBill = this.queryExpedOneById("expedcoopratio,tenure.id", expedId);
        String examineRatio = ratioStr.replace(".0", "");
        expedBill.set("expedcoopratio", examineRatio);
        this.update(expedBill);
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("expedcoopratio", examineRatio);
        tenureService.updateExpedBillInfo(expedBill.get("tenure.id"), expedId, paramMap);
    }

    /**
     * complete or terminate expedBill && the most recent expedCoop && tenureBill
     */
    public void completeOrTerminateExpedBill(ExpedStatusEnum expedStatusEnum, Object terminationReason,
                                             Object tenureBillId, Long expedId) {
        // The tenure id is taken from the loaded tenure and used to find its newest exped.
        DynamicObject tenureDy = tenureService.queryTenureOneById("id,expedstatus,expedresult,modifier,modifytime", tenureBillId);
        long currUserId = RequestContext.get().getCurrUserId();
        Date currDate = new Date();
        // update expedBill
        String selectFields = "id,expedstatus,expedcoopratio,expedresult,modifier,modifytime,handler,handlertime,terminator,terminatedate,terminatereason";
        DynamicObject newestExpedDy = queryNewestExpedOneByTenureId(selectFields, tenureDy.getLong("id"));
        // The tenure is only saved when the target exped is the tenure's newest, or when expedId
        // is 0. Example: if exped 5 is newer than exped 3 and expedId is 3, exped 3 is loaded and
        // saved alone while the tenure stays unchanged.
        boolean isUpdateTenure = expedId == 0 || newestExpedDy.getLong("id") == expedId;
        DynamicObject expedDy = isUpdateTenure ? newestExpedDy : queryExpedOneById(selectFields, expedId);
        // COMPLETE stamps the handler and time and copies the exped result to the tenure.
        // TERMINATED stamps the terminator, date and reason. Any other status only gets status and
        // modifier fields.
        if (expedStatusEnum == ExpedStatusEnum.COMPLETE) {
            expedDy.set("handler", currUserId);
            expedDy.set("handlertime", currDate);
            tenureDy.set("expedresult", expedDy.getString("expedresult"));
        } else if (expedStatusEnum == ExpedStatusEnum.TERMINATED) {
            expedDy.set("terminator", currUserId);
            expedDy.set("terminatedate", currDate);
            expedDy.set("terminatereason", terminationReason);
        }
        // update tenureBill
        tenureDy.set("expedstatus", expedStatusEnum.getNumber());
        tenureDy.set("modifier", currUserId);
        tenureDy.set("modifytime", currDate);

        expedDy.set("expedstatus", expedStatusEnum.getNumber());
        expedDy.set("modifier", currUserId);
        expedDy.set("modifytime", currDate);
        String coopRatio = expedDy.getString("expedcoopratio");
        // A ratio of "-" becomes a single space; any other value is kept.
        if (HRStringUtils.isNotEmpty(coopRatio) && coopRatio.equals("-")) {
            expedDy.set("expedcoopratio", " ");
        }

        // update expedCoop
        DynamicObject[] expedCoopData = expedCoopService.queryNotAbandonedDataByExpedId("id,coopstatus,coophandler,modifier,modifytime",
                expedDy.getLong("id"));
        DynamicObjectCollection expedCoopColl = new DynamicObjectCollection();
        Arrays.stream(expedCoopData).forEach(expedCoopDy -> {
            if (ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(expedCoopDy.getString("coopstatus"))) {
                expedCoopDy.set("coopstatus", ExpedCoopStatusEnum.TERMINATED.getNumber());
                expedCoopDy.set("modifier", currUserId);
                expedCoopDy.set("modifytime", currDate);
                expedCoopColl.add(expedCoopDy);
            }
        });
        // The tenure, exped and coop saves share one transaction. A failure is logged, rolled
        // back and rethrown, so the messages below are not sent.
        TXHandle txhandle = TX.required();
        try {
            if (isUpdateTenure) {
                tenureService.update(tenureDy);
            }
            update(expedDy);
            // The coop update is skipped when no record changed.
            if (!CollectionUtils.isEmpty(expedCoopColl)) {
                expedCoopService.update(expedCoopColl.toArray(new DynamicObject[0]));
            }
        } catch (Exception exc) {
            LOG.error(exc);
            txhandle.markRollback();
            // Checked exceptions are wrapped so the method can rethrow without declaring them.
            throw exc instanceof RuntimeException ? (RuntimeException) exc : new RuntimeException(exc);
        } finally {
            txhandle.close();
        }
        // Messages go only to the coop records changed above. Each is addressed to the ids in its
        // coophandler rows and links to the cadm_expedcooperate form for that record.
        expedCoopColl.forEach(expedCoopDy -> {
            long expedCoopId = expedCoopDy.getLong("id");
            List<Long> handlerIds = expedCoopDy.getDynamicObjectCollection("coophandler").stream()
                    .map(value -> value.getLong("fbasedataid_id"))
                    .collect(Collectors.toList());
            // 获取意见征询单交互页面url
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_expedcooperate")
                    .setParameter("formPkId", String.valueOf(expedCoopId))
                    .builder();
            // The template key is "cadm_finishexplore" for COMPLETE and "cadm_stopexplore" for any
            // other status.
            String messageTemplateNumber = expedStatusEnum == ExpedStatusEnum.COMPLETE
                    ? "cadm_finishexplore" : "cadm_stopexplore";
            BosMessageService.sendTemplateMessage(contentUrl, handlerIds, expedCoopId, "cadm_expedcooperate",
                    messageTemplateNumber, expedCoopId);
        });
    }


    public DynamicObject[] queryOriByTenureIdOrderByTime(String selectFields, Object pkValue) {
        // Returns every exped of the tenure with the requested fields, newest first.
        return EXPLORE.queryOriginalArray(selectFields, new QFilter[]{new QFilter("tenure", "=", pkValue)}, "createtime desc");
    }

    public DynamicObject getExpedArrangeHisById(String selectProperties, long id) {
        return expedArrangeHisEntityService.getExpedArrangeHisById(selectProperties, id);
    }

    public DynamicObject queryOne(String selectProperties, long id) {
        return expedBillDomainService.queryOne(selectProperties, id);
    }

    /**
     * get latest arrange id
     */
    public Long getLatestArrangeId(Long expedId) {
        DynamicObject latestArrange = expedArrangeHisEntityService.getLatestArrange(expedId);
        // 0L is the sentinel for an exped without any arrange history.
        if (null == latestArrange) {
            return 0L;
        }
        return latestArrange.getLong("id");
    }
}
