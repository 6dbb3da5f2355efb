package kd.hr.hlcm.business.domian.vaildator;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import standin.Jobs;
import standin.Recorder;

public class ContractSignValidatorFactoryTest {
    private static final String FACTORY = ContractSignValidatorFactory.class.getName();

    @Test
    public void newContractBillIsRefusedByTheLicenceAndNoLaterCheckRuns() throws Exception {
        // the bill's end also lies before its start, which a later check would report
        assertEquals("No licence available for 劳动合同新签 (employee 4101).",
                Jobs.run("l4", "call", FACTORY, "getManualValidatorHolder.startValidate", "@hlcm_contractapplynew:4301"));
        assertEquals(Collections.singletonList("hpfs: getLicenseMsg(4101, 劳动合同新签) -> No licence available for 劳动合同新签 (employee 4101)."),
                Recorder.lines());
    }

    @Test
    public void renewalEndingBeforeItStartsGetsTheDateMessage() throws Exception {
        assertEquals("合同开始日期应早于或等于合同结束日期。",
                Jobs.run("l4", "call", FACTORY, "getManualValidatorHolder.startValidate", "@hlcm_contractapplyrenew:4311"));
    }
}
