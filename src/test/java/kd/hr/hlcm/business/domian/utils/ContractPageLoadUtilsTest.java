/*
 * Loads a contract page through ContractPageLoadUtils and reads the values it records. Empty
 * counterparty fields show "-", except the phone, which stays blank, and a filled field such as
 * the household register keeps its text. Opening a person card for an assignment with no person
 * behind it must throw a KDBizException.
 */
package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import standin.Jobs;
import standin.Recorder;
import standin.StandInView;
import standin.Store;

public class ContractPageLoadUtilsTest {
    @Test
    public void emptyCounterpartyFieldsShowADashExceptThePhoneAndAGonePersonStopsTheCard() throws Exception {
        Jobs.run("l15", "call", ContractPageLoadUtils.class.getName(), "loadPage", "@view");
        List<String> lines = Recorder.lines();
        assertTrue(lines.contains("form: value r2residentialaddress = -"));
        assertTrue(lines.contains("form: value r2empphone = "));
        assertTrue(lines.contains("form: value r2householdregister = Beijing"));

        StandInView view = new StandInView(Store.load("hlcm_contract", 1502L));
        // Assignment id 1899 is set up with no person behind it, so loadPersonInfoCard must throw.
        // The AssertionError fails the test if the call returns normally instead.
        view.getFormShowParameter().setCustomParam("assignmentId", "1899");
        try {
            ContractPageLoadUtils.getInstance().loadPersonInfoCard(view);
            throw new AssertionError("no error");
        } catch (KDBizException e) {
            assertEquals("操作失败，入职撤回导致人员数据已被删除。", e.getMessage());
        }
    }
}
