/*
 * Looks up interview bills directly in cadm_expedbill, and looks up exam result plans through
 * ExamResultPlanEntityService.
 */
package kd.tdc.cadm.bussiness.domain.exped.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ExamResultPlanEntityService;

public class ExpedBillDomainService {

	private static final HRBaseServiceHelper EXPED_HELPER = new HRBaseServiceHelper("cadm_expedbill");
	/**
	 * Obtained from ServiceFactory once, when the class loads, and shared by all callers.
	 */
	private static final ExamResultPlanEntityService EXAM_RESULT_PLAN_ENTITY_SERVICE = ServiceFactory.getService(ExamResultPlanEntityService.class);

	/**
	 * 查看面谈结果安排
	 *
	 * @param selectProperties 所查字段
	 * @param examResultPlanId 面谈结果安排ID
	 * @return DynamicObject
	 */
	public DynamicObject queryExamResultPlanByExamResultPlanId( String selectProperties,  Long examResultPlanId) {
		// Passes both arguments through unchanged.
		return EXAM_RESULT_PLAN_ENTITY_SERVICE.queryExamResultPlanById(selectProperties,examResultPlanId);
	}

	/**
	 * 根据面谈单ID查询
	 *
	 * @param selectProperties 所查字段
	 * @param id               面谈单 ID
	 * @return DynamicObject
	 */
	public DynamicObject queryOne(String selectProperties, long id) {
		// Reads only the listed properties of the bill with the given id.
		return EXPED_HELPER.queryOne(selectProperties, id);
	}

}
