/*
 * Keeps arrangement history records in the cadm_expedhis entity, each linking an interview bill to
 * an exam plan with an arrangement time and a status. saveByExpedBill writes a new VALID record,
 * terminationExpedHis switches every other VALID record of the same bill to DISCARD, and
 * getLatestArrange reads a VALID record back. When the calls run in that order, the bill is left
 * with a single valid arrangement.
 */
package kd.tdc.cadm.bussiness.domain.exped.entityservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedHisStatusEnum;

public class ExpedArrangeHisEntityService {

	/**
	 * One helper bound to the cadm_expedhis entity, shared by every method of this class.
	 */
	private static final HRBaseServiceHelper EXPED_HIS_REPOSITORY = new HRBaseServiceHelper(
			"cadm_expedhis");

	/**
	 * 保存面谈安排历史记录
	 * 
	 * @param expedId
	 *            面谈单ID
	 * @param examPlanId
	 *            面谈计划ID
	 * @return 保存结果
	 */
	public Object saveByExpedBill(long expedId, long examPlanId) {

		Date currDate = new Date();

		DynamicObject expedArrangeRecord = EXPED_HIS_REPOSITORY.generateEmptyDynamicObject();

		expedArrangeRecord.set("expedbillid", expedId);
		expedArrangeRecord.set("examplanid", examPlanId);
		expedArrangeRecord.set("arrangetime", currDate);
		// New records always start as VALID ("10"), so getLatestArrange can find them until
		// terminationExpedHis discards them.
		expedArrangeRecord.set("status", ExpedHisStatusEnum.VALID.getNumber());

		return EXPED_HIS_REPOSITORY.saveOne(expedArrangeRecord);
	}

	/**
	 * 根据面谈安排ID获取面谈安排历史记录
	 * 
	 * @param selectProperties
	 *            所查字段
	 * @param id
	 *            面谈安排的历史记录ID
	 * @return DynamicObject
	 */
	public DynamicObject getExpedArrangeHisById(String selectProperties, long id) {
		return EXPED_HIS_REPOSITORY.queryOriginalOne(selectProperties, id);
	}

	/**
	 * 终止面谈安排历史数据
	 *
	 * @param expedId          面谈单ID
	 * @param expedArrangeRecordId 面谈安排ID
	 */
	public void terminationExpedHis(long expedId, long expedArrangeRecordId) {
		QFilter expedFilter = new QFilter("expedbillid", "=", expedId);
		QFilter statusFilter = new QFilter("status", "=", ExpedHisStatusEnum.VALID.getNumber());
		// Leaves out the record just arranged, so it stays VALID while every older valid record of
		// the bill is switched to DISCARD.
		QFilter curIdFilter = new QFilter("id", "!=", expedArrangeRecordId);
		DynamicObject[] examHis = EXPED_HIS_REPOSITORY.query("id,expedbillid,examplanid,arrangetime,status", new QFilter[]{expedFilter, statusFilter, curIdFilter});

		DynamicObjectCollection examHisColl = new DynamicObjectCollection();
		for(DynamicObject his:examHis){
			his.set("status", ExpedHisStatusEnum.DISCARD.getNumber());
			examHisColl.add(his);
		}

		// All discarded records are written back in a single update call.
		EXPED_HIS_REPOSITORY.update(examHisColl.toArray(new DynamicObject[0]));
	}

	/**
	 * 获取面谈安排表 最新面谈安排记录
	 *
	 * @param expedId 面谈单ID
	 * @return DynamicObject
	 */
	public DynamicObject getLatestArrange(Long expedId) {
		QFilter expedFilter = new QFilter("expedbillid", "=", expedId);
		QFilter statusFilter = new QFilter("status", "=", ExpedHisStatusEnum.VALID.getNumber());
		return EXPED_HIS_REPOSITORY.queryOriginalOne("id", new QFilter[]{expedFilter, statusFilter});
	}
}
