/*
 * Saves the given objects to the tdcs_outreprecord entity through a shared HRBaseServiceHelper
 * held for the whole class.
 */
package kd.tdc.cadm.bussiness.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OutReportService {
    private final static HRBaseServiceHelper OUT_REPORT_HELPER = new HRBaseServiceHelper("tdcs_outreprecord");

    public void save(DynamicObject[] dynamicObjects) {
        OUT_REPORT_HELPER.save(dynamicObjects);
    }
}
