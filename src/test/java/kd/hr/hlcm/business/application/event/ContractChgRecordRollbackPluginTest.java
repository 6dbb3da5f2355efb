/*
 * Runs ContractChgRecordRollbackPlugin on change records 7001 to 7003. The prewarn rows of the
 * rolled-back contracts go, leaving row 62. Contracts 8001 and 8003 end with status 2, each ending
 * gets an invalid log naming its record and employee, and staged bill 9001 is discarded.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Jobs;
import standin.Recorder;

public class ContractChgRecordRollbackPluginTest {
    @Test
    public void onboardingRollbackEndsTheEmployeesContractsAndDiscardsStagedBills() throws Exception {
        Jobs.run("h15", "event", ContractChgRecordRollbackPlugin.class.getName(), "7001,7002,7003");
        assertEquals(62L, Jobs.rows("hlcm_prewarn").get(0).getPkValue());
        assertEquals(1, Jobs.rows("hlcm_prewarn").size());
        List<DynamicObject> ended = Jobs.rows("hlcm_contractsource", new QFilter("contractstatus", "=", "2"));
        // Ended contracts are compared by sorted boid, so the order in which the plugin ends them
        // does not matter.
        assertEquals(Arrays.asList(8001L, 8003L), ended.stream().map(dy -> dy.getLong("boid")).sorted().collect(Collectors.toList()));
        // one log per change record, with its own employee's event
        assertEquals(Arrays.asList("8001 7001 100", "8003 7003 102"), Jobs.rows("hlcm_invalidlog").stream()
                .map(dy -> dy.getLong("event") + " " + dy.getLong("chgrecord") + " " + dy.getLong("employee")).sorted().collect(Collectors.toList()));
        assertTrue(Recorder.lines().contains("Operation: discard hlcm_contractapplybase [9001]: done"));
    }
}
