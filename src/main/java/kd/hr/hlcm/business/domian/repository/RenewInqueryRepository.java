/*
 * Data access for renewal inquiry records in hlcm_renewinquery, shared as a singleton around one
 * static helper. It creates blank records, saves them, loads them by id, and lists the employees
 * that still have unfinished inquiries.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.common.enums.RenewInqueryStatusEnum;

public class RenewInqueryRepository {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_renewinquery");
    private static final RenewInqueryRepository REPOSITORY = new RenewInqueryRepository();

    private RenewInqueryRepository() {}

    public static RenewInqueryRepository getInstance() {
        return REPOSITORY;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * Returns each employee id once if that employee has an inquiry whose business status is
     * anything but finished. For example, two open inquiries for employee 5 and one finished
     * inquiry for employee 7 give [5]. Only the employee field is selected.
     */
    public List<Long> queryByEmpIdAndStatus(List<Long> employeeIds) {
        QFilter qFilter = new QFilter("employee", QCP.in, employeeIds);
        QFilter statusFilter = new QFilter("businessstatus", QCP.not_equals, RenewInqueryStatusEnum.FINISHED.getCode());
        DynamicObject[] dynamicObjects = SERVICE_HELPER.query("employee", new QFilter[] {qFilter, statusFilter});
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("employee.id")).distinct()
            .collect(Collectors.toList());
    }

    public DynamicObject[] saveInqueryData(DynamicObject[] dys) {
        return (DynamicObject[]) SERVICE_HELPER.save(dys);
    }

    public DynamicObject queryById(String id) {
        return SERVICE_HELPER.loadSingle(id);
    }

    public DynamicObject[] queryByIds(Object[] ids) {
        return SERVICE_HELPER.loadDynamicObjectArray(ids);
    }
}
