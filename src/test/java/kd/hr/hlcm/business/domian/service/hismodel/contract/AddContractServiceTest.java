/*
 * Saves new contracts through AddContractService and a change through ChangeContractService, then
 * reads the stored hlcm_contractsource rows through Store. Contract 7001 is stored as a current
 * version with derived fields. Contract 7002 is rejected with one message listing every failed
 * rule. A change is saved as a new version unless its number is already taken.
 */
package kd.hr.hlcm.business.domian.service.hismodel.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Jobs;
import standin.Store;

public class AddContractServiceTest {
    private static DynamicObject row(long id) {
        // Reloads a stored row from Store, so each check sees the saved values.
        return Store.load("hlcm_contractsource", id);
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, String> add() throws Exception {
        // saveContracts gets contracts 7001 and 7002 and returns a map from contract id to error
        // message.
        return (Map<Long, String>) Jobs.run("l7", "call", AddContractService.class.getName(), "saveContracts",
            "[\"@hlcm_contract:7001\",\"@hlcm_contract:7002\"]");
    }

    @Test
    public void goodContractIsStoredBadOneRejected() throws Exception {
        Map<Long, String> errors = add();
        assertEquals(Collections.singleton(7002L), errors.keySet());
        // All fragments are checked inside one message, so 7002's errors are joined rather than
        // stopping at the first.
        for (String message : new String[]{"actualsigncompany", "只能填写一个", "计划结束日期值不能为空", "编码必须唯一", "不匹配", "signstatus的值仅可为“1,5”。"}) {
            assertTrue(message, errors.get(7002L).contains(message));
        }
        DynamicObject added = row(7001);
        // 7001 gets boid equal to its own id, is the current version, and has contractstatus "1"
        // and status "C". It also has initdatasource "2", actualsigncompanyhis 6011 and no
        // maincontract.
        assertEquals("7001 true 1 C 2 6011 null", added.getLong("boid") + " " + added.get("iscurrentversion") + " "
            + added.getString("contractstatus") + " " + added.getString("status") + " " + added.getString("initdatasource") + " "
            + added.get("actualsigncompanyhis") + " " + added.get("maincontract"));
        assertEquals(9011L, added.getDynamicObjectCollection("entryentity").get(0).getLong("texthis"));
        // The rejected contract is stored with an empty status.
        assertEquals("", row(7002).getString("status"));
    }

    @Test
    public void changeIsStoredAsAVersionUnlessItsNumberIsTaken() throws Exception {
        // add() runs first, so contract 7001 exists and its planenddate can be copied into the
        // change.
        add();
        DynamicObject changed = row(2001);
        changed.set("planenddate", row(7001).getDate("planenddate"));
        DynamicObject taken = row(2001);
        taken.set("number", "HT-101");
        // Renaming 2001 to HT-101 is rejected under id 2001 with the uniqueness message.
        assertEquals("{2001=编码必须唯一}", new ChangeContractService().saveContracts(Collections.singletonList(taken)).toString());
        assertEquals(0, new ChangeContractService().saveContracts(Collections.singletonList(changed)).size());
        // 2001 keeps number HT-001 and takes 7001's planenddate of 2999-12-31. Its
        // changedescription becomes "newData".
        assertEquals("HT-001 2999-12-31 newData", row(2001).getString("number") + " "
            + String.format("%tF", row(2001).getDate("planenddate")) + " " + row(2001).getString("changedescription"));
        // Exactly one non-current version with boid 2001 exists, so the change kept the old state
        // as a version.
        assertEquals(1, Jobs.rows("hlcm_contractsource", new QFilter("boid", "=", 2001L), new QFilter("iscurrentversion", "=", "0")).size());
    }
}
