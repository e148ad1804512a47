// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.tdc.tdcs.bussiness.application;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The talent app's tenure relation config: one row per completed appointment or dismissal. */
public class TenureApplicationService {
    public TenureApplicationService() { }

    public void updateRelationalConfig(Map<String, Object> config) {
        save("tdcs_relational", config);
    }

    public void updateDismissRelationalConfig(Map<String, Object> config) {
        save("tdcs_dismissrelation", config);
    }

    private static void save(String entity, Map<String, Object> config) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        config.forEach(row::set);
        helper.saveOne(row);
    }
}
