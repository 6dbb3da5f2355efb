/*
 * Checks two ValidatorUtils lookups on the l4 data: the relation row for each assignment of the
 * given bills, and the list of contracts for each employee id.
 */
package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import standin.Jobs;
import standin.Store;

public class ValidatorUtilsTest {
    @Test
    public void primaryRelationPerAssignmentAndCurrentContractsPerEmployee() throws Exception {
        Store.load(Jobs.data("l4"));
        ExtendedDataEntity bill = new ExtendedDataEntity(Store.load("hlcm_contractapplynew", 4301L), 0, 0);
        // Bill 4301's assignment 4201 is expected to map to relation 4601, and the map holds no
        // other entry.
        Map<Long, DynamicObject> relations = ValidatorUtils.getAssignmentIdAndAssignmentMap(new ExtendedDataEntity[]{bill});
        assertEquals(1, relations.size());
        assertEquals(4601L, relations.get(4201L).getLong("id"));
        // Employee 4102 is expected to get a single contract, HT-4501.
        Map<Long, List<DynamicObject>> contracts = ValidatorUtils.getEmpIdAndContractObjectListMap(Collections.singletonList(4102L));
        assertEquals("HT-4501", contracts.get(4102L).get(0).getString("number"));
        assertEquals(1, contracts.get(4102L).size());
    }
}
