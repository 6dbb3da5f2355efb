package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Jobs;
import standin.Recorder;

public class ContractChgRecordRollbackPluginTest {
    @Test
    public void onboardingRollbackEndsTheEmployeesContractsAndDiscardsStagedBills() throws Exception {
        Jobs.run("h15", "event", ContractChgRecordRollbackPlugin.class.getName(), "7001,7002");
        assertEquals(62L, Jobs.rows("hlcm_prewarn").get(0).getPkValue());
        assertEquals(1, Jobs.rows("hlcm_prewarn").size());
        List<DynamicObject> ended = Jobs.rows("hlcm_contractsource", new QFilter("contractstatus", "=", "2"));
        assertEquals(1, ended.size());
        assertEquals(8001L, ended.get(0).getLong("boid"));
        assertEquals(7001L, Jobs.rows("hlcm_invalidlog").get(0).getLong("chgrecord"));
        assertTrue(Recorder.lines().contains("Operation: discard hlcm_contractapplybase [9001]: done"));
    }
}
