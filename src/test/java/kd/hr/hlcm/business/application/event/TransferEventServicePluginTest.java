/*
 * Runs TransferEventServicePlugin for record 7001. Contract 8001, sign bill 9001, activity 91 and
 * hired person 71 must all take the latest org, company, position and relation ids.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Jobs;
import standin.Store;

public class TransferEventServicePluginTest {
    @Test
    public void transferMovesContractBillActivityAndHiredPersonToTheLatestPosition() throws Exception {
        Jobs.run("h23", "event", TransferEventServicePlugin.class.getName(), "7001");
        assertEquals(11L, Store.load("hlcm_contractsource", 8001L).getLong("ermanorg.id"));
        DynamicObject bill = Store.load("hlcm_contractapplybase", 9001L);
        assertEquals(11L, bill.getLong("org.id"));
        assertEquals(22L, bill.getLong("curcompany.id"));
        assertEquals(41L, bill.getLong("curpostion.id"));
        assertEquals(21L, Store.load("hlcm_activity", 91L).getLong("ermanperorg.id"));
        assertEquals(401L, Store.load("hlcm_hiredperson", 71L).getLong("empposrel.id"));
    }
}
