/*
 * Saves the given objects to the tdcs_performance entity through one HRBaseServiceHelper shared by
 * all instances.
 */
package kd.tdc.cadm.bussiness.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PerformanceService {
    private final static HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tdcs_performance");

    public void save(DynamicObject[] dynamicObjects) {
        SERVICE_HELPER.save(dynamicObjects);
    }
}
