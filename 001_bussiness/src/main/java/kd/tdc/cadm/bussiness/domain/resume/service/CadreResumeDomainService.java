/*
 * Reads and writes cadre resume records in the "cadm_resume" entity through one shared static
 * HRBaseServiceHelper, which every method calls. The entry builders return empty row collections
 * for a named entry of a given resume object, and newDynamic returns an empty resume. Each query
 * method builds one QFilter on either person or id and passes it to the helper together with a
 * comma-separated field list. The class keeps no state besides the helper, and its methods need no
 * particular call order.
 */
package kd.tdc.cadm.bussiness.domain.resume.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.resume.enums.CadreResumeStatusEnum;

/**
 * 干部人事档案的主表领域服务
 */
public class CadreResumeDomainService {


    /**
     * Static, so all instances share this helper; its entity name decides which table every read
     * and save in this class touches.
     */
    private static final HRBaseServiceHelper CADRE_RESUME_HELPER = new HRBaseServiceHelper("cadm_resume");


    /**
     * 创建教育经历行
     *
     * @param resume 主表数据
     * @return 教育经历分录，空的行
     */
    public DynamicObjectCollection emptyEducationEntry(DynamicObject resume) {
        return CADRE_RESUME_HELPER.generateEmptyEntryCollection(resume, "learnentryentity");
    }

    /**
     * 创建工作经历行
     *
     * @param resume 主表数据
     * @return 工作经历分录，空的行
     */
    public DynamicObjectCollection emptyWorkEntry(DynamicObject resume) {
        return CADRE_RESUME_HELPER.generateEmptyEntryCollection(resume, "workentryentity");
    }

    /**
     * 创建空分录
     *
     * @param resume      主表数据
     * @param entryEntity 分录标识
     * @return 空分录
     */
    public DynamicObjectCollection emptyEntry(DynamicObject resume, String entryEntity) {
        // Generic form of the fixed-key builders: passing "learnentryentity" gives the same result
        // as emptyEducationEntry, and entryEntity must name an entry of cadm_resume.
        return CADRE_RESUME_HELPER.generateEmptyEntryCollection(resume, entryEntity);
    }

    /**
     * 创建家庭情况行
     *
     * @param resume 主表数据
     * @return 家庭情况分录，空的行
     */
    public DynamicObjectCollection emptyFamilyEntry(DynamicObject resume) {
        return CADRE_RESUME_HELPER.generateEmptyEntryCollection(resume, "familyentryentity");
    }

    /**
     * 创建空的主表数据
     *
     * @return 干部人事档案主表数据
     */
    public DynamicObject newDynamic() {
        // The returned object exists only in memory until it is passed to saveOne or batchSave.
        return CADRE_RESUME_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 保存干部人事档案数据
     *
     * @param dynamicObject 干部人事档案数据
     */
    public void saveOne(DynamicObject dynamicObject) {
        CADRE_RESUME_HELPER.saveOne(dynamicObject);
    }

    /**
     * 批量保存干部人事档案数据
     *
     * @param dynamicObjects 干部人事档案数据
     */
    public void batchSave(DynamicObject[] dynamicObjects) {
        // Hands the whole array to the helper in one save call instead of calling saveOne for each
        // element.
        CADRE_RESUME_HELPER.save(dynamicObjects);
    }

    /**
     * 根据人员ID查询档案数据
     *
     * @param personId 人员ID
     * @return 档案数据
     */
    public DynamicObject[] queryByPersonId(Long personId) {
        // Dotted paths pull entry rows (learn, work, family, entryentity,
        // cadresocialreentryentity) into each result, and only listed fields are loaded, so a
        // caller reading another property must add it here. Compared with queryByPersonIds, this
        // list lacks learnchangevalue, workchangevalue, the adminorgrightentity fields and
        // resumeadminorg.
        String selectProperties = "person,employee,headsculpture,gender,cadrecategory,poststatus,joblevel,jobgrade,servicelen," +
                "entservicelen,folk,formername,birthday,nativeplace,birthplace," +
                "marriagestatus,healthstatus,idnumber,ftdegree,ftcollegedeptmajor,inservicedegree,iscollegedeptmajor," +
                "workunit,position,workunitposition,politicalstatus,usersaved,firstworktimeunit,partyinfo,yclinfo," +
                "democraticparty,dutytitle,militaryrank,patent,religion,langskill,abroad," +
                "reward,punishment,reactionary,sname,sfolk,snativeplace,sbirthplace,sproftechposition,seducation," +
                "scollegedeptmajor,sworkunitposition,sbirthday,sjoinworktime,spoliticalstatus," +
                "learnentryentity.seq,learnentryentity.admissiondate,learnentryentity.gradutiondate," +
                "learnentryentity.collegedeptmajor,workentryentity.seq,workentryentity.startdate," +
                "workentryentity.enddate,workentryentity.unitname,familyentryentity.seq,familyentryentity.familymembship," +
                "familyentryentity.familymembername,depemp,entryentity.electiondate,entryentity.congressname,entryentity.identityposition," +
                "cadresocialreentryentity.appellation,cadresocialreentryentity.name,cadresocialreentryentity.socialbirthday,cadresocialreentryentity.socialpoliticalstatus," +
                "cadresocialreentryentity.socialworkunitposition,modifier,modifytime,sysupdatetime,businessupdatetime,adminorg";
        // Equality on person returns an array, because the helper's query may yield zero or
        // several resumes for one person.
        QFilter qFilter = new QFilter("person", QCP.equals, personId);
        return CADRE_RESUME_HELPER.query(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * Selects only resumes whose poststatus equals the IN_WORK code "10", so LEAVE ("20") records
     * are left out, and loads just person id, manpostservicelen and the modify/update audit
     * fields.
     */
    public DynamicObject[] getNeedUpdateManagerLenData() {
        QFilter qFilter = new QFilter("poststatus", QCP.equals, CadreResumeStatusEnum.IN_WORK.getNumber());
        return CADRE_RESUME_HELPER.query("person.id,manpostservicelen,modifytime,modifier,businessupdatetime,usersaved", new QFilter[]{qFilter});
    }

    /**
     * 根据主表ID查询对应分录实体数据包
     *
     * @param selectProperties 分录实体字段
     * @param pkId             分录实体数据包ID
     * @return 查询结果
     */
    public DynamicObject queryEntryEntityById(String selectProperties, Object pkId) {
        // QCP.in is used with a single id here, and queryOne returns at most the one matching
        // resume with only the requested fields.
        QFilter qFilter = new QFilter("id", QCP.in, pkId);
        return CADRE_RESUME_HELPER.queryOne(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * 查询档案
     *
     * @param selectProperties 要查询的属性
     * @param pkIds            档案id
     * @return 档案信息
     */
    public DynamicObject[] queryBills(String selectProperties, List<Object> pkIds) {
        // Filters id against the whole list in one query, so a caller passing N ids gets up to N
        // resumes in a single round trip.
        QFilter qFilter = new QFilter("id", QCP.in, pkIds);
        return CADRE_RESUME_HELPER.query(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * 根据档案id查询婚姻状况
     *
     * @param pkId 档案id
     * @return 档案信息
     */
    public DynamicObject queryMarryStatus(Object pkId) {
        QFilter qFilter = new QFilter("id", QCP.in, pkId);
        // Loads only marriagestatus and repeatmarry, so any other property is not populated on the
        // result.
        return CADRE_RESUME_HELPER.queryOne("marriagestatus,repeatmarry", new QFilter[]{qFilter});
    }

    /**
     * 根据档案id查询成文日期、审批日期
     *
     * @param pkId 档案id
     * @return 档案信息
     */
    public DynamicObject getWriteAndApproveInfo(Object pkId) {
        QFilter qFilter = new QFilter("id", QCP.in, pkId);
        // Loads only editdate and examinedate for the given resume id.
        return CADRE_RESUME_HELPER.queryOne("editdate,examinedate", new QFilter[]{qFilter});
    }


    /**
     * 根据人员ID集合查询档案数据
     *
     * @param personIdList 人员ID集合
     * @return 档案数据
     */
    public DynamicObject[] queryByPersonIds(List<Long> personIdList) {
        // A superset of the queryByPersonId list: it adds the learn/work change values, the
        // adminorgrightentity rows (empadminorg, seq) and resumeadminorg.
        String selectProperties = "person,employee,headsculpture,gender,cadrecategory,poststatus,joblevel,jobgrade,servicelen," +
                "entservicelen,folk,formername,birthday,nativeplace,birthplace," +
                "marriagestatus,healthstatus,idnumber,ftdegree,ftcollegedeptmajor,inservicedegree,iscollegedeptmajor," +
                "workunit,position,workunitposition,politicalstatus,usersaved,firstworktimeunit,partyinfo,yclinfo," +
                "democraticparty,dutytitle,militaryrank,patent,religion,langskill,abroad," +
                "reward,punishment,reactionary,sname,sfolk,snativeplace,sbirthplace,sproftechposition,seducation," +
                "scollegedeptmajor,sworkunitposition,sbirthday,sjoinworktime,spoliticalstatus,learnentryentity.seq," +
                "learnentryentity.admissiondate,learnentryentity.learnchangevalue,learnentryentity.gradutiondate," +
                "learnentryentity.collegedeptmajor,workentryentity.seq,workentryentity.startdate,workentryentity.enddate,workentryentity.unitname," +
                "workentryentity.workchangevalue,familyentryentity.seq,familyentryentity.familymembship,familyentryentity.familymembername,depemp," +
                "entryentity.electiondate,entryentity.congressname,entryentity.identityposition,cadresocialreentryentity.appellation," +
                "cadresocialreentryentity.name,cadresocialreentryentity.socialbirthday,cadresocialreentryentity.socialpoliticalstatus,cadresocialreentryentity.socialworkunitposition," +
                "modifier,modifytime,sysupdatetime,businessupdatetime,adminorg,adminorgrightentity.empadminorg,adminorgrightentity.seq,resumeadminorg";
        // One QCP.in query covers the whole list, and every person may contribute zero or more
        // resumes to the result.
        QFilter qFilter = new QFilter("person", QCP.in, personIdList);
        return CADRE_RESUME_HELPER.query(selectProperties, new QFilter[]{qFilter});
    }

}
