/*
 * Runs QuitRevokeEventServicePlugin on records 7001 and 7002. Exactly two steps must be recorded,
 * in this order: one contract version is revised, then confirmchange runs on hlcm_contract.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import standin.Jobs;
import standin.Recorder;

public class QuitRevokeEventServicePluginTest {
    @Test
    public void revokedQuitReopensTheEndedVersionAndResavesTheContract() throws Exception {
        Jobs.run("h20", "event", QuitRevokeEventServicePlugin.class.getName(), "7001,7002");
        List<String> lines = Recorder.lines();
        assertEquals("hismodel: reviseVersions 1 version(s)", lines.get(0));
        assertTrue(lines.get(1).startsWith("Operation: confirmchange hlcm_contract "));
        assertEquals(2, lines.size());
    }
}
