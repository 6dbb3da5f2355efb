// Stand-in for the HR file app's generic person-file repository: queries the in-memory store.
// The select string is not applied; whole rows come back.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class CommonRepository {

    public static DynamicObject[] query(String entity, String select, QFilter[] filters) {
        return Store.query(entity, filters == null ? new QFilter[0] : filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject queryOne(String entity, String select, QFilter[] filters) {
        DynamicObject[] rows = query(entity, select, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject[] queryByIds(String entity, String select, List<Long> ids) {
        return query(entity, select, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public static DynamicObject queryById(String entity, String select, Object id) {
        return Store.load(entity, id);
    }

    public static DynamicObject queryDynamicObjectByPk(String entity, String select, Object id) {
        return Store.load(entity, id);
    }
}
