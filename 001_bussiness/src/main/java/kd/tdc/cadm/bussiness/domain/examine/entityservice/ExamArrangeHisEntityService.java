/*
 * Keeps the arrangement history of examination bills in the cadm_examinehis entity.
 * saveByExamineBill writes a new row marked VALID, terminationExamHis marks every other VALID row
 * of the same bill as DISCARD, and getLatestArrange reads a VALID row of a bill. Calling save and
 * then terminate with the new row's id leaves that row as the bill's single VALID arrangement.
 */
package kd.tdc.cadm.bussiness.domain.examine.entityservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamHisStatusEnum;

public class ExamArrangeHisEntityService {

    /**
     * One helper bound to the entity name, shared by every instance and method of this class.
     */
    private static final HRBaseServiceHelper EXAMINE_HIS_REPOSITORY = new HRBaseServiceHelper("cadm_examinehis");

    public Object saveByExamineBill(long examineId, long examPlanId) {
        Date currDate = new Date();
        DynamicObject examineArrangeRecord = EXAMINE_HIS_REPOSITORY.generateEmptyDynamicObject();
        examineArrangeRecord.set("examinebillid", examineId);
        examineArrangeRecord.set("examplanid", examPlanId);
        examineArrangeRecord.set("arrangetime", currDate);
        // 生效
        examineArrangeRecord.set("status", ExamHisStatusEnum.VALID.getNumber());
        return EXAMINE_HIS_REPOSITORY.saveOne(examineArrangeRecord);
    }

    public DynamicObject getExamArrangeHisById(String selectProperties, long id) {
      return EXAMINE_HIS_REPOSITORY.queryOriginalOne(selectProperties, Long.valueOf(id));
    }

    /**
     * Example: a bill with VALID rows 1 and 2 and a call with record id 2 turns row 1 to DISCARD
     * and leaves row 2 untouched; rows already discarded are not loaded at all.
     */
    public void terminationExamHis(long examineId, long examineArrangeRecordId) {
        QFilter examineFilter = new QFilter("examinebillid", "=", examineId);
        QFilter statusFilter = new QFilter("status", "=", ExamHisStatusEnum.VALID.getNumber());
        QFilter curIdFilter = new QFilter("id", "!=", examineArrangeRecordId);
        DynamicObject[] examHis = EXAMINE_HIS_REPOSITORY.query("id,examinebillid,examplanid,arrangetime,status", new QFilter[]{examineFilter, statusFilter, curIdFilter});
        DynamicObjectCollection examHisColl = new DynamicObjectCollection();
        // 将其他生效中的安排记录置为已废弃
        for (DynamicObject his : examHis) {
            his.set("status", ExamHisStatusEnum.DISCARD.getNumber());
            examHisColl.add(his);
        }
        EXAMINE_HIS_REPOSITORY.update(examHisColl.toArray(new DynamicObject[0]));
    }

    /**
     * No sort is applied, so the returned id is the latest arrangement only when the bill has a
     * single VALID row.
     */
    public DynamicObject getLatestArrange(Long examineId) {
        QFilter examineFilter = new QFilter("examinebillid", "=", examineId);
        QFilter statusFilter = new QFilter("status", "=", ExamHisStatusEnum.VALID.getNumber());
        return EXAMINE_HIS_REPOSITORY.queryOriginalOne("id", new QFilter[]{examineFilter, statusFilter});
    }
}
