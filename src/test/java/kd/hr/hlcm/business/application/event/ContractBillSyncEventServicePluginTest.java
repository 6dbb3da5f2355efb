/*
 * Runs ContractBillSyncEventServicePlugin on transfer bill 7001. When the source bill shows a
 * contract, change bill 9001 is filled from the employee, the old contract and the assignment,
 * gets one copied attachment and is submitted. When the source bill does not show a contract, the
 * change bill is deleted and no operation is recorded.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Host;
import standin.Jobs;
import standin.Recorder;
import standin.Store;

public class ContractBillSyncEventServicePluginTest {
    /**
     * Event payload holding business key 7001 and assignment id 300, which the change bill must
     * end up with.
     */
    private static final String SOURCE = "[{\"businesskey\":\"7001\",\"employee\":{\"assignment\":{\"id\":\"300\"}}}]";

    @Test
    public void transferFillsTheChangeBillCopiesAttachmentsAndSubmits() throws Exception {
        Jobs.run("h14", "event", ContractBillSyncEventServicePlugin.class.getName(), "7001", SOURCE);
        DynamicObject bill = Store.load("hlcm_contractapplychange", 9001L);
        assertEquals("1", bill.getString("sourcebillstatus"));
        assertEquals("Li Lei", bill.getString("empname"));
        assertEquals(8001L, bill.getLong("oldcontract.id"));
        assertEquals(300L, bill.getLong("assignment.id"));
        assertEquals("2024-05-31", new SimpleDateFormat("yyyy-MM-dd").format(bill.getDate("probationenddate")));
        assertEquals(1, Jobs.rows("bos_attachment", new QFilter("fbilltype", "=", "hlcm_contractapplychange")).size());
        assertTrue(Recorder.lines().contains("Operation: submit hlcm_contractapplychange [9001]: done"));
    }

    @Test
    public void sourceBillWithoutContractDeletesTheChangeBill() throws Exception {
        JSONObject data = Jobs.data("h14");
        // Setting isshowcontract to false on the transfer bill is the only change from the first
        // test, and it turns the run into a delete of the change bill.
        data.getJSONArray("hdm_transferbill").getJSONObject(0).put("isshowcontract", false);
        Host.start(data, "event", ContractBillSyncEventServicePlugin.class.getName(), "7001", SOURCE);
        assertTrue(Jobs.rows("hlcm_contractapplychange").isEmpty());
        assertTrue(Recorder.lines().isEmpty());
    }
}
