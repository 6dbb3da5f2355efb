/*
 * Reads and signs the current user's personal privacy statement through the hrcs service
 * IHRCSPrivacyService, called via HRMServiceHelper. queryPrivacy first picks the form that carries
 * the statement with getPrivacyStatementPage. It then sends the user id, a system flag and a
 * page-to-locale group. signPrivacy sends a one-element list holding the statement id and the
 * current time. Both turn the response into a Tuple: TRUE with a payload when responseCode is
 * "200", otherwise FALSE with the remote errMessage.
 */
package kd.hr.hlcm.business.domian.service.privacy;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.LanguageRepository;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;
import kd.sdk.hr.hpfs.common.enums.AppParamEnum;

/**
 * @theme 隐私声明
 */
public class PrivacyServiceImpl implements IPrivacyService {

    private static final Log LOGGER = LogFactory.getLog(PrivacyServiceImpl.class);

    @Override
    public Tuple<Boolean, Object> queryPrivacy(String method) {
        // The request carries the user id as a string, system=TRUE, and a group map that links the
        // one page form id to a set holding only the current locale id.
        Map<String, Object> requestMap = new HashMap<>(16);
        requestMap.put("user", String.valueOf(RequestContext.get().getCurrUserId()));
        requestMap.put("system", Boolean.TRUE);
        Map<String, Set<Long>> group = new HashMap<>(16);
        String page = getPrivacyStatementPage();
        // With no statement page configured this returns null rather than a Tuple, so callers must
        // check for null before reading the flag.
        if(page == null){
            return null;
        }
        Set<Long> localeSet = new HashSet<>();
        localeSet.add(LanguageRepository.getInstance().getLocaleId());
        group.put(page, localeSet);
        requestMap.put("group", group);
        // The method name is passed through unchanged, so the caller decides which remote
        // operation receives this request.
        Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService", method, new Object[]{requestMap});
        LOGGER.info(MessageFormat.format("PrivacyServiceImpl.queryPrivacy,response:{0}", responseMap));
        // Success requires responseCode to equal the string "200". Anything else, including a null
        // response, falls through to the FALSE tuple.
        if (responseMap != null && "200".equals(responseMap.get("responseCode"))) {
            List<Map<String, Object>> data = (List<Map<String, Object>>) responseMap.get("data");
            // Only the first data row is returned. An empty or missing list still gives TRUE with
            // a null payload, so TRUE alone does not mean a statement was found.
            Map<String, Object> dataMap = CollectionUtils.isEmpty(data) ? null : data.get(0);
            return new Tuple(Boolean.TRUE, dataMap);
        }
        // The FALSE tuple carries errMessage, or null when no response came back at all.
        return new Tuple(Boolean.FALSE, responseMap == null ? null : responseMap.get("errMessage"));
    }

    @Override
    public Tuple<Boolean, Object> signPrivacy(Long id) {
        Map<String, Object> requestMap = new HashMap<>(16);
        requestMap.put("user", String.valueOf(RequestContext.get().getCurrUserId()));
        requestMap.put("system", Boolean.TRUE);
        // modifyTime is stamped with the current time. The map is wrapped in a one-element list
        // because the remote signPrivacy call takes a list.
        requestMap.put("id", id);
        requestMap.put("modifyTime", new Date());
        List<Map<String, Object>> list = new ArrayList<>(16);
        list.add(requestMap);
        Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService", "signPrivacy", new Object[]{list});
        LOGGER.info(MessageFormat.format("PrivacyServiceImpl.signPrivacy,response:{0}", responseMap));
        if (responseMap != null && "200".equals(responseMap.get("responseCode"))) {
            // A successful sign carries no payload, only the TRUE flag.
            return new Tuple(Boolean.TRUE, null);
        }
        return new Tuple(Boolean.FALSE, responseMap == null ? null : responseMap.get("errMessage"));
    }

    /**
     * 获取隐私声明单据标识，优先取隐私声明模型，若未找到，则尝试获取智能人事合同管理页签，
     * 若仍未找到，返回null
     */
    private String getPrivacyStatementPage() {
        // 查询隐私声明模型是否正确配置
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("privacystatement");
        // This looks for a privacystatement record with form hlcm_empinfoconfirm, enable "1" and
        // status "C". Any match returns that fixed form id without reading the app parameters.
        DynamicObject dy = serviceHelper.queryOriginalOne("id",
                new QFilter[]{new QFilter("form", "=", "hlcm_empinfoconfirm"),
                        new QFilter("enable", "=", "1"), new QFilter("status", "=", "C")});
        if (dy != null) {
            LOGGER.info("find privacy statement page success, page: {}", "hlcm_empinfoconfirm");
            return "hlcm_empinfoconfirm";
        } else {
            // The fallback reads two HLCM app parameters at the HR root org: the form and the
            // enable switch.
            long orgId = OrgServiceUtil.getHRRootOrgId();
            LOGGER.info("get orgId: {}", orgId);
            // 获取隐私声明页签
            Object formDy = AppParamUtil.
                    getAppParam(AppParamEnum.HLCM.getAppId(), orgId, "form");
            // 获取“启用隐私声明”开关值
            Object privacyId = AppParamUtil.
                    getAppParam(AppParamEnum.HLCM.getAppId(), orgId, "hlcmprivacystatement");

            // The form is used only when both parameters exist and the switch's string form equals
            // "2". Any other value, including a missing one, ends in null.
            if (formDy != null && privacyId != null && HRStringUtils.equals(privacyId.toString(), "2")) {

                LOGGER.info("appParam hlcmprivacystatement is exist, statement formDy: {}", formDy);

                Map<String, Object> formMap = (Map<String, Object>) formDy;

                // The form parameter is cast to a Map, and its "number" entry is used as the form
                // id. A missing number also yields null.
                String formId = Optional.ofNullable(formMap.get("number")).
                        map(Object::toString).orElse(null);
                LOGGER.info("appParam hlcmprivacystatement is exist, statement page: {}", formId);
                return formId;
            } else {
                LOGGER.info("appParam hlcmprivacystatement is null, statement page: {}",
                        "hlcm_empinfoconfirm");
                return null;
            }
        }
    }
}
