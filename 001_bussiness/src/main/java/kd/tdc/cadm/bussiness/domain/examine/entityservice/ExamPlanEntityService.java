/*
 * Read-only lookups on the cadm_examplan entity, by plan number or by id.
 */
package kd.tdc.cadm.bussiness.domain.examine.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExamPlanEntityService {

    private static final HRBaseServiceHelper EXAM_PLAN_REPOSITORY = new HRBaseServiceHelper("cadm_examplan");

    public DynamicObject[] queryExamPlanIdsByNumbers(String... numbers) {
        QFilter numberFilter = new QFilter("number", "in", numbers);
        // Keeps only rows flagged as the current version, so each number yields its current plan's
        // id and sourcevid rather than older versions.
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", '1');
        return EXAM_PLAN_REPOSITORY.queryOriginalArray("id,sourcevid", new QFilter[]{numberFilter, isCurrentVersionFilter});
    }

    public DynamicObject queryExamPlanById(String selectProperties, Long id) {
        QFilter idFilter = new QFilter("id", "=", id);
        return EXAM_PLAN_REPOSITORY.queryOne(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * Uses the same id filter as queryExamPlanById but goes through queryOriginalArray, returning
     * an array instead of a single object.
     */
    public DynamicObject[] queryExamPlanEntryById(String selectProperties, Long id) {
        QFilter idFilter = new QFilter("id", "=", id);
        return EXAM_PLAN_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }
}
