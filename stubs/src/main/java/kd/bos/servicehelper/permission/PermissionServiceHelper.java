// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Permissions: a user holds a permission item on an entity where a {@code perm_userperm} row
 * ({@code user}, {@code entitynum}, {@code permitem}, optional {@code org}) says so; a {@code bos_user}
 * row with {@code issuperuser} true holds every permission.
 */
public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, String orgViewType, String entityNumber, String permItemId) {
        return isSuperUser(userId) || userPerms(userId, entityNumber, permItemId).length > 0;
    }

    public static boolean isSuperUser(long userId) {
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne("issuperuser", new QFilter[]{new QFilter("id", "=", userId)});
        return user != null && user.getBoolean("issuperuser");
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String entityNumber, String permItemId) {
        if (isSuperUser(userId)) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        boolean all = false;
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject perm : userPerms(userId, entityNumber, permItemId)) {
            long org = perm.getLong("org");
            if (org == 0L) {
                all = true;
            } else {
                orgs.add(org);
            }
        }
        return new HasPermOrgResult(all, orgs);
    }

    private static DynamicObject[] userPerms(long userId, String entityNumber, String permItemId) {
        return new HRBaseServiceHelper("perm_userperm").query("org", new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("entitynum", "=", entityNumber), new QFilter("permitem", "=", permItemId)});
    }
}
