/*
 * Runs EmployeeReviseEventServicePlugin for record 7001. Hired person 71 must take org 11 and
 * labor relation status 1020, while hired person 72 must keep org 10.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Jobs;
import standin.Store;

public class EmployeeReviseEventServicePluginTest {
    @Test
    public void revisedEmploymentResyncsThatEmployeesHiredPersonOnly() throws Exception {
        Jobs.run("h18", "event", EmployeeReviseEventServicePlugin.class.getName(), "7001");
        DynamicObject synced = Store.load("hlcm_hiredperson", 71L);
        assertEquals(11L, synced.getLong("ermanorg.id"));
        assertEquals(1020L, synced.getLong("laborrelstatus.id"));
        assertEquals(10L, Store.load("hlcm_hiredperson", 72L).getLong("ermanorg.id"));
    }
}
