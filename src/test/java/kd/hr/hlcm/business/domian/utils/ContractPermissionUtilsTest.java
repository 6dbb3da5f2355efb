/*
 * Checks ContractPermissionUtils and SignListPermissionUtils by their return values and by how
 * many lines Recorder holds afterwards. A refused cancel permission adds an error notification,
 * while a granted query permission adds nothing.
 */
package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Jobs;
import standin.Recorder;

public class ContractPermissionUtilsTest {
    @Test
    public void onlyARefusalIsNotifiedAndAnEmptyIdNeedsNoDataRule() throws Exception {
        assertEquals(false, Jobs.run("l15", "call", ContractPermissionUtils.class.getName(), "checkCancelPermission", "@view"));
        // The notification is the second recorded line, so one line is already present before the
        // permission check.
        assertEquals("form: error notification: 无“作废合同(协议)”的“取消作废”权限，请联系管理员。", Recorder.lines().get(1));
        assertEquals(true, Jobs.run("l15", "call", ContractPermissionUtils.class.getName(), "checkQueryPermission", "@view"));
        assertEquals(1, Recorder.lines().size());

        // A null id is expected to pass the stop-sign data-rule check without recording anything,
        // so the count stays at one.
        assertTrue(SignListPermissionUtils.checkStopSignDataRulePermission("hlcm_electric_beginlist", null, "40A+670S4LST"));
        assertEquals(1, Recorder.lines().size());
    }
}
