// Stand-in for the host platform's request context: the current user, org and language, filled by standin.Host from the data file's $context.
package kd.bos.context;

import java.util.HashMap;
import java.util.Map;

public class RequestContext {
    private static RequestContext current = new RequestContext();
    private final Map<String, Object> values = new HashMap<>();

    public static RequestContext get() {
        return current;
    }

    public static RequestContext create(boolean copy) {
        return new RequestContext();
    }

    /** Starts a new request: no values but a fresh trace id. */
    public void reset() {
        values.clear();
        values.put("traceId", java.util.UUID.randomUUID().toString());
    }

    /** Sets one context value by key (userId, orgId, lang, accountId, tenantId, ...). */
    public void put(String key, Object value) {
        values.put(key, value);
    }

    private String s(String key) {
        Object v = values.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private long l(String key) {
        String v = s(key);
        return v == null || v.isEmpty() ? 0L : Long.parseLong(v);
    }

    public long getCurrUserId() { return l("userId"); }
    public void setUserId(String v) { put("userId", v); }
    public void setUserName(String v) { put("userName", v); }
    public long getOrgId() { return l("orgId"); }
    public void setOrgId(long v) { put("orgId", v); }
    public long getAccCompanyId() { return l("accCompanyId"); }
    public void setAccCompanyId(long v) { put("accCompanyId", v); }
    public String getLang() { return s("lang"); }
    public void setLang(String v) { put("lang", v); }
    public String getRequestId() { return s("requestId"); }
    public void setRequestId(String v) { put("requestId", v); }
    public String getTraceId() { return s("traceId"); }
    public void setTraceId(String v) { put("traceId", v); }
    public String getClient() { return s("client"); }
    public void setClient(String v) { put("client", v); }
    public String getUserAgent() { return s("userAgent"); }
    public void setUserAgent(String v) { put("userAgent", v); }
    public String getGlobalSessionId() { return s("globalSessionId"); }
    public void setGlobalSessionId(String v) { put("globalSessionId", v); }
    public String getLocalSessionId() { return s("localSessionId"); }
    public void setLocalSessionId(String v) { put("localSessionId", v); }
    public String getTenantId() { return s("tenantId"); }
    public void setTenantId(String v) { put("tenantId", v); }
    public String getTenantCode() { return s("tenantCode"); }
    public void setTenantCode(String v) { put("tenantCode", v); }
    public String getUserOpenId() { return s("userOpenId"); }
    public void setUserOpenId(String v) { put("userOpenId", v); }
    public String getUserType() { return s("userType"); }
    public void setUserType(String v) { put("userType", v); }
    public String getClientFullContextPath() { return s("clientFullContextPath"); }
    public void setClientFullContextPath(String v) { put("clientFullContextPath", v); }
    public String getClientUrl() { return s("clientUrl"); }
    public void setClientUrl(String v) { put("clientUrl", v); }
    public String getQueryString() { return s("queryString"); }
    public void setQueryString(String v) { put("queryString", v); }
    public String getTenantInfo() { return s("tenantInfo"); }
    public void setTenantInfo(String v) { put("tenantInfo", v); }
    public String getLoginIP() { return s("loginIP"); }
    public void setLoginIP(String v) { put("loginIP", v); }
    public String getLoginTime() { return s("loginTime"); }
    public void setLoginTime(String v) { put("loginTime", v); }
    public String getDebugInfo() { return s("debugInfo"); }
    public void setDebugInfo(String v) { put("debugInfo", v); }
    public String getYzjAppId() { return s("yzjAppId"); }
    public void setYzjAppId(String v) { put("yzjAppId", v); }
    public String getYzjAppTicket() { return s("yzjAppTicket"); }
    public void setYzjAppTicket(String v) { put("yzjAppTicket", v); }
    public String getAccountId() { return s("accountId"); }
    public void setAccountId(String v) { put("accountId", v); }
    public String getUid() { return s("uid"); }
    public void setUid(String v) { put("uid", v); }
    public String getTccTransactionId() { return s("tccTransactionId"); }
    public void setTccTransactionId(String v) { put("tccTransactionId", v); }
    public String getTccBranchId() { return s("tccBranchId"); }
    public void setTccBranchId(String v) { put("tccBranchId", v); }
    public String getApi3rdAppId() { return s("api3rdAppId"); }
    public void setApi3rdAppId(String v) { put("api3rdAppId", v); }
    public String getBizPartnerId() { return s("bizPartnerId"); }
    public void setBizPartnerId(String v) { put("bizPartnerId", v); }
}
