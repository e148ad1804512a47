// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Users are rows of {@code bos_user}; the current one is the request context's. */
public class UserServiceHelper {
    public static DynamicObject getCurrentUser(String selectFields) {
        return new HRBaseServiceHelper("bos_user").queryOne(selectFields, new QFilter[]{new QFilter("id", "=", getCurrentUserId())});
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
