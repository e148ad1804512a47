/*
 * Creates and updates interview project group records in cadm_expedcooperate. initData turns each
 * entry row of an exam plan into a new group record for an interview bill, copying its handlers,
 * interviewees, exam items and item remarks, and saves all of them together as not started.
 * startCoop then either moves one group to pending, or on restart abandons it and saves a cleared
 * copy as the latest version. The islatest flag lets queryExpedCoopByArrangeRecordId return only
 * current versions.
 */
package kd.tdc.cadm.bussiness.domain.exped.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ExamPlanEntityService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;

public class ExpedCoopDomainService {

    /**
     * One helper bound to cadm_expedcooperate, shared by every method that reads or writes group
     * records.
     */
    private static final HRBaseServiceHelper EXPED_COOP_HELPER = new HRBaseServiceHelper("cadm_expedcooperate");
    private static final ExamPlanEntityService EXAM_PLAN_ENTITY_SERVICE = ServiceFactory.getService(ExamPlanEntityService.class);

    /**
     * 根据面谈项目组ID查询
     *
     * @param selectProperties 所查字段
     * @param id               面谈项目组ID
     * @return DynamicObject
     */
    public DynamicObject queryExpedCoopById(String selectProperties, Long id) {
        return EXPED_COOP_HELPER.queryOne(selectProperties, id);
    }

    /**
     * 根据面谈项目组ID查询
     *
     * @param id 面谈项目组ID
     * @return DynamicObject
     */
    public DynamicObject queryExpedCoopById(Long id){
        return EXPED_COOP_HELPER.queryOne(id);
    }

    /**
     * 初始化面谈项目组
     *
     * @param expedBill          面谈单
     * @param examPlan           面谈计划
     * @param handlerMap         面谈项目组处理人
     * @param intervieweeMap     面谈项目组被考察人
     * @param expedArrangeRecordId 面谈安排记录ID
     * @return 初始化的面谈项目组
     */
    public List<DynamicObject> initData(DynamicObject expedBill, DynamicObject examPlan, Map<String, List<Long>> handlerMap, Map<String, List<Long>> intervieweeMap, long expedArrangeRecordId) {
        long expedId = expedBill.getLong("id");
        DynamicObjectCollection examPlanEntry = examPlan.getDynamicObjectCollection("examplanentry");
        List<DynamicObject> expedCoops = new ArrayList<>(examPlanEntry.size());
        // Read once, outside the loop, so every group record created by one call shares the same
        // creation time and creator.
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        for (DynamicObject examPlanEntryRow : examPlanEntry) {
            DynamicObject expedCoopDy = EXPED_COOP_HELPER.generateEmptyDynamicObject();
            expedCoopDy.set("person", expedBill.get("person"));
            expedCoopDy.set("tenure", expedBill.get("tenure"));
            expedCoopDy.set("billno", expedBill.getString("billno"));
            expedCoopDy.set("expedbill", expedId);
            // Every new group starts as NOT_START ("0"); startCoop later moves it to
            // TO_BE_HANDLED.
            expedCoopDy.set("coopstatus", ExpedCoopStatusEnum.NOT_START.getNumber());
            expedCoopDy.set("createtime", currDate);
            expedCoopDy.set("creator", currUserId);

            // handlerMap is keyed by the plan entry row id as a string, while intervieweeMap below
            // is keyed by item group name. A row with no handlers still gets a record, with an
            // empty handler list.
            String id = examPlanEntryRow.getString("id");
            //面谈项目组处理人
            List<Long> handlerIds = handlerMap.get(id);
            if (CollectionUtils.isEmpty(handlerIds)) {
                handlerIds = new ArrayList<>();
            }
            DynamicObjectCollection handlerCol = expedCoopDy.getDynamicObjectCollection("coophandler");
            // Cleared before filling, so the collection holds exactly the handlers taken from the
            // map.
            handlerCol.clear();
            for (Long handlerId : handlerIds) {
                DynamicObject item = handlerCol.addNew();
                item.set("fbasedataid", handlerId);
            }

            //面谈项目组被考察人
            String itemGroupName = examPlanEntryRow.getString("itemgroup.name");
            List<Long> intervieweeUserIds = intervieweeMap.get(itemGroupName);
            DynamicObjectCollection intervieweeCol = expedCoopDy.getDynamicObjectCollection("interviewee");
            intervieweeCol.clear();
            // When the group name has no interviewees, the collection is left empty rather than
            // failing.
            if (!CollectionUtils.isEmpty(intervieweeUserIds)) {
                for (Long intervieweeId : intervieweeUserIds) {
                    DynamicObject item = intervieweeCol.addNew();
                    item.set("fbasedataid", intervieweeId);
                }
            }
            //设置面谈安排id
            expedCoopDy.set("expedarrrecordid", expedArrangeRecordId);
            //设置是否最新数据
            expedCoopDy.set("islatest", true);

            //项目备注
            DynamicObjectCollection itemremarkentryCollection = examPlanEntryRow.getDynamicObjectCollection("itemremarkentry");
            Map<Long, String> itemRemarkMap = new HashMap<>(16);
            // Remarks are keyed by the exam item's source version id, and a later row for the same
            // item overwrites an earlier one; e.g. rows (101,"a") and (101,"b") leave 101 mapped
            // to "b".
            for (DynamicObject itemRemark : itemremarkentryCollection) {
                long examItemId = itemRemark.getLong("examitem.sourcevid");
                String remark = itemRemark.getString("itemremark");
                itemRemarkMap.put(examItemId, remark);
            }

            expedCoopDy.set("interviewee", intervieweeCol);
            expedCoopDy.set("coophandler", handlerCol);
            // Item group, result plan and exam items are stored by their sourcevid values rather
            // than by the ids of the referenced rows.
            expedCoopDy.set("itemgroup", examPlanEntryRow.getDynamicObject("itemgroup").getLong("sourcevid"));
            expedCoopDy.set("expedplan", examPlan.getLong("id"));
            expedCoopDy.set("examresultplan", examPlan.getDynamicObject("examresultplan").getLong("sourcevid"));
            String planExamWay = examPlanEntryRow.getString("planexamway");
            expedCoopDy.set("expedway", planExamWay);
            expedCoopDy.set("cooptaketime", examPlanEntryRow.getBigDecimal("examsla"));
            DynamicObjectCollection planExamItems = examPlanEntryRow.getDynamicObjectCollection("planexamitem");
            // Exam item rows are built only when the plan row lists items; otherwise the record
            // keeps its default entryentity.
            if (!planExamItems.isEmpty()) {
                DynamicObjectCollection emptyExamPlanEntry = EXPED_COOP_HELPER.generateEmptyEntryCollection(expedCoopDy, "entryentity");
                for (DynamicObject planExamItem : planExamItems) {
                    DynamicObject emptyExamPlanEntryRow = emptyExamPlanEntry.addNew();
                    long examItemVid = planExamItem.getDynamicObject("fbasedataid").getLong("sourcevid");
                    emptyExamPlanEntryRow.set("examitem", examItemVid);
                    // The remark is copied only when it is non-empty; an item with no remark row
                    // gets null from the map and stays blank.
                    String remarkStr = itemRemarkMap.get(examItemVid);
                    if (HRStringUtils.isNotEmpty(remarkStr)) {
                        emptyExamPlanEntryRow.set("itemremark", remarkStr);
                    }
                }
                expedCoopDy.set("entryentity", emptyExamPlanEntry);
            }
            expedCoops.add(expedCoopDy);
        }
        // Saved as one batch after the loop; a plan with no entry rows yields an empty list.
        EXPED_COOP_HELPER.save(expedCoops.toArray(new DynamicObject[0]));
        return expedCoops;
    }

    /**
     * 催办
     *
     * @param examCoopId 面谈项目组ID
     * @return DynamicObject
     */
    public DynamicObject urge(Long examCoopId) {
        String selectColumns = "urgetime,coophandler";
        // Loads only urgetime and coophandler; the returned object gives the caller the handlers
        // together with the new urge time.
        DynamicObject expedCoopBill = queryExpedCoopById(selectColumns, examCoopId);
        expedCoopBill.set("urgetime", new Date());
        EXPED_COOP_HELPER.updateDataOne(expedCoopBill);
        return expedCoopBill;
    }

    /**
     * 根据面谈安排记录ID查询
     *
     * @param selectProperties 所查字段
     * @param arrangeRecordId 面谈安排记录ID
     * @return  DynamicObject[]
     */
    public DynamicObject[] queryExpedCoopByArrangeRecordId(String selectProperties, Long arrangeRecordId) {
        QFilter recordFilter = new QFilter("expedarrrecordid", "=", arrangeRecordId);
        QFilter isLatestFilter = new QFilter("islatest", "=", true);
        // Returns only rows flagged as latest, newest id first, so versions abandoned by a restart
        // are left out.
        DynamicObject[] rlt = EXPED_COOP_HELPER.query(selectProperties, new QFilter[]{recordFilter, isLatestFilter}, "id desc");
        return rlt;
    }

    /**
     * 处理面谈开始、重新开始面谈项目组
     *
     * @param coopType 面谈开始方式
     * @param examCoopId 面谈项目组ID
     * @return DynamicObject 处理结果单
     */
    public DynamicObject startCoop(String coopType, Long examCoopId) {
        // Stays null when coopType is neither start_coop nor restart_coop; the loaded record is
        // still stamped with modifier and time, and updated.
        DynamicObject coopRlt = null;
        DynamicObject expedCoop = queryExpedCoopById(examCoopId);
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        // Start: the existing record itself becomes pending and is the one returned.
        if ("start_coop".equals(coopType)) {
            expedCoop.set("starttime", currDate);
            expedCoop.set("islatest", true);
            expedCoop.set("coopstatus", ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber());
            coopRlt = expedCoop;
        }
        // Restart: the current record is abandoned and no longer latest. A copy with its handler,
        // times, result, comment and scores reset becomes the new latest, pending record, and that
        // copy is returned.
        if ("restart_coop".equals(coopType)) {
            //修改当前面谈项目组数据
            expedCoop.set("coopstatus", ExpedCoopStatusEnum.ABANDONED.getNumber());
            expedCoop.set("islatest", false);
            //生成新的面谈项目组数据
            CloneUtils cloneUtils = new CloneUtils(false, true);
            DynamicObject newExamCoop = (DynamicObject) cloneUtils.clone(expedCoop);
            newExamCoop.set("creator", currUserId);
            newExamCoop.set("createtime", currDate);
            newExamCoop.set("coopstatus", ExamCoopStatusEnum.TO_BE_HANDLED.getNumber());
            newExamCoop.set("handler", null);
            newExamCoop.set("handletime", null);
            newExamCoop.set("coopresult", " ");
            newExamCoop.set("coopcomment", " ");
            newExamCoop.set("starttime", currDate);
            newExamCoop.set("islatest", true);
            DynamicObjectCollection newEntryEntity = newExamCoop.getDynamicObjectCollection("entryentity");
            // Every exam item row's score is cleared so the new round starts unscored, while the
            // items and their remarks are kept.
            newEntryEntity.forEach(p -> p.set("score", null));
            // The copy is saved first; the abandoned original is written by the shared update
            // below.
            EXPED_COOP_HELPER.saveOne(newExamCoop);
            coopRlt = newExamCoop;
        }
        // Audit fields are set only on the loaded record; the copy carries its own creator and
        // createtime instead.
        expedCoop.set("modifier", currUserId);
        expedCoop.set("modifytime", currDate);
        //更新当前面谈项目组数据
        EXPED_COOP_HELPER.updateDataOne(expedCoop);
        return coopRlt;
    }

    /**
     * 根据面谈计划ID查询
     */
    public DynamicObject queryExamPlanByExamPlanId(String selectProperties, long examPlanId) {
        return EXAM_PLAN_ENTITY_SERVICE.queryExamPlanById(selectProperties, examPlanId);
    }

    /**
     * 根据面谈计划ID查询计划分录
     */
    public DynamicObject[] queryExamPlanEntryById(String selectProperties, long examPlanId) {
        // Returns the plan's entry rows with the listed properties, as read by
        // ExamPlanEntityService.
        return EXAM_PLAN_ENTITY_SERVICE.queryExamPlanEntryById(selectProperties, examPlanId);
    }

    /**
     * 更新面谈项目组数据
     * @param examCoop 面谈项目组数据
     */
    public void updateExpedCoop(DynamicObject examCoop) {
        // Writes the given record as it is; callers set any status or audit fields before calling.
        EXPED_COOP_HELPER.updateDataOne(examCoop);
    }
}
