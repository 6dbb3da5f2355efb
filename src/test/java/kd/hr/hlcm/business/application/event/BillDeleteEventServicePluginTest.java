/*
 * Runs BillDeleteEventServicePlugin for bill 5001. Only the contract rows and backups tied to that
 * bill may go, so contract row 2 and backup 12 must be the sole rows left.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Jobs;

public class BillDeleteEventServicePluginTest {
    @Test
    public void deletedBillLosesItsContractRowsAndBackups() throws Exception {
        Jobs.run("h12", "event", BillDeleteEventServicePlugin.class.getName(), "5001");
        assertEquals(2L, Jobs.rows("hlcm_contractapplybase").get(0).getPkValue());
        assertEquals(1, Jobs.rows("hlcm_contractapplybase").size());
        assertEquals(12L, Jobs.rows("hlcm_billcontinfotccbak").get(0).getPkValue());
        assertEquals(1, Jobs.rows("hlcm_billcontinfotccbak").size());
    }
}
