/*
 * Runs ContractNotChangeServicePlugin for sign company 500. Warning 62, which is not this
 * company's, must stay, and contract 8001 must end with one warning of type 3, for two rows in
 * all.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Jobs;

public class ContractNotChangeServicePluginTest {
    @Test
    public void changedSignCompanyReplacesOnlyItsOwnWarnings() throws Exception {
        Jobs.run("h16", "event", ContractNotChangeServicePlugin.class.getName(), "500");
        List<DynamicObject> warns = Jobs.rows("hlcm_prewarn");
        assertEquals(2, warns.size());
        assertEquals(62L, warns.get(0).getPkValue());
        assertEquals(8001L, warns.get(1).getLong("contract.id"));
        assertEquals("3", warns.get(1).getString("warntype"));
    }
}
