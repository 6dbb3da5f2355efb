/*
 * Returns the field keys of an entity's main type, read from the cached entity metadata, as a new
 * mutable list in the key order of the map that getAllFields returns.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * 实体字段工具类
 */
public class EntityMetadataUtils {
    /**
     * 获取某一实体的字段信息
     *
     * @param entityNumber 实体的标识
     * @return 字段信息
     */
    public static List<String> getEntityFields(String entityNumber) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        return new ArrayList<>(allFields.keySet());
    }
}
