/*
 * Runs SyncHirePersonEvent on onboarded employees. An employee without a hired person gets one,
 * built from the assignment and the position relation with start status 0. A source whose employee
 * has no onboarding record fails with KDBizException.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import standin.Jobs;

public class SyncHirePersonEventTest {
    @Test
    public void onboardedEmployeesWithoutHiredPersonGetOne() throws Exception {
        // Three business keys come in and two hired person rows must result; the second row must
        // hold assignment 302, relation 402 and start status 0.
        Jobs.run("h21", "event", SyncHirePersonEvent.class.getName(), "7001",
                "[{\"businesskey\":\"7001\"},{\"businesskey\":\"7002\"},{\"businesskey\":\"7003\"}]");
        List<DynamicObject> hired = Jobs.rows("hlcm_hiredperson");
        assertEquals(2, hired.size());
        assertEquals(302L, hired.get(1).getLong("assignment.id"));
        assertEquals(402L, hired.get(1).getLong("empposrel.id"));
        assertEquals("0", hired.get(1).getString("startstatus"));
    }

    @Test
    public void sourceWithoutOnboardingRecordFails() throws Exception {
        try {
            // 7003 alone has no onboarding record. The reflective call wraps the KDBizException,
            // so the test compares its cause.
            Jobs.run("h21", "event", SyncHirePersonEvent.class.getName(), "7003", "[{\"businesskey\":\"7003\"}]");
            fail();
        } catch (InvocationTargetException e) {
            assertEquals(KDBizException.class, e.getCause().getClass());
        }
    }
}
