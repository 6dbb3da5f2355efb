/*
 * Calls ISignActivity through Jobs and Host and checks activity process statuses and the hrcs
 * calls Recorder captured. Terminating bill 131 ends its activities and task.
 * getSignActivitiesByBillId lists stage and activity id per entry. The assign, consent, batch
 * consent and batch revocation calls are tried with tasks, sign tabs and bill ids that should or
 * should not pass.
 */
package kd.hr.hlcm.business.domian.service.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import standin.Host;
import standin.Jobs;
import standin.Recorder;

public class SignActivityTest {
    private static final String SERVICE = ISignActivity.class.getName();

    private static String activity(long id) {
        // Returns the processstatus of one hlcm_activity row, so two activities can be checked as
        // a two-character string.
        return Jobs.rows("hlcm_activity", new QFilter("id", "=", id)).get(0).getString("processstatus");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void terminatingABillStopsItsOpenActivityAndTaskAndListsStartedThenComingActivities() throws Exception {
        Jobs.run("l3", "call", SERVICE, "terminateActivity", "@hlcm_contractapplybase:131");
        // After termination activity 6031 is at processstatus "3" and 6032 at "5".
        assertEquals("35", activity(6031) + activity(6032));
        List<String> lines = Recorder.lines();
        // Only the start and end of the cancelNew line are fixed; the middle is not compared. The
        // contract number HT-131-9131 must be its last argument.
        assertTrue(lines.get(0).startsWith("hrcs: IHRCSEContractService.cancelNew[") && lines.get(0).endsWith(", HT-131-9131]"));
        assertEquals(Arrays.asList("hrcs: IHRCSActivityService.assignTask[5032, [1], ]", "hrcs: IHRCSActivityService.terminateTask[5032, ]"),
                lines.subList(1, lines.size()));
        // The list holds maps, read by the "activitystage" and "activity.id" keys.
        List<Map<String, Object>> activities = (List<Map<String, Object>>) Jobs.run("l3", "call", SERVICE, "getSignActivitiesByBillId", "131");
        // Two stage-1 activities come before the stage-0 one: started ones first, then coming
        // ones.
        assertEquals("[1:1001, 1:1003, 0:1004]", activities.stream().map(a -> a.get("activitystage") + ":" + a.get("activity.id"))
                .collect(Collectors.toList()).toString());
    }

    @Test
    public void tasksAreConsentedOnlyForTheirActivityAndSharedTasksAreNotAssigned() throws Exception {
        // With only the task id and the E_CSIGN tab, nothing is assigned or consented.
        Jobs.run("l3", "call", SERVICE, "assignAndConsentTask", "5032", "\"E_CSIGN\"");
        assertEquals(Collections.emptyList(), Recorder.lines());
        // the form id reaches the String overload, the sign tab the SignTabEnum one
        for (String third : new String[]{"\"hlcm_contractapplynew\"", "\"E_ESIGN\""}) {
            Jobs.run("l3", "call", SERVICE, "assignAndConsentTask", "5032", "1", third);
            // Index 1 is checked because the consent is expected as the second recorded line.
            assertEquals("hrcs: IHRCSActivityService.consentTask[5032, ]", Recorder.lines().get(1));
        }
        JSONObject data = Jobs.data("l3");
        // taskswitch "3" on the second activity instance makes task 5032 shared, so the run is
        // expected to consent without assigning.
        data.getJSONArray("hrcs_activityins").getJSONObject(1).put("taskswitch", "3");
        Host.start(data, "call", SERVICE, "assignAndConsentTask", "5032", "\"E_ESIGN\"");
        assertEquals(Collections.singletonList("hrcs: IHRCSActivityService.consentTask[5032, ]"), Recorder.lines());
        Jobs.run("l3", "call", SERVICE, "batchAssignAndConsentTask", "[5031,5032]", "1", "\"E_ESIGN\"");
        // Task 5031 is dropped from the batch, so only 5032 is consented.
        assertEquals("hrcs: IHRCSActivityService.batchConsentTask[[5032], ]", Recorder.lines().get(1));
        Jobs.run("l3", "call", SERVICE, "batchRevocation", "[\"132\"]", "1");
        // Bill 132 alone gives no revocation call.
        assertEquals(Collections.emptyList(), Recorder.lines());
        Jobs.run("l3", "call", SERVICE, "batchRevocation", "[\"132\",\"131\"]", "1");
        // When 131 and 132 are sent together, the recorded revocation starts with 131 and does not
        // mention 132.
        assertTrue(Recorder.lines().get(0).startsWith("hrcs: IHRCSActivityService.batchRevocation[[131") && !Recorder.lines().get(0).contains("132"));
    }
}
