// Stand-in for the person file app's assignment service: builds each assignment's card fields from
// the store (employee, entry relation, primary position relation, assignment) and records the call.
package kd.hrmp.hrpi.business.application.service;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import standin.Recorder;
import standin.Store;

public interface IAssignmentApplicationService {

    static IAssignmentApplicationService getInstance() {
        return new AssignmentApplicationService();
    }

    /** Card fields per assignment id; assignments not stored are left out. */
    Map<Long, Map<String, Object>> queryCardFields(Collection<Long> assignmentIds);
}

class AssignmentApplicationService implements IAssignmentApplicationService {

    @Override
    public Map<Long, Map<String, Object>> queryCardFields(Collection<Long> assignmentIds) {
        Recorder.record("hrpi", "queryCardFields(" + assignmentIds + ")");
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (Long id : assignmentIds) {
            DynamicObject assignment = Store.load("hrpi_assignment", id);
            if (assignment == null) {
                continue;
            }
            long employeeId = assignment.getLong("employee.id");
            DynamicObject[] rels = AssignmentRepository.getInstance().getPrimaryEmpposorgrel(Collections.singletonList(id));
            Map<String, Object> card = new HashMap<>();
            // Later rows win a shared field name; the assignment's own fields last.
            put(card, Store.load("hrpi_employee", employeeId));
            put(card, EmployeeRepository.getInstance().getEmpentrel(employeeId));
            put(card, rels.length == 0 ? null : rels[0]);
            put(card, assignment);
            card.put("id", id);
            card.put("employee_id", employeeId);
            result.put(id, card);
        }
        return result;
    }

    /** A reference field f gives f_id (its id) and f (its name); entries are skipped. */
    private static void put(Map<String, Object> card, DynamicObject row) {
        if (row == null) {
            return;
        }
        row.values().forEach((field, value) -> {
            if (value instanceof DynamicObject) {
                card.put(field + "_id", ((DynamicObject) value).getLong("id"));
                card.put(field, ((DynamicObject) value).getString("name"));
            } else if (!(value instanceof Collection)) {
                card.put(field, value instanceof ILocaleString ? value.toString() : value);
            }
        });
    }
}
