/*
 * Runs SignManualRepairTask four times with different contractNum and signPeriod parameters and
 * checks the notify call Recorder captured after each run. signPeriod 1 maps to signNotify, 2 maps
 * to companySignNotify, 3 maps to nothing, and a run without contractNum sends nothing.
 */
package kd.hr.hlcm.business.application.task;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import standin.Jobs;
import standin.Recorder;

public class SignManualRepairTaskTest {
    @Test
    public void employeeAndCompanyPeriodsSendTheirNotifyOtherPeriodsNothing() throws Exception {
        // Each assertion expects Recorder to hold only the lines of the run just before it. A
        // run's expected call would break if lines built up across Jobs.run calls.
        Jobs.run("h7", "task", SignManualRepairTask.class.getName(), "contractNum=HT-001", "signPeriod=1");
        assertEquals(Collections.singletonList("hlcm: IHLCMEContractNotifyService.signNotify[HT-001]"), Recorder.lines());
        Jobs.run("h7", "task", SignManualRepairTask.class.getName(), "contractNum=HT-001", "signPeriod=2");
        assertEquals(Collections.singletonList("hlcm: IHLCMEContractNotifyService.companySignNotify[HT-001]"), Recorder.lines());
        // signPeriod 3 is outside the two notifying periods, so an empty list is expected rather
        // than a third notify method.
        Jobs.run("h7", "task", SignManualRepairTask.class.getName(), "contractNum=HT-001", "signPeriod=3");
        assertEquals(Collections.emptyList(), Recorder.lines());
        // without a contract number nothing is sent
        Jobs.run("h7", "task", SignManualRepairTask.class.getName(), "signPeriod=1");
        assertEquals(Collections.emptyList(), Recorder.lines());
    }
}
