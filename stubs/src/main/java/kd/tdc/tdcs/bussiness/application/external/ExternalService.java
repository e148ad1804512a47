// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.tdc.tdcs.bussiness.application.external;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.query.QFilter;

/**
 * The talent app's external service: system parameters in {@code tdcs_sysparam} ({@code appid},
 * {@code paramkey}, {@code paramvalue}); position relations {@code hrpi_empposorgrel}; job levels
 * {@code hrpi_empjobrel} ({@code employee}, {@code joblevel}); HR business units {@code hrcs_orgbu}.
 */
public class ExternalService {
    private static final String SYS_PARAM = "tdcs_sysparam";

    public ExternalService() { }

    public static Object getSystemParam(String appId, String key) {
        DynamicObject param = new HRBaseServiceHelper(SYS_PARAM).queryOne("paramvalue",
                new QFilter[]{new QFilter("appid", "=", appId), new QFilter("paramkey", "=", key)});
        return param == null ? null : param.get("paramvalue");
    }

    public static void updateSystemParam(String appId, Map<String, Object> params) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(SYS_PARAM);
        params.forEach((key, value) -> {
            DynamicObject[] rows = helper.query(null, new QFilter[]{new QFilter("appid", "=", appId), new QFilter("paramkey", "=", key)});
            DynamicObject param = rows.length > 0 ? rows[0] : helper.generateEmptyDynamicObject();
            param.set("appid", appId);
            param.set("paramkey", key);
            param.set("paramvalue", value);
            helper.saveOne(param);
        });
    }

    public Map<Long, DynamicObject> getEmpPosOrgRel(String selectFields, List<Long> ids) {
        Map<Long, DynamicObject> map = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper("hrpi_empposorgrel").query(selectFields, new QFilter[]{new QFilter("id", "in", ids)})) {
            map.put(row.getLong("id"), row);
        }
        return map;
    }

    public DynamicObject[] queryEmpJobLevelByEmpIds(Set<Long> empIds) {
        return new HRBaseServiceHelper("hrpi_empjobrel").query("id,employee,joblevel", new QFilter[]{new QFilter("employee", "in", empIds)});
    }

    /** The HR business unit of an admin org (hrcs_orgbu), or 0 when none is set. */
    public Long getBuIdByAdminOrgId(long adminOrgId, long personId, long employeeGroup) {
        DynamicObject row = new HRBaseServiceHelper("hrcs_orgbu").queryOne("hrbu", new QFilter[]{new QFilter("adminorg", "=", adminOrgId)});
        return row == null ? 0L : row.getLong("hrbu");
    }
}
