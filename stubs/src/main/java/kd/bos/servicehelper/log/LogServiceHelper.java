// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.log;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.AppLogInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The operation log: each entry is a row of {@code bos_log}. */
public class LogServiceHelper {
    public static void addLog(AppLogInfo info) {
        save(info.getBizAppID(), info.getBizObjID(), info.getOpName(), info.getOpDescription());
    }

    public static void addLog(kd.bos.form.IFormView view, String opName, String opDescription) {
        save(null, view.getEntityId(), opName, opDescription);
    }

    private static void save(String appId, String objId, String opName, String description) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_log");
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("bizappid", appId);
        row.set("bizobjid", objId);
        row.set("opname", opName);
        row.set("opdescription", description);
        row.set("user", kd.bos.context.RequestContext.get().getCurrUserId());
        row.set("createtime", new java.util.Date());
        helper.saveOne(row);
    }
}
