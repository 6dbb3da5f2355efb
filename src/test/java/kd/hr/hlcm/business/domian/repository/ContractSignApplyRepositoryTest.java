/*
 * Checks that ContractSignApplyRepository.isContractValuingValidateBatch keys its result by the
 * bill id, not by the ids of the maps it is given.
 */
package kd.hr.hlcm.business.domian.repository;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Jobs;
import standin.Store;

public class ContractSignApplyRepositoryTest {
    @Test
    public void batchInEffectCheckKeysItsMessageByBill() throws Exception {
        Store.load(Jobs.data("l4"));
        DynamicObject bill = Store.load("hlcm_contractapplynew", 4303L);
        // The contract map is keyed by 4102 and the assignment map by 4202. The result's only key
        // must still be the bill's own id, 4303.
        assertEquals(Collections.singleton(4303L), ContractSignApplyRepository.getInstance().isContractValuingValidateBatch(
                Collections.singletonList(bill), Collections.singletonMap(4102L, Store.query("hlcm_contractsource")),
                Collections.singletonMap(4202L, bill.getDynamicObject("assignment"))).keySet());
    }
}
