/*
 * Converts the entry rows of template 2301 in the l2-tpl data into KeyWordMappingEntryParam
 * objects, then checks each one's word field, common variable id and language in row order.
 */
package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import standin.Jobs;

public class TemplateUtilsTest {
    @Test
    @SuppressWarnings("unchecked")
    public void eachTemplateRowBecomesItsKeywordVariableAndLanguage() throws Exception {
        List<KeyWordMappingEntryParam> params = (List<KeyWordMappingEntryParam>) Jobs.run("l2-tpl", "call", TemplateUtils.class.getName(),
                "entryEntity2KeyWordMappingEntryParams", "@hlcm_contracttemplate:2301:entryentity");
        // Two rows give two params: empname with variable 2901 and startdate with 2902, both in
        // zh_CN.
        assertEquals("[empname 2901 zh_CN, startdate 2902 zh_CN]", params.stream()
                .map(param -> param.getWordField() + " " + param.getCommonVarId() + " " + param.getLang()).collect(Collectors.toList()).toString());
    }
}
