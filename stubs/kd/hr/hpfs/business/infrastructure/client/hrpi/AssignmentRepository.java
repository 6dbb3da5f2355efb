// Stand-in for the HR file app's assignment repository: reads hrpi_empposorgrel rows from the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AssignmentRepository {
    private static final AssignmentRepository INSTANCE = new AssignmentRepository();

    public static AssignmentRepository getInstance() {
        return INSTANCE;
    }

    /** The primary, current position relation of each assignment. */
    public DynamicObject[] getPrimaryEmpposorgrel(List<Long> assignmentIds) {
        return Store.query("hrpi_empposorgrel", new QFilter("assignment", "in", assignmentIds),
                new QFilter("isprimary", "=", "1"), new QFilter("iscurrentdata", "=", "1")).toArray(new DynamicObject[0]);
    }

    /** Every position relation of the assignments. */
    public DynamicObject[] getEmpposorgrelsWithAssignment(List<Long> assignmentIds) {
        return Store.query("hrpi_empposorgrel", new QFilter("assignment", "in", assignmentIds)).toArray(new DynamicObject[0]);
    }
}
