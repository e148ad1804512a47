// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.context;

import kd.bos.lang.Lang;

/**
 * The context of the current request: one for the whole process, set by the example and the tests
 * with {@link #set(long, String, long)}.
 */
public class RequestContext {
    private static volatile RequestContext current = new RequestContext();

    private long currUserId;
    private long orgId;
    private final Lang lang = Lang.zh_CN;
    private final String tenantId = "local";
    private final String accountId = "local";

    public static RequestContext get() {
        return current;
    }

    /** Makes a new current context for this user and org (the user's name is read from bos_user where needed). */
    public static RequestContext set(long userId, String userName, long orgId) {
        RequestContext context = new RequestContext();
        context.currUserId = userId;
        context.orgId = orgId;
        current = context;
        return context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public Lang getLang() {
        return lang;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }
}
