/*
 * Runs FSBillDataUpgradeTask on h10 and inspects the entry rows left on bills 801 to 804, each
 * rendered as number, contract type and period. It checks that header terms are copied into
 * entries, that a missing number is generated while existing ones are kept, and that bills 803 and
 * 804 keep zero type and period. Finally it checks that the task disables its job and then its
 * schedule.
 */
package kd.hr.hlcm.business.task;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Jobs;
import standin.Recorder;

public class FSBillDataUpgradeTaskTest {
    /**
     * Renders each entry as "number type period"; get(0) throws if no bill has the given id.
     */
    private static List<String> entries(long billId) {
        return Jobs.rows("hlcm_contractapplybase", new QFilter("id", "=", billId)).get(0).getDynamicObjectCollection("entryentity").stream()
                .map(entry -> entry.getString("entrycontractnumber") + " " + entry.getLong("entrycontracttype") + " " + entry.getInt("entryperiod"))
                .collect(Collectors.toList());
    }

    @Test
    public void copiesHeaderTermsToEntriesNumbersThemAndKeepsArchivedNumbersAndSkipsUpgradedOrOtherBills() throws Exception {
        Jobs.run("h10", "task", FSBillDataUpgradeTask.class.getName());
        // Both entries of bill 801 carry type 41 and period 3; the second has the generated number
        // QT00002.
        assertEquals(Arrays.asList("QT-801 41 3", "QT00002 41 3"), entries(801L));
        DynamicObject bill = Jobs.rows("hlcm_contractapplybase", new QFilter("id", "=", 801L)).get(0);
        // The bill header of 801 ends with issignother set and template ids 901 and 902.
        assertEquals("true 901 902", bill.getBoolean("issignother") + " " + bill.getLong("contractemplate") + " " + bill.getLong("contractemplatehis"));
        // Bill 802's second entry keeps its existing number Z-2 while still receiving type 42 and
        // period 2.
        assertEquals(Arrays.asList("QT-802 42 2", "Z-2 42 2"), entries(802L));
        assertEquals(Arrays.asList("QT-804 0 0"), entries(804L));
        assertEquals(Arrays.asList("Y-1 0 0"), entries(803L));
        // Only the first two recorded lines are compared, so any lines recorded after them do not
        // affect the test.
        assertEquals(Arrays.asList("Schedule: disableJob 5O65/SP2R8Z/", "Schedule: disableSchedule 5O655ED7LMC1"), Recorder.lines().subList(0, 2));
    }
}
