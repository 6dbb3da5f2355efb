/*
 * Runs ContractSaveServicePlugin for contract 8002. Contract info row 41 must take the contract's
 * status 1 and sign company 500. The info's attachments are replaced, so only signed.pdf remains
 * under hrpi_contractinfo.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Jobs;
import standin.Store;

public class ContractSaveServicePluginTest {
    @Test
    public void savedContractUpdatesItsInfoRecordAndReplacesItsFiles() throws Exception {
        Jobs.run("h17", "event", ContractSaveServicePlugin.class.getName(), "8002");
        DynamicObject info = Store.load("hrpi_contractinfo", 41L);
        assertEquals("1", info.getString("contractstatus"));
        assertEquals(500L, info.getLong("signcompany.id"));
        List<DynamicObject> files = Jobs.rows("bos_attachment", new QFilter("fbilltype", "=", "hrpi_contractinfo"));
        assertEquals(1, files.size());
        assertEquals("signed.pdf", files.get(0).getString("fattachmentname"));
    }
}
