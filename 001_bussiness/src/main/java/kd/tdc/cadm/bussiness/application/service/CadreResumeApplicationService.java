/*
 * Application service for cadre resumes (干部简历). It mostly delegates to CadreResumeDomainService,
 * which is resolved once at class load. The one piece of logic of its own is in batchSave.
 * batchSave splits resumes into new and existing ones by id, then renumbers entry rows and fills
 * display text for end dates before handing each group to the domain service. commonBatchSave is
 * the alternative that saves as given, with no split and no renumbering.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.resume.service.CadreResumeDomainService;

/**
 * @ClassName :  CadreResumeApplicationService
 * @Description :  干部简历查询应用服务类
 */
public class CadreResumeApplicationService {


    private static final Log LOG = LogFactory.getLog(CadreResumeApplicationService.class);

    /**
     * 干部简历领域服务
     */
    private static final CadreResumeDomainService CADRE_RESUME_DOMAIN_SERVICE;

    static {
        CADRE_RESUME_DOMAIN_SERVICE = ServiceFactory.getService(CadreResumeDomainService.class);
    }

    /**
     *  初始化一个空单
     * @return DynamicObject 干部简历对象
     */
    public DynamicObject newDynamic() {
        return CADRE_RESUME_DOMAIN_SERVICE.newDynamic();
    }

    /**
     * 获取空的教育经历分录
     * @param resume 干部简历动态对象
     * @return DynamicObjectCollection 教育经历分录
     */
    public DynamicObjectCollection newEducationEntry(DynamicObject resume) {
        return CADRE_RESUME_DOMAIN_SERVICE.emptyEducationEntry(resume);
    }
    /**
     * 获取空的工作经历分录
     * @param resume 干部简历对象
     * @return DynamicObjectCollection 工作经历分录
     */
    public DynamicObjectCollection newWorkEntry(DynamicObject resume) {
        return CADRE_RESUME_DOMAIN_SERVICE.emptyWorkEntry(resume);
    }
    /**
     * 获取空的家庭成员分录
     * @param resume 干部简历对象
     * @return DynamicObjectCollection 家庭成员分录
     */
    public DynamicObjectCollection newFamilyEntry(DynamicObject resume) {
        return CADRE_RESUME_DOMAIN_SERVICE.emptyFamilyEntry(resume);
    }

    /**
     * 获取指定的空分录
     * @param resume 干部简历对象
     * @param entryEntity 分录标识
     * @return DynamicObjectCollection 分录集合
     */
    public DynamicObjectCollection emptyEntry(DynamicObject resume, String entryEntity) {
        return CADRE_RESUME_DOMAIN_SERVICE.emptyEntry(resume,entryEntity);
    }

    /**
     * 根据人员Id查询简历列表
     * @param personId 人员Id
     * @return DynamicObject[] -- 查询结果
     */
    public DynamicObject[] queryByPersonId(Long personId){
        return CADRE_RESUME_DOMAIN_SERVICE.queryByPersonId(personId);
    }
    /**
     * 批量保存简历，新增与更新分开保存
     * @param dynamicObject 简历对象
     */
    public void batchSave(DynamicObject[]  dynamicObject){
        List<DynamicObject> addList = Lists.newArrayList();
        List<DynamicObject> updateList = Lists.newArrayList();
        Arrays.stream(dynamicObject).forEach(dynamic->{
            long id = dynamic.getLong("id");
            // An id of 0 marks a resume not yet stored, so it goes to the add list; any other id
            // goes to the update list.
            if(0L == id) {
                addList.add(dynamic);
            } else {
                updateList.add(dynamic);
            }
            // Renumbering happens before saving, so the stored rows carry the new seq. Learning,
            // work and family entries are skipped for resumes flagged usersaved;
            // adminorgrightentity rows are always renumbered.
            setSeq(dynamic, "learnentryentity",true);
            setSeq(dynamic, "workentryentity",true);
            setSeq(dynamic, "familyentryentity",true);
            setSeq(dynamic, "adminorgrightentity",false);
        });
        // New resumes are saved first and updates second. Both calls run even when one of the
        // arrays is empty.
        CADRE_RESUME_DOMAIN_SERVICE.batchSave(addList.toArray(new DynamicObject[0]));
        CADRE_RESUME_DOMAIN_SERVICE.batchSave(updateList.toArray(new DynamicObject[0]));
    }

    public void commonBatchSave(DynamicObject[]  dynamicObject) {
        CADRE_RESUME_DOMAIN_SERVICE.batchSave(dynamicObject);
    }

    /**
     * 设置行号
     * @param dynamic 简历对象
     * @param entryName 分录标识
     * @param ifCareSave 用户已保存时是否跳过
     */
    private void setSeq(DynamicObject dynamic,String entryName,boolean ifCareSave) {
        DynamicObjectCollection entryEntity = dynamic.getDynamicObjectCollection(entryName);
        // When the flag applies and the resume is marked usersaved, the method returns before
        // touching any row.
        if(ifCareSave && dynamic.getBoolean("usersaved")) {
            return;
        }
        // The default text 至今 is loaded through ResManager once per call and reused for every row.
        String toNow = ResManager.loadKDString("至今", "CadreResumeApplicationService_0", "tdc-cadm-business", new Object[0]);
        if(!CollectionUtils.isEmpty(entryEntity)) {
            // The lambda cannot reassign a local counter, so an AtomicInteger holds the running
            // row number.
            AtomicInteger index = new AtomicInteger(1);
            entryEntity.forEach(obj->{
                // Rows get seq values 1..n in collection order. For example, three rows become 1,
                // 2, 3.
                obj.set("seq", index.get());
                index.addAndGet(1);
                if ("learnentryentity".equals(entryName)) {
                    Date gradutionDate = obj.getDate("gradutiondate");
                    try {
                        // A non-null graduation date on a different day from the parsed max date
                        // is shown as yyyy-MM-dd text. A null date, or one on that max day, gets
                        // the loaded 至今 text instead.
                        if (null != gradutionDate && !HRDateTimeUtils.dayEquals(gradutionDate, HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd")) ) {
                            obj.set("learnchangevalue", HRDateTimeUtils.format(gradutionDate, "yyyy-MM-dd"));
                        } else {
                            obj.set("learnchangevalue", toNow);
                        }
                    } catch (ParseException e) {
                        // If the max date cannot be parsed, learnchangevalue is left unchanged for
                        // this row and the loop goes on to the next row.
                        LOG.error("learnentryentity parse max date error ",e);
                    }
                }
                if ("workentryentity".equals(entryName)) {
                    Date endDate = obj.getDate("enddate");
                    try {
                        // Work entries follow the same rule as learning entries, using enddate and
                        // workchangevalue.
                        if (null != endDate && !HRDateTimeUtils.dayEquals(endDate, HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd"))) {
                            obj.set("workchangevalue", HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
                        } else {
                            obj.set("workchangevalue", toNow);
                        }
                    } catch (ParseException e) {
                        LOG.error("workentryentity parse max date error ",e);
                    }
                }
            });
        }

    }

    /**
     * 获取需要更新的行政组织管理任期和档案编号数据
     * @return DynamicObject[] 行政组织经历信息
     */
    public DynamicObject[] getNeedUpdateManagerLenData() {
        return CADRE_RESUME_DOMAIN_SERVICE.getNeedUpdateManagerLenData();
    }

    /**
     * 根据主键查询
     *
     * @param selectProperties 查询字段
     * @param pkId 单据id
     * @return DynamicObject 查询的单据信息
     */
    public DynamicObject queryEntryEntityById(String selectProperties, Object pkId) {
        return CADRE_RESUME_DOMAIN_SERVICE.queryEntryEntityById(selectProperties, pkId);
    }

    /**
     * 根据单据id查询单据
     *
     * @param selectProperties 查询字段
     * @param pkIds 单据id
     * @return DynamicObject[] 查询的单据信息
     */
    public DynamicObject[] queryBills(String selectProperties, List<Object> pkIds) {
        return CADRE_RESUME_DOMAIN_SERVICE.queryBills(selectProperties, pkIds);
    }

    /**
     * 根据单据id查询婚姻状况
     *
     * @param pkId 单据id
     * @return DynamicObject 查询的单据信息
     */
    public DynamicObject queryMarryStatus(Object pkId) {
        return CADRE_RESUME_DOMAIN_SERVICE.queryMarryStatus(pkId);
    }

    /**
     * 获取填报审批信息
     *
     * @param pkId 单据id
     * @return 填报审批信息
     */
    public DynamicObject getWriteAndApproveInfo(Object pkId) {
        return CADRE_RESUME_DOMAIN_SERVICE.getWriteAndApproveInfo(pkId);
    }

    /**
     * 根据人员id查询干部简历以及简历分录
     *
     * @param personIdList 人员id列表
     * @return 干部简历以及简历分录
     */
    public DynamicObject[] queryByPersonIds(List<Long> personIdList) {
        return CADRE_RESUME_DOMAIN_SERVICE.queryByPersonIds(personIdList);
    }
}
