/*
 * Drives ContractSignValidatorFactory by class name through Jobs.run and Host.start on the l4
 * data, with bills given as "@entity:id". A refused licence is the only result for a single manual
 * holder, even when the bill also has bad dates. For bill 4301 the batch holder also stops at the
 * refusal, while the import holder adds the date-order message. Recorder.lines() shows the one
 * licence lookup. The last test adds a row to a freshly parsed copy of l4 so that the
 * contract-number check has a clash to find.
 */
package kd.hr.hlcm.business.domian.vaildator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Host;
import standin.Jobs;
import standin.Recorder;

public class ContractSignValidatorFactoryTest {
    /**
     * Host takes classes by name, so every call here passes this string instead of the class.
     */
    private static final String FACTORY = ContractSignValidatorFactory.class.getName();

    @Test
    public void newContractBillIsRefusedByTheLicenceAndNoLaterCheckRuns() throws Exception {
        // the bill's end also lies before its start, which a later check would report
        assertEquals("No licence available for 劳动合同新签 (employee 4101).",
                Jobs.run("l4", "call", FACTORY, "getManualValidatorHolder.startValidate", "@hlcm_contractapplynew:4301"));
        // Exactly one recorded line is expected: the licence lookup for employee 4101, returning
        // the same refusal text the holder gave.
        assertEquals(Collections.singletonList("hpfs: getLicenseMsg(4101, 劳动合同新签) -> No licence available for 劳动合同新签 (employee 4101)."),
                Recorder.lines());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theFactoryBuildsBatchAndImportHoldersForEachBillAndImportRunsEveryCheck() throws Exception {
        // This is the shared prefix of both refusals; the employee digit is completed per bill
        // below, 1 for bill 4301 and 2 for bill 4303.
        String refused = "No licence available for 劳动合同新签 (employee 410";
        String[] methods = {"getManualBatchValidatorHolder", "getImportValidatorHolderMap"};
        // Indexed in step with methods: the batch holder's result for 4301 ends at the refusal,
        // while the import holder's result has the date-order message added after a ";".
        String[] dateMessage = {"", ";合同开始日期应早于或等于合同结束日期。"};
        for (int i = 0; i < methods.length; i++) {
            Map<DynamicObject, ValidatorHolder> holders = (Map<DynamicObject, ValidatorHolder>) Jobs.run("l4", "call", FACTORY, methods[i],
                    "[\"@hlcm_contractapplynew:4301\",\"@hlcm_contractapplynew:4303\"]");
            // Each holder becomes "billId result", and the list is sorted so that the iteration
            // order of the returned map cannot affect the comparison.
            assertEquals(Arrays.asList("4301 " + refused + "1)." + dateMessage[i], "4303 " + refused + "2)."), holders.values().stream()
                    .map(holder -> holder.getSignObj().getPkValue() + " " + holder.startValidate()).sorted().collect(Collectors.toList()));
        }
    }

    @Test
    public void renewalEndingBeforeItStartsGetsTheDateMessage() throws Exception {
        // The only message for bill 4311 is the rule that the start date must be on or before the
        // end date.
        assertEquals("合同开始日期应早于或等于合同结束日期。",
                Jobs.run("l4", "call", FACTORY, "getManualValidatorHolder.startValidate", "@hlcm_contractapplyrenew:4311"));
    }

    @Test
    public void renewalWhoseNumberAnotherApplicationHoldsGetsTheNumberMessage() throws Exception {
        // Jobs.data parses the file anew, so the row added below exists only in this test's copy.
        JSONObject data = Jobs.data("l4");
        // the bill's own row comes first, as the other application is what must be found
        data.getJSONArray("hlcm_contractapplyrenew").add(JSON.parseObject(
                "{\"id\": 4312, \"billno\": \"XQ-4312\", \"protocoltype\": \"1\", \"businesstype\": \"2\", \"contractnumber\": \"HT-4311\"}"));
        // Row 4312 holds contract number HT-4311, the number the message reports as already in the
        // system for bill 4311.
        assertEquals("合同编号“HT-4311”系统中已存在，请修改。",
                Host.start(data, "call", FACTORY, "getManualValidatorHolder.startValidate", "@hlcm_contractapplyrenew:4311"));
    }
}
