/*
 * Runs BillTerminateEventServicePlugin for bill 5001. Only contract row 1 may get source bill
 * status 3, while row 2 keeps status 1.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Jobs;
import standin.Store;

public class BillTerminateEventServicePluginTest {
    @Test
    public void terminatedBillsContractRowsGetStatus3() throws Exception {
        Jobs.run("h13", "event", BillTerminateEventServicePlugin.class.getName(), "5001");
        assertEquals("3", Store.load("hlcm_contractapplybase", 1L).getString("sourcebillstatus"));
        assertEquals("1", Store.load("hlcm_contractapplybase", 2L).getString("sourcebillstatus"));
    }
}
