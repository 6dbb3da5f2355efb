/*
 * Checks that publishing a sign result sends one afterTaskHandled message to the share-center
 * queue only when the activity has a task.
 */
package kd.hr.hlcm.business.domian.sharecenter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hr.hlcm.business.domian.sharecenter.IShareService;
import standin.Jobs;
import standin.Recorder;

public class ShareServiceImplTest {
    @Test
    public void taskOfTheActivityIsReportedHandledOnlyWhenItHasOne() throws Exception {
        Jobs.run("l14", "call", IShareService.class.getName(), "publishSignResult", "1");
        String line = Recorder.lines().get(0);
        assertEquals(1, Recorder.lines().size());
        assertTrue(line.startsWith("mq: publish ssc/kd.ssc.hstc.bizcomm_queue {"));
        // Activity 1 must report task 77 with result type 25.
        assertTrue(line.contains("\"operation\":\"afterTaskHandled\"") && line.contains("\"taskIds\":[77]")
            && line.contains("\"operationResultType\":\"25\""));
        // Clears the recorded lines so the call for activity 2 can be shown to publish nothing.
        Recorder.clear();
        IShareService.getInstance().publishSignResult(2L);
        assertEquals(0, Recorder.lines().size());
    }
}
