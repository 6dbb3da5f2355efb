// Stand-in for the HR platform's data service of one entity, on the in-memory store.
// load/query return copies of whole rows; queryOriginal* return flat rows keyed by the selected
// field strings.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Store.create(entityName);
    }

    private static QFilter[] byIds(Object ids) {
        return new QFilter[]{new QFilter("id", "in", ids)};
    }

    private DynamicObject[] rows(QFilter[] filters, String orderBy, int limit) {
        return Store.order(Store.query(entityName, filters), orderBy, limit).toArray(new DynamicObject[0]);
    }

    private static DynamicObject first(DynamicObject[] rows) {
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(rows(filters, null, 0));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return rows(filters, null, 0);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return rows(byIds(pks), null, 0);
    }

    public DynamicObject[] load(QFilter[] filters) {
        return rows(filters, null, 0);
    }

    /**
     * selectProperties is ignored, so every field of each matching row comes back, whereas the
     * platform loads only the listed properties; the other overloads that take selectProperties or
     * selectFields follow the same rule here.
     */
    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        return rows(filters, null, 0);
    }

    public DynamicObject loadOne(QFilter[] filters) {
        return first(rows(filters, null, 0));
    }

    public DynamicObject loadOne(String selectProperties, QFilter[] filters) {
        return first(rows(filters, null, 0));
    }

    public DynamicObject loadOne(String selectProperties, QFilter[] filters, String orderBy) {
        return first(rows(filters, orderBy, 1));
    }

    public DynamicObject[] query(QFilter[] filters) {
        return rows(filters, null, 0);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return rows(filters, null, 0);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return rows(filters, orderBy, 0);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int limit) {
        return rows(filters, orderBy, limit);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return first(rows(filters, null, 0));
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        return first(rows(filters, orderBy, 1));
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return first(rows(new QFilter[]{filter}, null, 0));
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return Store.flat(entityName, selectFields, filters, orderBy, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return Store.flat(entityName, selectFields, filters, null, 0);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return queryOriginalOne(selectFields, filters, null);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = Store.flat(entityName, selectFields, filters, orderBy, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy, int limit) {
        return Store.dataSet(Store.flat(entityName, selectFields, filters, orderBy, limit));
    }

    public boolean isExists(QFilter filter) {
        return !Store.query(entityName, filter).isEmpty();
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.query(entityName, filters).isEmpty();
    }

    public boolean isExists(Object pk) {
        return Store.load(entityName, pk) != null;
    }

    public int count(String entityNumber, QFilter[] filters) {
        return Store.query(entityNumber, filters).size();
    }

    /** Saves the row and gives it back, with its id. */
    public Object saveOne(DynamicObject row) {
        Store.save(row);
        return row;
    }

    public Object[] save(DynamicObject[] rows) {
        Store.save(rows);
        return rows;
    }

    public Object[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public void update(DynamicObject[] rows) {
        Store.save(rows);
    }

    public void updateOne(DynamicObject row) {
        Store.save(row);
    }

    public void updateDataOne(DynamicObject row) {
        Store.save(row);
    }

    public void deleteOne(Object pk) {
        Store.delete(entityName, new QFilter("id", "=", pk));
    }

    public void delete(Object[] pks) {
        List<Object> ids = new ArrayList<>();
        for (Object pk : pks) {
            ids.add(pk instanceof DynamicObject ? ((DynamicObject) pk).getPkValue() : pk);
        }
        Store.delete(entityName, byIds(ids));
    }

    public int deleteByFilter(QFilter[] filters) {
        return Store.delete(entityName, filters);
    }
}
