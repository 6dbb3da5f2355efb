/*
 * Calls LicenseRepository.verifyCertCount for two form ids and checks both the boolean result and
 * what Recorder captured.
 */
package kd.hr.hlcm.business.domian.repository;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import standin.Jobs;
import standin.Recorder;

public class LicenseRepositoryTest {
    @Test
    public void aRefusedLicenceShowsThePromptAndBlocksExceptOnExemptPages() throws Exception {
        assertEquals(false, Jobs.run("l15", "call", LicenseRepository.class.getName(), "verifyCertCount", "@view", "hlcm_contractapplynew"));
        // The refused check opens the hbp_certprompt form with infoType=forbidden.
        assertEquals(Collections.singletonList("form: showForm hbp_certprompt null infoType=forbidden"), Recorder.lines());
        // For hlcm_contractapplyrenew the method returns true and opens no prompt, so Recorder
        // stays empty.
        assertEquals(true, Jobs.run("l15", "call", LicenseRepository.class.getName(), "verifyCertCount", "@view", "hlcm_contractapplyrenew"));
        assertEquals(Collections.emptyList(), Recorder.lines());
    }
}
