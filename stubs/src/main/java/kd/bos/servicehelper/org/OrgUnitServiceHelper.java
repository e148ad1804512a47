// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.org.model.OrgTreeParam;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Organisations are rows of {@code bos_org}; the root is the one without a parent. */
public class OrgUnitServiceHelper {
    public static long getRootOrgId() {
        DynamicObject[] roots = new HRBaseServiceHelper("bos_org").query("id", new QFilter[]{new QFilter("parent", "is null", null)}, "id");
        return roots.length == 0 ? 0L : roots[0].getLong("id");
    }

    public static Map<String, Object> getTreeRootNodeMapById(OrgTreeParam param) {
        DynamicObject org = new HRBaseServiceHelper("bos_org").queryOne("id,name,number", new QFilter[]{new QFilter("id", "=", param.getId())});
        if (org == null) {
            return null;
        }
        Map<String, Object> node = new HashMap<>();
        node.put("id", String.valueOf(org.getLong("id")));
        node.put("name", org.getString("name"));
        node.put("number", org.getString("number"));
        return node;
    }
}
