/*
 * Calls IDevConfigService to parse configured labour type ids and names from parameters read
 * through IDevParamConfigService. Non-number entries are skipped and the yg types fall back to a
 * default when nothing is configured.
 */
package kd.hr.hlcm.business.domian.service.hpfs.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.TreeSet;

import org.junit.Test;

import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import standin.Jobs;
import standin.Recorder;

public class DevConfigServiceImplTest {
    @Test
    public void configuredTypesSkipNonNumbersUnconfiguredOnesDefault() throws Exception {
        Object con = Jobs.run("l13", "call", IDevConfigService.class.getName(), "parseConLaborTypes");
        // The result is a Set in no fixed order, so it is copied into a TreeSet to give a stable
        // string such as "[1010, 1020]".
        assertEquals("[1010, 1020]", new TreeSet<Object>((java.util.Set<?>) con).toString());
        assertEquals("[1020, 1030]", new TreeSet<>(IDevConfigService.getInstance().parseYgLaborTypes()).toString());
        // The second recorded call shows the yg types are looked up under the key
        // hlcm_yg_laborreltypecls.
        assertEquals("hpfs: IDevParamConfigService.queryBusinessValueByBusinessKey[hlcm_yg_laborreltypecls]", Recorder.lines().get(1));
        // Ids 1010, 1040 and 1030 are passed in insertion order; the name string built from them
        // is compared as a whole.
        assertEquals("雇佣/外包", IDevConfigService.getInstance().parseConLaborName(new LinkedHashSet<>(Arrays.asList(1010L, 1040L, 1030L))));
    }
}
