/*
 * Reads hpfs_chgrecord rows for a set of employees and reduces them to one record id per employee.
 * getRecordDyByEmployee runs the filtered query sorted by effecttime, newest first.
 * getRecordMapByEmployee relies on that order to keep the first row it sees for each employee.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description 人员异动
 */
public class ChgRecordRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hpfs_chgrecord");
    private static final ChgRecordRepository REPOSITORY = new ChgRecordRepository();

    private ChgRecordRepository() {
    }

    public static ChgRecordRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * 根据员工查询异动(员工最新异动)
     * @param employeeIds
     * @return
     */
    public Map<Long,Long> getRecordMapByEmployee(List<Long> employeeIds){
        DynamicObject[] chgRecord = getRecordDyByEmployee(employeeIds);
        Map<Long,Long> map = new HashMap<>();
        Arrays.stream(chgRecord).forEach(o -> {
            Long employeeId = o.getLong("employee_id");
            // Rows arrive in descending effecttime order, so the first row for an employee is its
            // latest and later rows are skipped. Employees with no matching row are absent from
            // the map.
            if(!map.containsKey(employeeId)){
                map.put(employeeId,o.getLong("id"));
            }
        });
        return map;
    }

    /**
     * 根据员工查询异动
     * @param employeeIds
     * @return
     */
    public DynamicObject[] getRecordDyByEmployee(List<Long> employeeIds){
        QFilter filter = new QFilter("datastatus", QCP.equals, "1").and(
                new QFilter("employee", QCP.in, employeeIds));
        // Restricts the rows to one fixed change-event id, in addition to the datastatus "1" and
        // employee conditions above.
        QFilter quitFilter = new QFilter("chgcategory.chgevent", QCP.equals, 1070L);
        DynamicObject[] dynamicObjects = SERVICE_HELPER.query("id,employee",new QFilter[]{filter,quitFilter},"effecttime desc");
        return dynamicObjects;
    }
}
