/*
 * Implements keyword mapping for contract templates by forwarding every call to the hrcs
 * application's IHRCSKeywordMappingService through HRMServiceHelper.invokeHRMPService. Each call
 * names the remote method by string and passes its arguments as an Object array. Reads and writes
 * of stored mappings are scoped to the hlcm_contracttemplate entity, while variable matching is
 * scoped to hlcm_contractapplybase. Results come back as Object and are cast to CheckVariableResp
 * or KeyWordMappingParam, so a different remote return type surfaces here as a ClassCastException.
 */
package kd.hr.hlcm.business.infrastructure.client.hrcs.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.CheckVariableResp;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import kd.hr.hbp.common.model.econtract.KeyWordMappingParam;
import kd.hr.hlcm.business.domian.utils.TemplateUtils;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSKeywordMappingService;

/**
 * @Description 关键字映射
 */
public class HRCSKeywordMappingServiceImpl implements IHRCSKeywordMappingService {

    /**
     * The logger is named after the interface, not this class, so log configuration must target
     * IHRCSKeywordMappingService.
     */
    private static final Log LOGGER = LogFactory.getLog(IHRCSKeywordMappingService.class);

    @Override
    public CheckVariableResp getVariable(String fileCode) {
        LOGGER.info("IHRCSKeywordMappingService keyWordCheck param url|{}", fileCode);
        // Calls the remote keyWordCheck with the file code and a fixed true flag; the parameter is
        // named url in the interface, but the value is passed through unchanged.
        CheckVariableResp checkVariableResp =
                (CheckVariableResp)
                        HRMServiceHelper.invokeHRMPService(
                                "hrcs", "IHRCSKeywordMappingService", "keyWordCheck", new Object[]{fileCode, true});
        return checkVariableResp;
    }

    @Override
    public List<KeyWordMappingEntryParam> getKeyWordMapping(Long contempmapId, Long contempVid) {
        LOGGER.info("IHRCSKeywordMappingService getKeyWordMapping param id|{},vid|{}", contempmapId, contempVid);
        // Argument order is entity number, then mapping id, then template version id; swapping the
        // two Long values still compiles, so the order must be kept by hand.
        KeyWordMappingParam keyWordMappingParam =
                (KeyWordMappingParam)
                        HRMServiceHelper.invokeHRMPService(
                                "hrcs",
                                "IHRCSKeywordMappingService",
                                "getKeyWordMapping",
                                new Object[]{"hlcm_contracttemplate", contempmapId, contempVid});
        return keyWordMappingParam.getEntryParam();
    }

    @Override
    public List<KeyWordMappingEntryParam> matchingVariable(List<String> keywords) {
        LOGGER.info("IHRCSKeywordMappingService matchingVariable param keywords|{}", keywords);
        // Here the entity number goes last and is the apply-bill base entity, unlike the template
        // entity used by the other calls.
        KeyWordMappingParam keyWordMappingParam =
                (KeyWordMappingParam)
                        HRMServiceHelper.invokeHRMPService(
                                "hrcs",
                                "IHRCSKeywordMappingService",
                                "matchingVariable",
                                new Object[]{keywords, "hlcm_contractapplybase"});
        return keyWordMappingParam.getEntryParam();
    }

    /**
     * 保存替换关系
     *
     * @param entryEntity 替换明细
     * @param vid         模版版本
     * @param id          替换关系
     */
    @Override
    public void saveKeyMapping(DynamicObjectCollection entryEntity, long vid, long id) {
        // Entry rows are converted first, so the remote call receives KeyWordMappingEntryParam
        // objects rather than DynamicObject rows.
        List<KeyWordMappingEntryParam> entryParam = TemplateUtils.entryEntity2KeyWordMappingEntryParams(entryEntity);
        KeyWordMappingParam keyWordMappingParam = new KeyWordMappingParam();
        keyWordMappingParam.setContempVid(vid);
        keyWordMappingParam.setMainContempId(id);
        keyWordMappingParam.setEntryParam(entryParam);
        keyWordMappingParam.setMainEntityNumber("hlcm_contracttemplate");

        HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSKeywordMappingService", "saveContempMapping", new Object[]{keyWordMappingParam});
        LOGGER.info("IHRCSKeywordMappingService saveContempMapping success");
    }

    /**
     * 删除替换关系
     *
     * @param id 替换关系
     */
    @Override
    public void deleteKeyMapping(long id) {
        LOGGER.info("IHRCSKeywordMappingService deleteKeyMapping param id|{}", id);
        HRMServiceHelper.invokeHRMPService(
                "hrcs",
                "IHRCSKeywordMappingService",
                "deleteContempMapping",
                new Object[]{"hlcm_contracttemplate", id, null});
        LOGGER.info("IHRCSKeywordMappingService deleteKeyMapping success");
    }
}
