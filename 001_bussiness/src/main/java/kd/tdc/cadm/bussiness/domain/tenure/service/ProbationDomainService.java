/*
 * Queries the probation records a user may see: the permission filters for cadm_probation are
 * combined with a positivestatus condition and any caller filters, and all of them are applied
 * together in one query.
 */
package kd.tdc.cadm.bussiness.domain.tenure.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.util.PermissionUtil;

/**
 * @className：ProbationDomainService
 * @description：转正domain层
 */
public class ProbationDomainService {
    private final static HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("cadm_probation");

    public DynamicObject[] queryProbationByPermission(String selectProperties, long userId,
                                                      List<QFilter> qFilterList, String permItemId) {
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_probation", userId, permItemId);

        // Excludes records whose positivestatus is a single space.
        QFilter probationFilter = new QFilter("positivestatus", "!=", " ");
        qFilters.add(probationFilter);

        // Null or empty caller filters add nothing; the permission list is extended in place.
        if (!CollectionUtils.isEmpty(qFilterList)) {
            qFilters.addAll(qFilterList);
        }
        return SERVICE_HELPER.query(selectProperties, qFilters.toArray(new QFilter[0]));
    }
}
