/*
 * Runs ContractTemplateDataUpgradeTask once on h9 and checks that templates 2001 and 2002 now
 * point at keyword mappings 3001 and 3099. It also checks, through Recorder.lines(), that the task
 * then disables its job and afterwards its schedule, with no other recorded lines.
 */
package kd.hr.hlcm.business.task;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.orm.query.QFilter;
import standin.Jobs;
import standin.Recorder;

public class ContractTemplateDataUpgradeTaskTest {
    @Test
    public void linksUnlinkedTemplatesToTheirMappingThenDisablesJobAndSchedule() throws Exception {
        Jobs.run("h9", "task", ContractTemplateDataUpgradeTask.class.getName());
        assertEquals(3001L, Jobs.rows("hlcm_contracttemplate", new QFilter("id", "=", 2001L)).get(0).getLong("keywordmapping.id"));
        assertEquals(3099L, Jobs.rows("hlcm_contracttemplate", new QFilter("id", "=", 2002L)).get(0).getLong("keywordmapping.id"));
        assertEquals(Arrays.asList("Schedule: disableJob 5G4BHVS52/4S", "Schedule: disableSchedule 5G4BQ7QJMA4="), Recorder.lines());
    }
}
