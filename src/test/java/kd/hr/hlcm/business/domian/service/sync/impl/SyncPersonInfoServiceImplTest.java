/*
 * Checks that person sync copies company, position and org data onto contract bills and sources.
 * Each record is matched by its own org-relation sequence when no transfer applies.
 */
package kd.hr.hlcm.business.domian.service.sync.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;
import standin.Jobs;
import standin.Recorder;
import standin.Store;

public class SyncPersonInfoServiceImplTest {
    @Test
    public void withoutATransferEachRecordTakesTheRelationOfItsOwnSequence() throws Exception {
        // Syncing with transfer for relation 5002 must record nothing.
        Jobs.run("l11", "call", ISyncPersonInfoService.class.getName(), "syncHiredpersonWithTransfer", "@hrpi_empposorgrel:5002");
        assertEquals(0, Recorder.lines().size());
        DynamicObject bill = Store.load("hlcm_contractapplybase", 3001L);
        // Moving bill 3001 to sequence 2 makes the filter sync take the values of that relation.
        bill.set("orgrelseq", 2);
        Store.save(bill);
        ISyncPersonInfoService.getInstance().syncPersonInfoByFilter(new QFilter("employee", "=", 1001L));
        bill = Store.load("hlcm_contractapplybase", 3001L);
        // The bill must get company 603, position 703 and org 302, while source 2002 gets company
        // 602.
        assertEquals("603 703 302", bill.getLong("curcompany.id") + " " + bill.getLong("curpostion.id") + " " + bill.getLong("adminororg.id"));
        assertEquals(602L, Store.load("hlcm_contractsource", 2002L).getLong("curcompany.id"));
    }
}
