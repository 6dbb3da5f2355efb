/*
 * Converts template keyword entry rows into KeyWordMappingEntryParam objects used for keyword
 * replacement.
 */
package kd.hr.hlcm.business.domian.utils;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;

/**
 * 模版相应的工具类
 */
public class TemplateUtils {

    /**
     * 拆分子单据（entryEntity）信息到关键字替换对象中
     *
     * @param entryEntity 子单据
     * @return KeyWordMappingEntryParam集合
     */
    public static List<KeyWordMappingEntryParam> entryEntity2KeyWordMappingEntryParams(DynamicObjectCollection entryEntity) {
        // One param is made per row, in row order: varflag becomes the word field, the id of the
        // varvalue reference becomes the common variable id, and mulang becomes the language. The
        // list is presized to the row count.
        List<KeyWordMappingEntryParam> keyWordMappingEntryParams = Lists.newArrayListWithExpectedSize(entryEntity.size());
        entryEntity.forEach(entry -> {
            KeyWordMappingEntryParam keyWordMappingEntryParam = new KeyWordMappingEntryParam();
            keyWordMappingEntryParam.setWordField(entry.getString("varflag"));
            // The format call yields the path "varvalue.id", so this reads the id of the
            // referenced variable.
            keyWordMappingEntryParam.setCommonVarId(entry.getLong(String.format(Locale.ROOT, "%s.%s",
                    "varvalue", "id")));
            keyWordMappingEntryParam.setLang(entry.getString("mulang"));
            keyWordMappingEntryParams.add(keyWordMappingEntryParam);
        });
        return keyWordMappingEntryParams;
    }
}
