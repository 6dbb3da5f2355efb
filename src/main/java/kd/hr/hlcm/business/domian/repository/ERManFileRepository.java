/*
 * Queries hrpi_assignment rows by a set of ids, optionally narrowed by one extra filter, through a
 * single shared helper reached via getInstance.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 员工任职数据查询类
 */
public class ERManFileRepository {
    private final static HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hrpi_assignment");
    private final static ERManFileRepository REPOSITORY = new ERManFileRepository();

    public static ERManFileRepository getInstance() {
        return REPOSITORY;
    }

    private ERManFileRepository() {

    }

    /**
     * 根据id及过滤条件查询员工任职
     * @param ids
     * @param filter
     * @param selectProperties
     * @return
     */
    public DynamicObject[] queryByFilterAndIds(Set<Long> ids, QFilter filter, String selectProperties) {
        // With a null filter only the id-in condition applies; otherwise both conditions must
        // match. selectProperties goes to query as given, with no full-load fallback.
        QFilter[] filters = filter == null ? new QFilter[]{new QFilter("id", QCP.in, ids)}:
            new QFilter[]{new QFilter("id", QCP.in, ids), filter};

        return SERVICE_HELPER.query(selectProperties, filters);
    }

}
