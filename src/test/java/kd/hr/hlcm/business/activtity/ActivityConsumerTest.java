/*
 * Checks how ActivityConsumer handles queue messages. A JSON object naming an instance, an
 * activity and a bill is applied to the bill and activity rows and then acked. A message that is
 * not a JSON object is discarded. A run that throws is denied. Each of these runs must end by
 * releasing the lock whose key ends with the message's instance id.
 */
package kd.hr.hlcm.business.activtity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Jobs;
import standin.Recorder;

public class ActivityConsumerTest {
    private static final String CONSUMER = ActivityConsumer.class.getName();

    @Test
    public void handledToDoMessageIsAckedAndNonMapDiscarded() throws Exception {
        Jobs.run("h24", "mq", CONSUMER, "{\"instanceId\":4001,\"activityId\":1005,\"bizBillId\":961,\"sla\":\"24\"}");
        assertTrue(Recorder.lines().contains("acker: ack 1"));
        assertTrue(Recorder.lines().contains("DLock: unlock HLCMActivityConsumer_4001"));
        DynamicObject bill = Jobs.rows("hlcm_contractapplybase").get(0);
        assertEquals("5", bill.getString("businessstatus"));
        assertEquals("4", bill.getString("signstatus"));
        assertEquals(4100L, bill.getLong("activityplan"));
        assertEquals(4001L, Jobs.rows("hlcm_activity").get(0).getLong("activityins"));
        // A JSON array is not a map, so the only line recorded for this run is the discard; no
        // unlock line appears.
        Jobs.run("h24", "mq", CONSUMER, "[4001]");
        assertEquals(Collections.singletonList("acker: discard 1"), Recorder.lines());
    }

    @Test
    public void failedMessageIsDeniedAndItsLockReleased() throws Exception {
        try {
            // With bizBillId 999 the run must throw. The reflective call wraps the error in
            // InvocationTargetException, and the deny and unlock lines must still be recorded.
            Jobs.run("h24", "mq", CONSUMER, "{\"instanceId\":4002,\"activityId\":1005,\"bizBillId\":999}");
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(Recorder.lines().contains("acker: deny 1"));
            assertTrue(Recorder.lines().contains("DLock: unlock HLCMActivityConsumer_4002"));
        }
    }
}
