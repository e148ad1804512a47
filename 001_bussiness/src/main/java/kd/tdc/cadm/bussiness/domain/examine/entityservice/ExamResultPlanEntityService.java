/*
 * Looks up one row of the cadm_examresultplan entity by id, loading only the properties named in
 * selectProperties, through a helper shared by all instances.
 */
package kd.tdc.cadm.bussiness.domain.examine.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExamResultPlanEntityService {

    private static final HRBaseServiceHelper EXAM_RESULT_PLAN_REPOSITORY = new HRBaseServiceHelper("cadm_examresultplan");

    public DynamicObject queryExamResultPlanById(String selectProperties, Long id) {
        QFilter idFilter = new QFilter("id", "=", id);
        return EXAM_RESULT_PLAN_REPOSITORY.queryOne(selectProperties, new QFilter[]{idFilter});
    }

}
