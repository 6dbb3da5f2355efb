/*
 * Runs LawentityEventServicePlugin for law entity 900. The only recorded line must be one
 * afterchange operation covering sign companies 501 and 502.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import standin.Jobs;
import standin.Recorder;

public class LawentityEventServicePluginTest {
    @Test
    public void changedLawEntityRunsAfterChangeOnItsSignCompanies() throws Exception {
        Jobs.run("h19", "event", LawentityEventServicePlugin.class.getName(), "900");
        assertEquals(Collections.singletonList("Operation: afterchange hbss_signcompany [501, 502]: done"), Recorder.lines());
    }
}
