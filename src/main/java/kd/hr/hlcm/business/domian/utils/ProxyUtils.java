/*
 * Routes attachment URL lookups and contract keyword replacement through extension plugins, and
 * works out a contract's renewal count from the contract it replaces. Each plugin-backed method
 * builds an event args object and creates a proxy around a built-in default plugin and its
 * extension interface. It then invokes the hook with that args object and reads the hook's result
 * back from the args. The methods share no state; every call creates its own proxy and args.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.proxy.impl.HLCMAttachmentExtPlugin;
import kd.hr.hlcm.business.domian.proxy.impl.HLCMTemplateExtPlugin;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.sdk.hr.hlcm.business.args.HLCMAttachmentOnGetRealDownloadUrlEventArgs;
import kd.sdk.hr.hlcm.business.args.HLCMAttachmentOnGetRealPreviewUrlEventArgs;
import kd.sdk.hr.hlcm.business.args.HLCMTemplateOnGetKeyWordRepMapWithCustEventArgs;
import kd.sdk.hr.hlcm.business.extpoint.IHLCMAttachmentExtPlugin;
import kd.sdk.hr.hlcm.business.extpoint.IHLCMTemplateExtPlugin;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * hlcm代理工具类
 */
public class ProxyUtils {
    private static final Log LOGGER = LogFactory.getLog(ProxyUtils.class);
    /**
     * 获取附件预览的真实地址
     * @param attachmentUrl 附件地址
     * @return 真实地址
     */
    public static String attachmentPreviewRealUrl(String attachmentUrl) {
        // An empty or null URL is returned as given, so no plugin is consulted for it.
        if (HRStringUtils.isEmpty(attachmentUrl)){
            return attachmentUrl;
        }
        HLCMAttachmentOnGetRealPreviewUrlEventArgs previewUrlArgs =
                new HLCMAttachmentOnGetRealPreviewUrlEventArgs(attachmentUrl);
        // The proxy pairs the built-in HLCMAttachmentExtPlugin with the extension point named by
        // the interface's fully qualified name, and a new proxy is built on every call.
        HRPluginProxy<IHLCMAttachmentExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(
                new HLCMAttachmentExtPlugin(), IHLCMAttachmentExtPlugin.class,
                "kd.sdk.hr.hlcm.business.extpoint.IHLCMAttachmentExtPlugin", null);
        // The hook writes its answer into previewUrlArgs rather than returning it, so the lambda's
        // own return value is unused and is null.
        hrPluginProxy.callReplaceIfPresent(plugin ->{
            ((IHLCMAttachmentExtPlugin) plugin).onGetRealPreviewUrl(previewUrlArgs);
            return null;
        });
        // When no plugin set a result, the original URL comes back unchanged, e.g. "a/b.pdf" stays
        // "a/b.pdf"; otherwise the plugin's URL replaces it.
        return previewUrlArgs.getResult() == null ? attachmentUrl :  previewUrlArgs.getResult();
    }

    /**
     * 获取附件下载的真实地址
     * @param attachmentUrl 附件地址
     * @return 真实地址
     */
    public static String attachmentDownloadRealUrl(String attachmentUrl) {
        // Same flow as the preview lookup, but it calls the download hook and reads the download
        // result.
        if (HRStringUtils.isEmpty(attachmentUrl)){
            return attachmentUrl;
        }
        HLCMAttachmentOnGetRealDownloadUrlEventArgs downloadUrlArgs =
                new HLCMAttachmentOnGetRealDownloadUrlEventArgs(attachmentUrl);
        HRPluginProxy<IHLCMAttachmentExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(
                new HLCMAttachmentExtPlugin(), IHLCMAttachmentExtPlugin.class,
                "kd.sdk.hr.hlcm.business.extpoint.IHLCMAttachmentExtPlugin", null);
        hrPluginProxy.callReplaceIfPresent(plugin ->{
            ((IHLCMAttachmentExtPlugin) plugin).onGetRealDownloadUrl(downloadUrlArgs);
            return null;
        });
        return downloadUrlArgs.getResult() == null ? attachmentUrl :  downloadUrlArgs.getResult();
    }

    /**
     * Returns zero when the sign bill names no old contract, after logging a warning. Otherwise it
     * reads the old contract's stored renewcount and adds one only when the bill's business type
     * is the renew type. Example: an old contract with renewcount 2 gives 3 for a renewal and 2
     * for any other business type.
     */
    public static int getRenewCount(DynamicObject signBill) {
        DynamicObject oldContract = signBill.getDynamicObject("oldcontract");
        String businessType = signBill.getString("businesstype");
        if (Objects.isNull(oldContract)){
            LOGGER.warn("renew select oldContract is null,curBusinessType|{}",businessType);
            return 0;
        }
        //1. 查询原合同
        DynamicObject preContract = HLCMCommonRepository.queryDynamicObjectByPk(
                "hlcm_contract", "renewcount", oldContract.getPkValue());
        //2.获取之前合同续签次数
        int preRenewCount = preContract.getInt("renewcount");
        LOGGER.info("preRenewCount|{},curBusinessType|{}",preRenewCount,businessType);
        //如果是续签，则在之前的续签次数上+1
        if (HRStringUtils.equals(businessType, BusinessTypeEnum.RENEW.getCombKey())){
            return preRenewCount+1;
        }
        //不是续签，直接返回之前的续签次数
        return preRenewCount;
    }

    /**
     * 获取预览时的关键字替换内容
     *
     * @param signBill 合同签订单据
     * @param contractTemplateHis 合同模板履历
     * @return Map<String, String> keyValue 需要替换的内容
     */
    public static Map<String, String> getKeyWordRepMapWithCust(DynamicObject signBill, DynamicObject contractTemplateHis) {
        HLCMTemplateOnGetKeyWordRepMapWithCustEventArgs keyWordArgs =
                new HLCMTemplateOnGetKeyWordRepMapWithCustEventArgs(signBill,contractTemplateHis);
        HRPluginProxy<IHLCMTemplateExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(
                new HLCMTemplateExtPlugin(), IHLCMTemplateExtPlugin.class,
                "kd.sdk.hr.hlcm.business.extpoint.IHLCMTemplateExtPlugin", null);
        hrPluginProxy.callReplaceIfPresent(plugin ->{
            ((IHLCMTemplateExtPlugin) plugin).onGetKeyWordRepMapWithCust(keyWordArgs);
            return null;
        });
        // The plugin's entries are copied into a new HashMap, so callers always get a mutable map
        // of their own, which is empty when no plugin set a result.
        Map<String, String> resMap = new HashMap<>();
        Map<String, String> map = keyWordArgs.getResult();
        if (map != null){
            resMap.putAll(map);
        }
        return resMap;
    }
}
