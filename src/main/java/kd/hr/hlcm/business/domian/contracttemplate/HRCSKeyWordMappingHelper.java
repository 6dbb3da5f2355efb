/*
 * Looks up one keyword-mapping record for a given entity number and a main and secondary object
 * id. The result is used to link contract templates to their mappings.
 */
package kd.hr.hlcm.business.domian.contracttemplate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRCSKeyWordMappingHelper {
    public static final String PAGE_KEYWORDMAPPING = "hrcs_keywordmapping";

    /**
     * 获取关键词映射对象
     * <p>
     * 根据给定的主实体编码、关键词映射主对象ID和从对象ID，
     * 从关键词映射表中查找与传入参数匹配的记录
     *
     * @param mainEntityNumber 主实体编码
     * @param mainContempId    关键词映射主对象id
     * @param contempId        关键词映射从对象id
     * @return 返回匹配的关键词映射实体对象，如果查询不到则返回null
     */
    public static DynamicObject getKeyWordMappingDy(String mainEntityNumber, Long mainContempId, Long contempId) {
        // 查询关键词映射
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(PAGE_KEYWORDMAPPING);
        // The three filters must all match, and only the id field is loaded, so callers can read
        // nothing but "id" from the result.
        DynamicObject vo = baseServiceHelper.queryOriginalOne("id",
                new QFilter[]{
                        new QFilter("formnumber", "=", mainEntityNumber),
                        new QFilter("contempmainid", "=", mainContempId),
                        new QFilter("contempid", "=", contempId)
                });
        // 返回查询结果，如果查询不到则返回null
        return vo;
    }
}
