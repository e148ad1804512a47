/*
 * Application service for examine cooperation bills. It delegates queries and updates to
 * ExamineCoopDomainService and ExamineBillDomainService, which are resolved once at class load.
 * Two methods add their own steps. urge lets the domain service process the reminder, then builds
 * a cadm_examinecooperate URL and sends a template message to the bill's handlers.
 * adjustCoopsBySeq rebuilds the cooperation array by matching each bill's item group against the
 * entries of its examine plan.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.service.ExamineBillDomainService;
import kd.tdc.cadm.bussiness.domain.examine.service.ExamineCoopDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

public class ExamCoopBillApplicationService {
    /**
     *  考核合作单领域服务
     */
    private static final ExamineCoopDomainService examineCoopDomainService;

    /**
     *  考核单领域服务
     */
    private static final ExamineBillDomainService examineBillDomainService;

    /**
     *  提名领域服务
     */
    private static final ActivityBillCommonDomainService billCommonDomainService;

    static {
        examineCoopDomainService = ServiceFactory.getService(ExamineCoopDomainService.class);
        examineBillDomainService = ServiceFactory.getService(ExamineBillDomainService.class);
        billCommonDomainService = ServiceFactory.getService(ActivityBillCommonDomainService.class);
    }

    /**
     * 获取考核合作单
     *
     * @param selectedProperties 考核合作单字段
     * @param id 合作单Id
     * @return DynamicObject 考核合作单
     */
    public DynamicObject queryExamCoopBillById(String selectedProperties,Long id){
        return examineCoopDomainService.queryExamCoopById(selectedProperties, id);
    }

    /**
     * 获取考核结果方案
     * @param examResultPlanId 考核结果方案Id
     * @return DynamicObject 考核结果方案
     */
    public DynamicObject queryExamResultPlanByExamResultPlanId(Long examResultPlanId){
        String selectProperties = "name,number,entryentity.result,entryentity.resultdesc";
        return examineBillDomainService.queryExamResultPlanByExamResultPlanId(selectProperties,examResultPlanId);
    }


    /**
     * 根据id催办
     *
     * @param examCoopId 考核合作单id
     */
    public void urge(Long examCoopId) {
        // The domain call returns the cooperation bill. Its nominatebill id and coophandler users
        // drive the message below.
        DynamicObject examCoop = examineCoopDomainService.urge(examCoopId);
        Long nominateId = examCoop.getLong("nominatebill.id");
        List<Long> handlerIds = billCommonDomainService.getActivityHandlerIds(examCoop, "coophandler");
        // 封装跳转URL，携带表单ID参数
        String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_examinecooperate").setParameter("formPkId", String.valueOf(examCoopId)).builder();
        // The message goes to every handler id returned. Both the nominate bill id and the
        // cooperation bill id are passed along with the cadm_urgeexam template key.
        BosMessageService.sendTemplateMessage(contentUrl, handlerIds, nominateId, "cadm_examinecooperate", "cadm_urgeexam",examCoopId);
    }


    /**
     * 任务提报
     *
     * @param coopType 合作类型
     * @param coopId   合作单id
     * @return 考核合作单
     */
    public DynamicObject startCoop(String coopType,Long coopId) {
        DynamicObject examCoop = examineCoopDomainService.startCoop(coopType,coopId);
        return examCoop;
    }


    /**
     * 获取考核合作单
     * @param recordId 考核安排记录id
     * @return 考核合作单
     */
    public DynamicObject[] queryExamCoopByArrangeRecordId(Long recordId){
        return examineCoopDomainService.queryExamCoopByArrangeRecordId(recordId);
    }

    /**
     *获取考核合作单
     * @param id 合作单id
     * @return 考核合作单
     */
    public DynamicObject queryExamCoopById(Long id){
        return examineCoopDomainService.queryExamCoopById(id);
    }

    /**
     * 修改数据
     * @param examCoop 考核合作单
     */
    public void updateExamCoop(DynamicObject examCoop) {
        examineCoopDomainService.updateExamCoop(examCoop);
    }

    /**
     * 终止未处理的考核合作单
     * @param examineIds 考核单id
     * @param examCoopStatusEnum 合作单状态
     * @param msgTempNumber 消息模板编码
     */
    public void terminationUnHandledExamCoop(List<Long> examineIds, ExamCoopStatusEnum examCoopStatusEnum, String msgTempNumber) {
        examineCoopDomainService.terminationUnHandledExamCoop(examineIds, examCoopStatusEnum, msgTempNumber);
    }

    /**
     * 根据考核安排调整合作单顺序
     * @param coops 合作单
     * @return 合作单
     */
    public DynamicObject[] adjustCoopsBySeq(DynamicObject[] coops) {
        // A null or empty input is returned unchanged, before any plan query runs.
        if(coops == null || coops.length == 0){
            return coops;
        }
        // 根据plan的itemgroup来查询合作单
        DynamicObject[] coopsSeq = new DynamicObject[coops.length];
        // The examplan id is read from the first bill only, so every bill in the array is matched
        // against that one plan.
        long examPlanId = coops[0].getLong("examplan.id");
        String selectProperties = "examplanentry.itemgroup,examplanentry.seq";
        DynamicObject[] planEntry = examineBillDomainService.queryExamPlanEntryById(selectProperties, examPlanId);
        // 考核单分录 key：序号 value：考核条线
        Map<Integer, Long> seqMap = Arrays.stream(planEntry).collect(Collectors.toMap(item -> item.getInt("examplanentry.seq"), item -> item.getLong("examplanentry.itemgroup")));
        int i = 0;
        // For each item group in the map, the first bill whose itemgroup.boid equals it is placed
        // into the next free slot. Slots left without a match stay null in the returned array.
        for(Long value : seqMap.values()){
            for(DynamicObject coop : coops){
                long itemgroupId = coop.getLong("itemgroup.boid");
                if(itemgroupId == value ){
                    coopsSeq[i++] = coop;
                    break;
                }
            }
        }
        coops = coopsSeq;
        return coops;
    }
}
