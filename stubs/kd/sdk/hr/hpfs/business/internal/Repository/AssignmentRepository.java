// Stand-in for the HR file SDK's assignment repository: loads hrpi_assignment rows from the store.
package kd.sdk.hr.hpfs.business.internal.Repository;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class AssignmentRepository {

    public static DynamicObject queryById(long assignmentId) {
        return Store.load("hrpi_assignment", assignmentId);
    }
}
