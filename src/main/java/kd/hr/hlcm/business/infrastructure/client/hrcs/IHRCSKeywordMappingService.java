/*
 * Declares the keyword-mapping operations for contract templates and hands out one shared
 * implementation through getInstance, so callers never construct HRCSKeywordMappingServiceImpl
 * themselves.
 */
package kd.hr.hlcm.business.infrastructure.client.hrcs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.model.econtract.CheckVariableResp;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.infrastructure.client.hrcs.impl.HRCSKeywordMappingServiceImpl;

/**
 * @Description 关键字映射
 */
public interface IHRCSKeywordMappingService {

    /**
     * Every call returns the same HRCSKeywordMappingServiceImpl singleton obtained from
     * InstanceGenUtil, so the implementation is shared by all callers.
     */
    static IHRCSKeywordMappingService getInstance() {
        return InstanceGenUtil.getSingletonInstance(HRCSKeywordMappingServiceImpl.class);
    }

    CheckVariableResp getVariable(String url);

    List<KeyWordMappingEntryParam> getKeyWordMapping(Long id, Long vid);

    /**
     * 返回关键字
     *
     * @param keywords 关键字
     * @return 匹配的关键字映射
     */
    List<KeyWordMappingEntryParam> matchingVariable(List<String> keywords);

    void saveKeyMapping(DynamicObjectCollection entryEntity, long vid, long id);

    void deleteKeyMapping(long id);

}
