/*
 * Static helpers that read, update and test for the existence of rows on any entity the caller
 * names, building a new HRBaseServiceHelper for each call. Readers choose their path by
 * selectProperties. An empty value loads complete objects through the load* methods, and a
 * non-empty one fetches just those fields through query or queryOne. The varargs QFilter
 * parameters let callers pass any number of conditions without building an array.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description 通用数据查询类
 */
public class HLCMCommonRepository {

    /**
     * 通过id
     * @param entityName
     * @param selectProperties
     * @param pk
     * @return
     */
    public static DynamicObject queryDynamicObjectByPk(String entityName, String selectProperties, Object pk) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // An empty selectProperties means a full load by id; otherwise a field-limited queryOne
        // runs on the same id condition.
        if (HRStringUtils.isEmpty(selectProperties)) {
            return serviceHelper.loadDynamicObject(new QFilter("id", QCP.equals, pk));
        } else {
            return serviceHelper.queryOne(selectProperties, new QFilter[]{new QFilter("id", QCP.equals, pk)});
        }
    }

    /**
     * 通过id
     * @param entityName
     * @param selectProperties
     * @param pks
     * @return
     */
    public static DynamicObject[] queryDynamicObjectByPks(String entityName, String selectProperties, Object... pks) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        if (HRStringUtils.isEmpty(selectProperties)) {
            // The full-load branch passes the primary keys directly, while the field-limited
            // branch wraps them in an id-in filter.
            return serviceHelper.loadDynamicObjectArray(pks);
        } else {
            return serviceHelper.query(selectProperties, new QFilter[]{new QFilter("id", QCP.in, pks)});
        }
    }

    /**
     * 更新 单条
     * @param entityName
     * @param dynamicObject
     */
    public static void updateDynamicObject(String entityName, DynamicObject dynamicObject) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // Uses updateDataOne for a single object, whereas updateDynamicObjects passes the whole
        // array to update.
        serviceHelper.updateDataOne(dynamicObject);
    }

    /**
     * 更新 多条
     * @param entityName
     * @param dynamicObjects
     */
    public static void updateDynamicObjects(String entityName, DynamicObject[] dynamicObjects) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        serviceHelper.update(dynamicObjects);
    }

    /**
     * 查询 多条
     * @param entityName
     * @param selectProperties
     * @param qFilters
     * @return
     */
    public static DynamicObject[] queryDynamicObjects(String entityName, String selectProperties, QFilter... qFilters) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        return HRStringUtils.isEmpty(selectProperties) ? serviceHelper.loadDynamicObjectArray(qFilters):
                serviceHelper.query(selectProperties, qFilters);
    }

    /**
     * 查询 多条 并排序
     * @param entityName
     * @param selectProperties
     * @param orderBys
     * @param qFilters
     * @return
     */
    public static DynamicObject[] queryDynamicObjects(String entityName, String selectProperties, String orderBys, QFilter... qFilters) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // orderBys only reaches the field-limited query. When selectProperties is empty, the
        // full-load branch does not use it and returns rows in whatever order
        // loadDynamicObjectArray gives.
        return HRStringUtils.isEmpty(selectProperties) ? serviceHelper.loadDynamicObjectArray(qFilters):
                serviceHelper.query(selectProperties, qFilters, orderBys);
    }

    /**
     * 查询 单条
     * @param entityName
     * @param selectProperties
     * @param qFilters
     * @return
     */
    public static DynamicObject queryDynamicObject(String entityName, String selectProperties, QFilter... qFilters) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // Applies the same empty-selectProperties rule as the array readers but returns one
        // object.
        return HRStringUtils.isEmpty(selectProperties) ? serviceHelper.loadDynamicObject(qFilters):serviceHelper.queryOne(selectProperties, qFilters);
    }

    /**
     * 判断是否存在
     * @param entityName
     * @param qFilters
     * @return
     */
    public static boolean exist(String entityName,QFilter... qFilters){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // Returns true when at least one row matches the filters, as reported by isExists.
        return serviceHelper.isExists(qFilters);
    }

}
