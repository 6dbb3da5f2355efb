/*
 * Checks the lookups of ContractFileUtils on the l2-tpl data. The employee lookup by number keeps
 * only one of E270's rows. Of two assignment ids, the plain assignment lookup returns only one,
 * while the other-assignment lookup returns both.
 */
package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Jobs;

public class ContractFileUtilsTest {
    @Test
    @SuppressWarnings("unchecked")
    public void onlyPrimaryEmployeeRowsAndActiveAssignmentsCountButAnyUndeletedOtherAssignment() throws Exception {
        // The argument is a JSON array of employee numbers, and the result is keyed by number,
        // each with a list of rows.
        Map<String, List<DynamicObject>> employees = (Map<String, List<DynamicObject>>) Jobs.run("l2-tpl", "call",
                ContractFileUtils.class.getName(), "getEmployeeMap", "[\"E270\"]");
        assertEquals(Collections.singletonList(2701L), employees.get("E270").stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        Set<Long> ids = new HashSet<>(Arrays.asList(2801L, 2802L));
        // Only 2801 is expected back, while the next lookup, given the same two ids, keeps 2802 as
        // well.
        assertEquals(Collections.singleton(2801L), ContractFileUtils.getAssignmentMapByIdSet(ids).keySet());
        assertEquals(ids, ContractFileUtils.getOtherAssignmentMapByIdSet(ids).keySet());
    }
}
