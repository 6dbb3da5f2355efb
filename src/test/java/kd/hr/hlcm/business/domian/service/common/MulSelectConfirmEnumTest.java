package kd.hr.hlcm.business.domian.service.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Jobs;
import standin.Recorder;
import standin.Store;

public class MulSelectConfirmEnumTest {
    private static final long PENDING = 3000000001L;
    private static final long PROCESSED = 3000000002L;

    @Test
    public void archiveTemplatePassesOnlyPendingCheckActivitiesAndArchivesThem() throws Exception {
        MulSelectConfirmTemplate archive = (MulSelectConfirmTemplate) Jobs.run("l5", "call",
                MulSelectConfirmEnum.class.getName(), "getTemplate", "archive");
        Map<Long, String> checked = archive.validate(Jobs.rows("hlcm_contractapplybase").toArray(new DynamicObject[0]));
        assertNull(checked.get(PENDING));
        assertEquals("检测到当前活动不是待处理状态，不可归档。", checked.get(PROCESSED));

        assertEquals(Collections.emptyMap(), archive.doOperation(Collections.singletonList(PENDING)));
        DynamicObject bill = Jobs.rows("hlcm_contractapplybase", new QFilter("id", "=", PENDING)).get(0);
        assertEquals("4", bill.getString("handlestatus"));
        assertEquals("7", bill.getString("businessstatus"));
        assertEquals("3", Jobs.rows("hlcm_activity", new QFilter("signapply.id", "=", PENDING)).get(0).getString("processstatus"));
        assertEquals("2", Jobs.rows("hlcm_contractapplybase", new QFilter("id", "=", PROCESSED)).get(0).getString("handlestatus"));
    }

    @Test
    public void submitEffectRejectsElectronicSigningUnsubmitRejectsUnsubmittedBillsAndEachRunsItsOwnOperation() throws Exception {
        Jobs.run("l5", "call", MulSelectConfirmEnum.class.getName(), "getTemplate", "submit");
        DynamicObject[] bills = Jobs.rows("hlcm_contractapplybase").toArray(new DynamicObject[0]);
        Map<Long, String> effect = MulSelectConfirmEnum.getTemplate("submiteffect").validate(bills);
        assertNull(effect.get(PENDING));
        assertTrue(effect.get(PROCESSED).startsWith("当前签署方式为电子签署"));
        Map<Long, String> unsubmit = MulSelectConfirmEnum.getTemplate("unsubmit").validate(bills);
        assertNull(unsubmit.get(PENDING));
        assertEquals("只可撤销单据状态为已提交、审批中的单据，当前单据状态为“审批通过”，不可撤销。", unsubmit.get(PROCESSED));

        assertEquals(Collections.emptyMap(), MulSelectConfirmEnum.getTemplate("unsubmit").doOperation(Collections.singletonList(PENDING)));
        assertEquals(Collections.singletonList("Operation: unsubmit hlcm_contractapplynew [" + PENDING + "]: done"), Recorder.lines());

        DynamicObject activity = Jobs.rows("hlcm_activity", new QFilter("signapply.id", "=", PENDING)).get(0);
        activity.getDynamicObject("activityins").set("taskstatus", "COMPLETED");
        Store.save(activity);
        assertEquals("不可撤销业务活动状态为已完成/已终止的活动。",
                MulSelectConfirmEnum.getTemplate("unsubmit").validate(bills).get(PENDING));
        assertNull(MulSelectConfirmEnum.getTemplate(""));
        assertNull(MulSelectConfirmEnum.getTemplate("terminate"));
    }
}
