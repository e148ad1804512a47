package kd.tdc.cadm.bussiness.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * Builds ORM query filters that limit what a user may see of an entity for a permission item. It
 * checks, in this order, super-user status, function permission, permitted organizations and then
 * data rules.
 */
public class PermissionUtil {
    /**
     * 获取权限过滤条件
     *
     * @param entityNum
     * @param userId
     * @param permItemId
     * @return
     */
    public static List<QFilter> getPermissionQFilter(String entityNum, long userId, String permItemId) {
        List<QFilter> qFilters = new ArrayList<>(10);
        boolean superUser = PermissionServiceHelper.isSuperUser(userId);
        //1.是管理员 返回无filter
        if (superUser) {
            // For super users an empty list means no restriction.
            return qFilters;
        }
        //2.是否有权限
        boolean permission = PermissionServiceHelper.checkPermission(userId, "1W6FQ9DP=KX3", entityNum, permItemId);
        if (!permission) {
            //查询不到数据
            QFilter nullFilter = new QFilter("1", "!=", 1);
            qFilters.add(nullFilter);
            return qFilters;
        }
        //3.管理组织
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "1W6FQ9DP=KX3", entityNum, permItemId);
        if (!result.hasAllOrgPerm()) {
            // Added only when the user lacks rights on all organizations, limiting the org field
            // to the permitted ones.
            QFilter permFilter = new QFilter("org", "in", result.getHasPermOrgs());
            qFilters.add(permFilter);
        }
        //4.获取数据规则
        QFilter dataRuleFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSDataPermissionService", "getDataRule", new Object[]{userId, "1W6FQ9DP=KX3", entityNum, permItemId, null});
        qFilters.add(dataRuleFilter);
        return qFilters;
    }
}
