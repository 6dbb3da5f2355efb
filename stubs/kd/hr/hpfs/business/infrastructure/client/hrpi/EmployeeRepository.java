// Stand-in for the HR file app's employee repository: reads entry relations (hrpi_empentrel),
// credentials (hrpi_percre) and addresses (hrpi_peraddress) of employees from the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class EmployeeRepository {
    private static final EmployeeRepository INSTANCE = new EmployeeRepository();

    public static EmployeeRepository getInstance() {
        return INSTANCE;
    }

    /** The employees among the given ones that have an entry relation with ishired "1". */
    public static List<Long> isHiredEmps(List<Long> employeeIds) {
        return Store.query("hrpi_empentrel", new QFilter("employee", "in", employeeIds), new QFilter("ishired", "=", "1"))
                .stream().map(dy -> dy.getLong("employee.id")).distinct().collect(Collectors.toList());
    }

    public DynamicObject getEmpentrel(long employeeId) {
        List<DynamicObject> rows = Store.query("hrpi_empentrel", new QFilter("employee", "=", employeeId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] getEmpentrels(List<Long> employeeIds) {
        return byEmployees("hrpi_empentrel", employeeIds);
    }

    public DynamicObject[] getPercres(List<Long> employeeIds) {
        return byEmployees("hrpi_percre", employeeIds);
    }

    public DynamicObject[] getPeraddresss(List<Long> employeeIds) {
        return byEmployees("hrpi_peraddress", employeeIds);
    }

    private static DynamicObject[] byEmployees(String entity, List<Long> employeeIds) {
        return Store.query(entity, new QFilter("employee", "in", employeeIds)).toArray(new DynamicObject[0]);
    }
}
