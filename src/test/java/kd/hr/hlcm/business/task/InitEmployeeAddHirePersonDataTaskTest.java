/*
 * Runs InitEmployeeAddHirePersonDataTask on h11, where 601 is a hired-person row already present.
 * It checks that exactly one new row is added, for assignment 501. The new row takes its employee,
 * name, position relation, labour relation status and start status from that assignment's data.
 */
package kd.hr.hlcm.business.task;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Jobs;

public class InitEmployeeAddHirePersonDataTaskTest {
    @Test
    public void addsHiredPersonOnlyForOnboardedAssignmentWithoutHiredPersonContractOrFile() throws Exception {
        Jobs.run("h11", "task", InitEmployeeAddHirePersonDataTask.class.getName());
        // Excluding id 601 leaves only rows the task created, so a size of 1 proves no other
        // assignment got one.
        List<DynamicObject> added = Jobs.rows("hlcm_hiredperson", new QFilter("id", "!=", 601L));
        assertEquals(1, added.size());
        DynamicObject person = added.get(0);
        assertEquals(501L, person.getLong("assignment"));
        assertEquals(7L, person.getLong("employee"));
        assertEquals("Li Lei", person.getString("personname"));
        assertEquals(801L, person.getLong("empposrel"));
        assertEquals(31L, person.getLong("laborrelstatus"));
        assertEquals("2", person.getString("startstatus"));
    }
}
