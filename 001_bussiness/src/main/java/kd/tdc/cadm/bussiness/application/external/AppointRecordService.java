/*
 * Maintains appointment records (tdcs_appointrecord) for nominate bills and offers queries over
 * those records and over tdcs_relational relations. maintainAppointRecord always first tries to
 * invalidate one active record of the bill's employee that matches the bill's dismissal target.
 * For appointment bills it then saves a new active record copied from the bill's appointment
 * fields. A bizstatus of "1" marks an active record and "0" an invalidated one. An invalidated
 * record points to the dismissing bill through dismissbillid, and a new record points to its
 * nominate bill through appointid. The remaining public methods are single queries or saves
 * against these two entities.
 */
package kd.tdc.cadm.bussiness.application.external;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 * @Description 任命记录相关服务
 */
public class AppointRecordService {
    private static final Log LOG = LogFactory.getLog(AppointRecordService.class);
    private static final HRBaseServiceHelper APPOINT_RECORD_HELPER = new HRBaseServiceHelper(
            "tdcs_appointrecord");
    private static final HRBaseServiceHelper RELATIONAL_SERVICE = new HRBaseServiceHelper(
            "tdcs_relational");
    private static final ReleaseBillApplicationService releaseBillApplicationService = ServiceFactory.getService(ReleaseBillApplicationService.class);
    /**
     * 惟任命和免任命场景，进行任命记录的管理
     * @param nominateBill 提名单信息
     */
    public void maintainAppointRecord(DynamicObject nominateBill) {
        // Invalidation runs before the save. Its query of active records therefore cannot pick up
        // the record that the save is about to create. Any other apply kind only invalidates.
        if (ApplyKindEnum.APPOINT.getNumber().equals(nominateBill.getString("applykind"))) {
            invalidAppointRecord(nominateBill);
            saveAppointRecord(nominateBill);
        } else {
            invalidAppointRecord(nominateBill);
        }
    }

    /**
     * 保存生效的任命记录
     * @param nominateBill 任命单单据
     */
    private void saveAppointRecord(DynamicObject nominateBill) {
        // The employee id links the new record to the same employee whose active records were just
        // queried for invalidation.
        long employeeId = nominateBill.getLong("employee.id");
        long nominateBillId = nominateBill.getLong("id");
        DynamicObject emptyRecord = APPOINT_RECORD_HELPER.generateEmptyDynamicObject();
        emptyRecord.set("person", nominateBill.getLong("person.id"));
        emptyRecord.set("employee", employeeId);
        // Company, admin org, position, job and standard position are taken from the bill's
        // appointment-side references, whose keys begin with "a".
        emptyRecord.set("company", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("acompany")));
        emptyRecord.set("adminorg", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("aadminorg")));
        emptyRecord.set("position", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("aposition")));
        emptyRecord.set("job", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("ajob")));
        emptyRecord.set("standardposition", HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("astandardposition")));
        emptyRecord.set("positiontype", nominateBill.getString("positiontype"));
        emptyRecord.set("appointdate", nominateBill.getDate("appointdate"));
        // 任命类别
        emptyRecord.set("appointtype", getDynObjField(nominateBill, "appointtype", "id"));
        // 任命原因
        emptyRecord.set("appointreason", nominateBill.getString("appointreason"));
        // 是否初次任命
        emptyRecord.set("isprimappoint", nominateBill.getBoolean("isprimappoint"));
        // 关联任命单id，该字段存储的是提名单id
        emptyRecord.set("appointid", nominateBillId);
        // 预备期开始日期
        emptyRecord.set("prepositivedate", nominateBill.getDate("prepositivedate"));
        // 干部分类
        emptyRecord.set("cadrecat", nominateBill.get("cadrecat"));
        // 计划定职时间
        emptyRecord.set("planenddate", nominateBill.getDate("planenddate"));
        // The creator is the user of the current request, and the creation time is the save time.
        emptyRecord.set("creator", RequestContext.get().getCurrUserId());
        emptyRecord.set("createtime", new Date());

        // Marks the record active, which is the status the employee queries filter on.
        emptyRecord.set("bizstatus", "1");
        emptyRecord.set("apptreasongroup", nominateBill.getDynamicObject("apptreasongroup"));
        APPOINT_RECORD_HELPER.save(new DynamicObject[]{emptyRecord});
        LOG.info("maintainAppointRecord#saveAppointRecord#success , billNo:{}", nominateBill.getString("billno"));
    }

    /**
     * 按提名单的免职岗位，失效员工对应的生效任命记录
     * @param nominateBill 提名单单据信息
     */
    private void invalidAppointRecord(DynamicObject nominateBill) {
        String billNo = nominateBill.getString("billno");
        // 根据员工id去查询任命记录信息
        DynamicObject[] appointRecords = queryEffectiveAppointRecordByEmployee(nominateBill.getLong("employee.id"));
        // With no active record there is nothing to invalidate.
        if (appointRecords == null || appointRecords.length == 0) {
            LOG.info("maintainAppointRecord#invalidAppointRecord#queryEffectiveAppointRecordByEmployee result is empty, billNo:{}", billNo);
            return;
        }
        DynamicObject dPosition = nominateBill.getDynamicObject("dposition");
        DynamicObject dJob = nominateBill.getDynamicObject("djob");
        DynamicObject dStandardPosition = nominateBill.getDynamicObject("dstandardposition");
        // Without any dismissal target no record can match, so the loop is skipped.
        if (dPosition == null && dJob == null && dStandardPosition == null) {
            LOG.info("maintainAppointRecord#invalidAppointRecord#dPosition,dJob,dStandardPosition is null, billNo:{}", billNo);
            return;
        }
        Date modifyTime = new Date();
        // 单据当前岗位id
        long dPositionBoId = 0L;
        if (null != dPosition) {
            dPositionBoId = dPosition.getLong("boid");
        }
        long dJobBoId = 0L;
        if (null != dJob) {
            dJobBoId = dJob.getLong("boid");
        }
        long dStandardPositionBoId = 0L;
        if (null != dStandardPosition) {
            dStandardPositionBoId = dStandardPosition.getLong("boid");
        }
        // 提名单的岗位类型
        String nominatePositionType = "";
        DynamicObject dismissTenure = nominateBill.getDynamicObject("dismisstenure");
        if (dismissTenure != null) {
            nominatePositionType = dismissTenure.getString("apositiontype");
        }
        // 过滤岗位，置为失效
        String positionType;
        // The records are assumed to carry the fields named in the query's select list.
        for (DynamicObject appointRecord : appointRecords) {
            // 任命记录中的岗位类型
            positionType = appointRecord.getString("positiontype");
            // A record with no position type is treated as the POSITION type.
            if (HRStringUtils.isEmpty(positionType)) {
                // 任命记录数据，岗位类型默认为岗位类型
                positionType = PositionTypeEnum.POSITION.getNumber();
            }
            // A record is a candidate only if its position type equals the type of the bill's
            // dismissal tenure.
            if (!HRStringUtils.isEmpty(nominatePositionType) && nominatePositionType.equals(positionType)) {
                // 如果提名单录入的岗位不为空，则按岗位id匹配
                if (dPositionBoId != 0L && PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                    DynamicObject position = appointRecord.getDynamicObject("position");
                    if (position != null && dPositionBoId == position.getLong("boid")) {
                        invalidAppointRecord(appointRecord, nominateBill, modifyTime, billNo);
                        // Returning on the first match means at most one record is invalidated per
                        // bill, even if several active records match.
                        return;
                    }
                }
                // 按职务id匹配
                if (dJobBoId != 0L && PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                    DynamicObject job = appointRecord.getDynamicObject("job");
                    if (null != job && dJobBoId == job.getLong("boid")) {
                        invalidAppointRecord(appointRecord, nominateBill, modifyTime, billNo);
                        return;
                    }
                }
                if (dStandardPositionBoId != 0L && PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                    DynamicObject standardPosition = appointRecord.getDynamicObject("standardposition");
                    if (standardPosition != null && dStandardPositionBoId == standardPosition.getLong("boid")) {
                        invalidAppointRecord(appointRecord, nominateBill, modifyTime, billNo);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 失效任命记录
     * @param appointRecord 任命记录
     * @param nominateBill 提名单单据
     * @param modifyTime 修改时间
     * @param billNo 单据编号
     */
    private void invalidAppointRecord(DynamicObject appointRecord, DynamicObject nominateBill, Date modifyTime, String billNo) {
        // Status "0" is the value queryAppointRecordByDismissId filters on to find this record
        // again by dismissbillid.
        appointRecord.set("bizstatus", "0");
        long nominateBillId = nominateBill.getLong("id");
        appointRecord.set("dismissbillid", nominateBillId);
        appointRecord.set("modifier", RequestContext.get().getCurrUserId());
        appointRecord.set("modifytime", modifyTime);
        //免职原因分组
        appointRecord.set("dismissreasongroup", nominateBill.getDynamicObject("apptreasongroup"));
        // Writes only this record. The other queried records stay unchanged.
        APPOINT_RECORD_HELPER.updateDataOne(appointRecord);
        LOG.info("maintainAppointRecord#invalidAppointRecord#invalid appointRecord(id:{},dismissBillId:{}), billNo:{}",
                appointRecord.getLong("id"), nominateBillId, billNo);
    }

    /**
     * 根据员工信息查询生效的任命记录
     * @param employeeId 员工id
     * @return 员工对应的生效任命记录
     */
    private DynamicObject[] queryEffectiveAppointRecordByEmployee(long employeeId) {
        // The select list holds the fields the invalidation logic reads and sets, so the updated
        // record carries them when it is written back.
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        QFilter bizStatusFilter = new QFilter("bizstatus", "=", "1");
        return APPOINT_RECORD_HELPER.query("employee,bizstatus,dismissbillid,position,modifier,modifytime,positiontype,job,standardposition,dismissreasongroup,"
                +"person,adminorg,appointtype,cadrecat_id,appointreason,isprimappoint,apptreasongroup_id",
                new QFilter[]{employeeFilter, bizStatusFilter});
    }

    /**
     * 根据员工id查询生效的任命记录
     * @param employeeList 员工id列表
     * @return 员工对应的任命记录
     */
    public DynamicObject[] queryEffectiveAppointRecordByEmployee(List<Long> employeeList) {
        QFilter employeeFilter = new QFilter("employee", "in", employeeList);
        QFilter bizStatusFilter = new QFilter("bizstatus", "=", "1");
        // Unlike the private overload, this one returns the active records of many employees and
        // selects the appointment-side fields.
        return APPOINT_RECORD_HELPER.query("person,company,employee,position,appointdate,planenddate,appointid,prepositivedate,cadrecat,positiontype,job,"
                + "standardposition,createtime", new QFilter[]{employeeFilter, bizStatusFilter});
    }

    private long getDynObjField(DynamicObject dynObj, String fieldKey, String mapKey) {
        // Returns 0 when the referenced object is absent, instead of failing.
        return Optional.ofNullable(dynObj.getDynamicObject(fieldKey)).map(item -> item.getLong(mapKey)).orElse(0L);
    }

    /**
     * 为人员履历分录查询任命记录信息
     * @return 任命记录动态对象
     */
    public DynamicObject[] getDataForPersonResumeEntry(String pageCode, QFilter[] qFilters, final String orderBy) {
        // Only this page code returns rows. Any other code gives an empty array, and a null code
        // throws a NullPointerException.
        if (pageCode.equals("tdcs_appointrecord")) {
            return APPOINT_RECORD_HELPER.query(qFilters, orderBy);
        }
        return new DynamicObject[0];
    }

    /**
     * 通过任命单id，获取任命记录中的生效日期和计划定职日期信息
     *
     * @param appointId 任命单id
     */
    public DynamicObject getTenureInfoByAppointId(long appointId) {
        // There is no status filter, so a record that has already been invalidated can still be
        // returned.
        QFilter[] qFilters = {new QFilter("appointid", "=", appointId)};
        String selectField = "appointdate,planenddate";
        return APPOINT_RECORD_HELPER.queryOne(selectField, qFilters);
    }

    public void save(DynamicObject[] toArray) {
        APPOINT_RECORD_HELPER.save(toArray);
    }

    /**
     * 按照人员岗位id查询未拉取的关联关系
     */
    public DynamicObject[] queryRelationByEmpPosIds(List<Object> empPosIds) {
        // Only relations whose ispull flag is false are returned.
        return RELATIONAL_SERVICE.query("id,empposrel,ispull,pulltime", new QFilter[]{new QFilter("empposrel", "in", empPosIds), new QFilter("ispull", "=", Boolean.FALSE)});
    }

    /**
     * 更新关联关系
     */
    public void updateRelation(DynamicObject[] relations) {
        // Persists relations the caller has changed, for example their ispull or pulltime values.
        RELATIONAL_SERVICE.save(relations);
    }

    /**
     * 根据免任命单id，查询对应的任命记录
     */
    public DynamicObject queryAppointRecordByDismissId(String selectProperties, long dismissBillId) {
        // Finds the invalidated record whose dismissbillid points to the given dismissing bill.
        QFilter bizStatusFilter = new QFilter("bizstatus", "=", "0");
        QFilter dismissBillIdFilter = new QFilter("dismissbillid", "=", dismissBillId);
        return APPOINT_RECORD_HELPER.queryOne(selectProperties, new QFilter[]{bizStatusFilter, dismissBillIdFilter});
    }

    public DynamicObject queryAppointRecordByAppointId(String selectProperties, long nominateBillId) {
        // Finds the still-active record that was created by the given nominate bill through
        // appointid.
        QFilter bizStatusFilter = new QFilter("bizstatus", "=", "1");
        QFilter dismissBillIdFilter = new QFilter("appointid", "=", nominateBillId);
        return APPOINT_RECORD_HELPER.queryOne(selectProperties, new QFilter[]{bizStatusFilter, dismissBillIdFilter});
    }

    public DynamicObject[] queryAppointRecordByAppointIds(String selectProperties, List<Long> nominateBillIds) {
        // There is no status filter here, so both active and invalidated records of the given
        // bills are returned.
        QFilter dismissBillIdFilter = new QFilter("appointid", "in", nominateBillIds);
        return APPOINT_RECORD_HELPER.query(selectProperties, new QFilter[]{dismissBillIdFilter});
    }

}
