/*
 * Fits the examine bill (cadm_examinebill) into the shared activity bill flow of
 * AbstractActivityBillDomainService by passing its entity, status field and status codes to the
 * base constructor. Two hooks shape the shared steps: getUnSubmitFailMessage gives the revoke
 * failure text, and afterTerminateBills stops the coops left unhandled on terminated bills. Reads
 * and saves go through the static repository, while exam plan, result plan and coop work goes to
 * services fetched from ServiceFactory. updateExamCoopRatio counts handled coops and formats the
 * share with the inherited getRatio.
 */
package kd.tdc.cadm.bussiness.domain.examine.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ExamPlanEntityService;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ExamResultPlanEntityService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.AbstractActivityBillDomainService;

/**
 * 考察单 领域服务
 * Exam plan and result plan lookups are passed on to the exam plan entity services, as the exped
 * services do.
 */
public class ExamineBillDomainService extends AbstractActivityBillDomainService {
    /**
     * Static so it can be passed to super(...) in the constructor, where instance fields cannot
     * yet be used.
     */
    private static final HRBaseServiceHelper EXAMINE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_examinebill");
    /**
     * Instance fields, so each new service instance fetches its own references from
     * ServiceFactory.
     */
    private final ExamineCoopDomainService EXAMINE_COOP_DOMAIN_SERVICE = ServiceFactory.getService(ExamineCoopDomainService.class);
    private final ExamPlanEntityService EXAM_PLAN_ENTITY_SERVICE = ServiceFactory.getService(ExamPlanEntityService.class);
    private final ExamResultPlanEntityService EXAM_RESULT_PLAN_ENTITY_SERVICE = ServiceFactory.getService(ExamResultPlanEntityService.class);

    public ExamineBillDomainService() {
        // The codes passed are NOT_TRIGGER "10", TO_BE_EXAMINE "20", DEL "-1" and TERMINATED "50";
        // the terminable list holds "20" and "30", so a completed bill ("40") is left out of it.
        super(EXAMINE_BILL_REPOSITORY, "cadm_examinebill", "examineBill", "examinestatus",
                ExamineStatusEnum.NOT_TRIGGER.getNumber(), ExamineStatusEnum.TO_BE_EXAMINE.getNumber(),
                ExamineStatusEnum.DEL.getNumber(), ExamineStatusEnum.TERMINATED.getNumber(),
                // 可以终止的状态
                Lists.newArrayList(ExamineStatusEnum.TO_BE_EXAMINE.getNumber(), ExamineStatusEnum.IN_EXAMINE.getNumber()));
    }

    @Override
    protected String getUnSubmitFailMessage() {
        // The revoke failure text names the to-be-examined status, the same TO_BE_EXAMINE code
        // passed to the base constructor.
        return ResManager.loadKDString("只可撤销待考察状态的单据", "ExamineBillDomainService_0", "tdc-cadm-business");
    }

    /**
     * 终止考察下未处理的考察协作
     */
    @Override
    protected void afterTerminateBills(List<Long> terminatedBillIds) {
        // Passes the terminated ids on with the coop status to set and the "cadm_stopexam" key.
        EXAMINE_COOP_DOMAIN_SERVICE.terminationUnHandledExamCoop(terminatedBillIds, ExamCoopStatusEnum.TERMINATED, "cadm_stopexam");
    }

    /**
     * The reject operation has already set the status of the bills; they are saved as given.
     */
    public void rejectBill(DynamicObject[] examineBills) {
        EXAMINE_BILL_REPOSITORY.updateDatas(examineBills);
    }

    public DynamicObject[] queryExamineBillById(String selectProperties, List<Object> pkIds) {
        // The ids go into a single "in" filter, so one query covers the list.
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return EXAMINE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return EXAMINE_BILL_REPOSITORY.queryOne(selectProperties, pkId);
    }

    public DynamicObject queryOriginalOneById(String selectProperties, Long id) {
        return EXAMINE_BILL_REPOSITORY.queryOriginalOne(selectProperties, id);
    }

    /**
     * Deleted bills are left out.
     */
    public DynamicObject[] queryOriginalOneByNominateId(String selectProperties, long nominateId) {
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        // The deleted code "-1" is excluded while every other status, terminated included, is
        // kept.
        QFilter notDelFilter = new QFilter("examinestatus", QCP.not_equals, ExamineStatusEnum.DEL.getNumber());
        return EXAMINE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{nominateFilter, notDelFilter});
    }

    /**
     * 根据考察计划ID查询
     */
    public DynamicObject queryExamPlanByExamPlanId(String selectProperties, long examPlanId) {
        return EXAM_PLAN_ENTITY_SERVICE.queryExamPlanById(selectProperties, examPlanId);
    }

    /**
     * 根据考察计划ID查询计划分录
     */
    public DynamicObject[] queryExamPlanEntryById(String selectProperties, long examPlanId) {
        return EXAM_PLAN_ENTITY_SERVICE.queryExamPlanEntryById(selectProperties, examPlanId);
    }

    /**
     * 查看考察结果方案
     */
    public DynamicObject queryExamResultPlanByExamResultPlanId(String selectProperties, Long examResultPlanId) {
        return EXAM_RESULT_PLAN_ENTITY_SERVICE.queryExamResultPlanById(selectProperties, examResultPlanId);
    }

    public void updateData(DynamicObject[] examineBills) {
        // Saves the bills as given, the same call rejectBill makes.
        EXAMINE_BILL_REPOSITORY.updateDatas(examineBills);
    }

    /**
     * Writes the share of coops that have a handler (a coop gets one when it is handled) to
     * examcoopratio, with one decimal rounded half up and ".0" stripped: 2 of 3 gives "66.7%",
     * 1 of 2 gives "50%", none gives "0%".
     */
    public void updateExamCoopRatio(Long examineId, DynamicObject[] examCoops) {
        // A coop counts as handled when its handler reference is set; examCoops.length is the
        // total.
        long handlerNum = Arrays.stream(examCoops).filter(examCoop -> examCoop.getDynamicObject("handler") != null).count();
        // Only examcoopratio is read, as it is the one field written back.
        DynamicObject examineBill = EXAMINE_BILL_REPOSITORY.queryOne("examcoopratio", examineId);
        // getRatio comes from the base class and is given the handled count and the total.
        examineBill.set("examcoopratio", getRatio(handlerNum, examCoops.length));
        EXAMINE_BILL_REPOSITORY.updateDataOne(examineBill);
    }
}
