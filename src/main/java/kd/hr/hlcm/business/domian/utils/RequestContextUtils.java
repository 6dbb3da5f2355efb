/*
 * Builds a fresh request context for running work as a given user. It copies request, trace,
 * session, tenant, client, login and transaction fields from an existing context, then sets the
 * user id and name from the arguments.
 */
package kd.hr.hlcm.business.domian.utils;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 复制请求上下文并设置用户信息
 */
public class RequestContextUtils {
    private static final Log LOGGER = LogFactory.getLog(RequestContextUtils.class);
    /**
     * When rc is null, the new context carries only the user id and name. Otherwise the listed
     * fields are copied one by one, and any field not listed keeps whatever
     * RequestContext.create(false) gave it.
     */
    public static RequestContext copyRequestContext(RequestContext rc, String userId, String userName) {
        RequestContext copy = RequestContext.create(false);
        if (rc != null) {
            copy.setRequestId(rc.getRequestId());
            copy.setTraceId(rc.getTraceId());
            copy.setClient(rc.getClient());
            copy.setUserAgent(rc.getUserAgent());
            copy.setGlobalSessionId(rc.getGlobalSessionId());
            copy.setLocalSessionId(rc.getLocalSessionId());
            copy.setTenantId(rc.getTenantId());
            copy.setTenantCode(rc.getTenantCode());
            copy.setOrgId(rc.getOrgId());
            copy.setUserOpenId(rc.getUserOpenId());
            copy.setUserType(rc.getUserType());
            copy.setClientFullContextPath(rc.getClientFullContextPath());
            copy.setClientUrl(rc.getClientUrl());
            copy.setQueryString(rc.getQueryString());
            copy.setLang(rc.getLang());
            copy.setTenantInfo(rc.getTenantInfo());
            copy.setLoginIP(rc.getLoginIP());
            copy.setLoginTime(rc.getLoginTime());
            copy.setDebugInfo(rc.getDebugInfo());
            copy.setYzjAppId(rc.getYzjAppId());
            copy.setYzjAppTicket(rc.getYzjAppTicket());
            copy.setAccountId(rc.getAccountId());
            copy.setUid(rc.getUid());
            copy.setTccTransactionId(rc.getTccTransactionId());
            copy.setTccBranchId(rc.getTccBranchId());
            copy.setAccCompanyId(rc.getAccCompanyId());
            copy.setApi3rdAppId(rc.getApi3rdAppId());
            copy.setBizPartnerId(rc.getBizPartnerId());
        }
        // The user fields are set after the copy block, so the arguments always take the place of
        // rc's user, whether or not rc is null.
        copy.setUserId(userId);
        copy.setUserName(userName);
        LOGGER.info("userId:{},userName:{},tractId:{}",userId,userName,copy.getTraceId());
        return copy;
    }

    /**
     * Delegates with an empty user name.
     */
    public static RequestContext copyRequestContext(RequestContext rc, String userId) {
        return copyRequestContext(rc,userId,"");
    }
}
