/*
 * Static pass-through helpers that run queries, saves and updates on any entity the caller names,
 * creating a fresh HRBaseServiceHelper for that entity on each call. Most readers branch on
 * selectProperties. When it is empty they load whole objects through the load* methods; otherwise
 * they fetch only the listed fields through query or queryOne. reload builds on
 * queryDynamicObjectByPk to fetch an object again from its own entity type and primary key.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description 通用数据查询类
 */
public class CommonRepository {

    public static DynamicObject queryDynamicObjectByPk(String entityName, String selectProperties, Object pk) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // An empty selectProperties means a full load by id; a non-empty list means a
        // field-limited queryOne on the same id condition.
        if (HRStringUtils.isEmpty(selectProperties)) {
            return serviceHelper.loadDynamicObject(new QFilter("id", QCP.equals, pk));
        } else {
            return serviceHelper.queryOne(selectProperties, new QFilter[]{new QFilter("id", QCP.equals, pk)});
        }
    }

    /**
     * Unlike the other readers, this passes selectProperties straight to query with no full-load
     * fallback, and hands orderBy and limit to the helper unchanged.
     */
    public static DynamicObject[] queryDynamicObjectByFilters(String entityName, String selectProperties, QFilter[] filters, String orderBy, int limit) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        return serviceHelper.query(selectProperties, filters, orderBy, limit);
    }

    /**
     * 查询
     * @param entityName
     * @param selectProperties 如果selectProperties为空，则会查询出全部字段
     * @param filters
     * @return
     */
    public static DynamicObject[] query(String entityName, String selectProperties, QFilter[] filters) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        return HRStringUtils.isEmpty(selectProperties) ? serviceHelper.loadDynamicObjectArray(filters):serviceHelper.query(selectProperties, filters);
    }

    public static DynamicObject queryOne(String entityName, String selectProperties, QFilter[] filters) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        return HRStringUtils.isEmpty(selectProperties) ? serviceHelper.loadDynamicObject(filters):serviceHelper.queryOne(selectProperties, filters);
    }

    /**
     * Builds an id-in filter from the list, then applies the same empty-selectProperties rule as
     * query.
     */
    public static DynamicObject[] queryByIds(String entityName, String selectProperties, List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        QFilter[] filters = new QFilter[]{new QFilter("id", QCP.in, ids)};
        return HRStringUtils.isEmpty(selectProperties) ? serviceHelper.loadDynamicObjectArray(filters):serviceHelper.query(selectProperties, filters);
    }

    /**
     * 根据id查询实体，转换成数据对象
     * @param entityName 实体对象编码
     * @param selectProperties 查询字段，不传则是查询全部
     * @param id
     * @return
     */
    public static DynamicObject queryById(String entityName, String selectProperties, Long id) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // The full-object path uses loadSingle with the id itself rather than a filter; the
        // field-limited path passes the id to queryOne.
        return HRStringUtils.isEmpty(selectProperties) ? serviceHelper.loadSingle(id) :serviceHelper.queryOne(selectProperties,id);
    }

    public static DynamicObject queryDynamicObjectByNumber(String entityName, String selectProperties, Object number) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // Uses the same branching as queryDynamicObjectByPk, but matches on the number field
        // instead of id.
        if (HRStringUtils.isEmpty(selectProperties)) {
            return serviceHelper.loadDynamicObject(new QFilter("number", QCP.equals, number));
        } else {
            return serviceHelper.queryOne(selectProperties, new QFilter[]{new QFilter("number", QCP.equals, number)});
        }
    }

    public static void updateDynamicObject(String entityName, DynamicObject[] dynamicObjects) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        serviceHelper.update(dynamicObjects);
    }

    public static void saveOne(String entityName, DynamicObject dynamicObject) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        serviceHelper.saveOne(dynamicObject);
    }

    /**
     * 保存单个数据对象
     * @param entityName
     * @param dynamicObject
     */
    public static void updateOne(String entityName, DynamicObject dynamicObject) {
        // Writes through saveOne, the same call that saveOne makes, so the two methods behave
        // identically.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        serviceHelper.saveOne(dynamicObject);
    }

    public static boolean isExists(String entityName,QFilter[] filters){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        return serviceHelper.isExists(filters);
    }


    /**
     * 查询一条数据，并构造动态对象
     *
     * @param dynamicObject
     * @return
     */
    public static DynamicObject reload(DynamicObject dynamicObject) {
        String entityType = dynamicObject.getDataEntityType().getName();
        // Passing null as selectProperties takes the full-load branch, so the returned object is
        // read again from storage with every field of that entity and primary key.
        DynamicObject newDynamicObject = queryDynamicObjectByPk(entityType, null, dynamicObject.getPkValue());

        return newDynamicObject;

    }
}
