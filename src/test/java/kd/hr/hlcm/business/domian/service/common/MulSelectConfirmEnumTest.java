/*
 * Gets templates from MulSelectConfirmEnum by operation key and checks what each validate returns
 * per bill, then what each doOperation changes. In each result map a passing bill maps to null and
 * a failing bill to its message. "archive", "submiteffect", "unsubmit" and the four sign keys are
 * covered, and an empty key and "terminate" give no template. The sign tests then rerun the checks
 * to see bills moved on by the operations.
 */
package kd.hr.hlcm.business.domian.service.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Jobs;
import standin.Recorder;
import standin.Store;

public class MulSelectConfirmEnumTest {
    /**
     * Bill id used as the one whose activity can still be processed.
     */
    private static final long PENDING = 5401L;
    /**
     * Bill id used as the one whose activity is past the step each template checks.
     */
    private static final long PROCESSED = 5402L;

    /** Each of the l1 bills 101-105 (at begin, confirm, e-sign, company sign, paper seal) as the template's check finds it. */
    private static String check(String operateKey) {
        // The id < 106 filter keeps bills 101 to 105.
        DynamicObject[] bills = Jobs.rows("hlcm_contractapplybase", new QFilter("id", "<", 106L)).toArray(new DynamicObject[0]);
        Map<Long, String> result = MulSelectConfirmEnum.getTemplate(operateKey).validate(bills);
        // String.valueOf turns a passing bill's null message into "null". A bill missing from the
        // result shows "-", so passing and absent bills stay apart.
        return Arrays.stream(bills).map(bill -> result.containsKey(bill.getLong("id")) ? String.valueOf(result.get(bill.getLong("id"))) : "-")
                .collect(Collectors.joining("|"));
    }

    @Test
    public void archiveTemplatePassesOnlyPendingCheckActivitiesAndArchivesThem() throws Exception {
        // This first call goes through Jobs.run so the "l5" data is loaded before the template is
        // used directly.
        MulSelectConfirmTemplate archive = (MulSelectConfirmTemplate) Jobs.run("l5", "call",
                MulSelectConfirmEnum.class.getName(), "getTemplate", "archive");
        Map<Long, String> checked = archive.validate(Jobs.rows("hlcm_contractapplybase").toArray(new DynamicObject[0]));
        assertNull(checked.get(PENDING));
        assertEquals("检测到当前活动不是待处理状态，不可归档。", checked.get(PROCESSED));

        // An empty map from doOperation means the PENDING bill hit no failure.
        assertEquals(Collections.emptyMap(), archive.doOperation(Collections.singletonList(PENDING)));
        DynamicObject bill = Jobs.rows("hlcm_contractapplybase", new QFilter("id", "=", PENDING)).get(0);
        assertEquals("4", bill.getString("handlestatus"));
        assertEquals("7", bill.getString("businessstatus"));
        assertEquals("3", Jobs.rows("hlcm_activity", new QFilter("signapply.id", "=", PENDING)).get(0).getString("processstatus"));
        // PROCESSED keeps handlestatus "2", so the operation touched only the bill it was given.
        assertEquals("2", Jobs.rows("hlcm_contractapplybase", new QFilter("id", "=", PROCESSED)).get(0).getString("handlestatus"));
    }

    @Test
    public void submitEffectRejectsElectronicSigningUnsubmitRejectsUnsubmittedBillsAndEachRunsItsOwnOperation() throws Exception {
        // The returned template is not used; the call only loads the "l5" data for the direct
        // calls below.
        Jobs.run("l5", "call", MulSelectConfirmEnum.class.getName(), "getTemplate", "submit");
        DynamicObject[] bills = Jobs.rows("hlcm_contractapplybase").toArray(new DynamicObject[0]);
        Map<Long, String> effect = MulSelectConfirmEnum.getTemplate("submiteffect").validate(bills);
        assertNull(effect.get(PENDING));
        assertTrue(effect.get(PROCESSED).startsWith("当前签署方式为电子签署"));
        Map<Long, String> unsubmit = MulSelectConfirmEnum.getTemplate("unsubmit").validate(bills);
        assertNull(unsubmit.get(PENDING));
        assertEquals("只可撤销单据状态为已提交、审批中的单据，当前单据状态为“审批通过”，不可撤销。", unsubmit.get(PROCESSED));

        // The unsubmit run records exactly one Operation line with the form id and the bill id.
        assertEquals(Collections.emptyMap(), MulSelectConfirmEnum.getTemplate("unsubmit").doOperation(Collections.singletonList(PENDING)));
        assertEquals(Collections.singletonList("Operation: unsubmit hlcm_contractapplynew [" + PENDING + "]: done"), Recorder.lines());

        DynamicObject activity = Jobs.rows("hlcm_activity", new QFilter("signapply.id", "=", PENDING)).get(0);
        // With the activity instance's taskstatus set to COMPLETED, the PENDING bill now fails
        // unsubmit with a different message.
        activity.getDynamicObject("activityins").set("taskstatus", "COMPLETED");
        Store.save(activity);
        assertEquals("不可撤销业务活动状态为已完成/已终止的活动。",
                MulSelectConfirmEnum.getTemplate("unsubmit").validate(bills).get(PENDING));
        // Both an empty key and "terminate" give no template, so callers must check for null.
        assertNull(MulSelectConfirmEnum.getTemplate(""));
        assertNull(MulSelectConfirmEnum.getTemplate("terminate"));
    }

    @Test
    public void signTemplatesPassOnlyBillsAtTheirOwnStepAndTheirRunsMoveThemOn() throws Exception {
        // Loads the "l1" data; the template returned is not used.
        Jobs.run("l1", "call", MulSelectConfirmEnum.class.getName(), "getTemplate", "beginsign");
        String begin = "检测到当前活动状态存在异常，不可发起签署。";
        String company = "检测到当前活动不是待处理状态，不可操作企业签署。";
        String comp = "检测到当前活动状态存在异常，不可操作完成签署。";
        // beginsign passes bills 101 to 103 and rejects 104 and 105. companysign passes only 104,
        // remindsign passes 102 and 103, and compsign passes only 105.
        assertEquals("null|null|null|" + begin + "|" + begin, check("beginsign"));
        assertEquals(company + "|" + company + "|" + company + "|null|" + company, check("companysign"));
        String remind = "仅支持对活动状态等于待确认或者待签署的员工发起签署提醒。";
        assertEquals(remind + "|null|null|" + remind + "|" + remind, check("remindsign"));
        assertEquals(comp + "|" + comp + "|" + comp + "|" + comp + "|null", check("compsign"));

        String[] keys = {"beginsign", "companysign", "remindsign", "compsign"};
        // Each id is the one bill its key passes on, so every doOperation is expected to return no
        // failures.
        long[] ids = {101L, 104L, 103L, 105L};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(Collections.emptyMap(), MulSelectConfirmEnum.getTemplate(keys[i]).doOperation(Collections.singletonList(ids[i])));
        }
        assertEquals("3", Jobs.rows("hlcm_activity", new QFilter("id", "=", 6001L)).get(0).getString("processstatus"));
        // The reminder for bill 103 uses template hlcm_empsigncontract_reminder, with the entity
        // recorded as null.
        assertTrue(Recorder.lines().stream().anyMatch(line -> line.contains("template=hlcm_empsigncontract_reminder, entity=null, bill=103")));
        assertEquals("4", Jobs.rows("hlcm_contractapplybase", new QFilter("id", "=", 105L)).get(0).getString("handlestatus"));
        // After its company sign run, bill 104 now fails companysign with the pending-state
        // message.
        assertEquals(company, check("companysign").split("\\|")[3]);
        // After the compsign run, bill 105 fails compsign with another message.
        assertTrue(check("compsign").endsWith("|检测到当前活动状态为已用印，不可操作完成签署。"));

        DynamicObject activity = Jobs.rows("hlcm_activity", new QFilter("id", "=", 6005L)).get(0);
        // Setting activity 6005 to processstatus "4" makes the last bill's compsign check give the
        // general state message again.
        activity.set("processstatus", "4");
        Store.save(activity);
        assertTrue(check("compsign").endsWith("|" + comp));
    }
}
