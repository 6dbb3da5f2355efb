/*
 * Backfills the keyword-mapping link on every contract template. Each template's id and vid are
 * used to find its keyword-mapping record. The template gets that record's id only when it has no
 * link yet.
 */
package kd.hr.hlcm.business.domian.contracttemplate;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HLCMContractTemplateHelper {

    /**
     * 合同模板
     */
    private final static String PAGE_CONTRACT_TEMPLATE = "hlcm_contracttemplate";
    /**
     * 关键词映射
     */
    private static final String PAGE_KEY_WORD_MAPPING = "hrcs_keywordmapping";

    /**
     * 将keywordMapping放入合同模板内进行数据升级
     */
    public static void upgradeContractTemplateData() {
        HRBaseServiceHelper templateHelper = new HRBaseServiceHelper(PAGE_CONTRACT_TEMPLATE);
        // An empty filter array loads all templates, and only vid and keywordmapping are read
        // besides the id.
        DynamicObject[] templateDyArrays = templateHelper.load("vid,keywordmapping", new QFilter[0]);
        Arrays.stream(templateDyArrays).forEach(templateDy->{
            DynamicObject keyWordMappingDy = HRCSKeyWordMappingHelper.getKeyWordMappingDy(PAGE_CONTRACT_TEMPLATE, templateDy.getLong("id"), templateDy.getLong("vid"));
            // Templates that already have a link keep it, and templates without a mapping record
            // stay as they are.
            if (keyWordMappingDy != null && templateDy.getLong("keywordmapping.id") == 0){
                templateDy.set("keywordmapping",keyWordMappingDy.getLong("id"));
            }
        });
        // The whole array is saved at once, including templates that were not changed.
        templateHelper.update(templateDyArrays);
    }

}
