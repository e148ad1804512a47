// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.context;

import kd.bos.lang.Lang;

/**
 * The context of the current request: one for the whole process, set by the example and the tests
 * with {@link #set(long, String, long)} (or the setters of {@link #get()}).
 */
public class RequestContext {
    private static volatile RequestContext current = new RequestContext();

    private long currUserId;
    private String userName;
    private long orgId;
    private Lang lang = Lang.zh_CN;
    private String tenantId = "local";
    private String accountId = "local";

    public static RequestContext get() {
        return current;
    }

    /** Makes a new current context for this user and org. */
    public static RequestContext set(long userId, String userName, long orgId) {
        RequestContext context = new RequestContext();
        context.currUserId = userId;
        context.userName = userName;
        context.orgId = orgId;
        current = context;
        return context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
