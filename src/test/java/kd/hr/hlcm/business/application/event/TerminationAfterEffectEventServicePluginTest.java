/*
 * Checks TerminationAfterEffectEventServicePlugin, which acts on change records whose event counts
 * as a termination. For each such record it ends the employee's contract the day before the
 * effective date, terminates the open sign bill and marks the source bill sync_sign_s, or
 * sync_sign_f when the invalidation fails. Some tests then feed the resulting store to
 * QuitRevokeEventServicePlugin. That shows the invalid logs let a revoke reopen every contract
 * version the quit ended.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Host;
import standin.Jobs;
import standin.Recorder;
import standin.Store;

public class TerminationAfterEffectEventServicePluginTest {
    private static final String PLUGIN = TerminationAfterEffectEventServicePlugin.class.getName();

    @Test
    public void quitEndsTheContractTheDayBeforeAndTerminatesSigning() throws Exception {
        Jobs.run("h22", "event", PLUGIN, "7001,7002,7003");
        DynamicObject ended = Store.load("hlcm_contractsource", 8001L);
        // Contract 8001 must end with status 2 and end date 2026-11-09.
        assertEquals("2 2026-11-09", ended.getString("contractstatus") + " " + new SimpleDateFormat("yyyy-MM-dd").format(ended.getDate("enddate")));
        assertEquals("sync_sign_s", Store.load("hdm_quitapply", 6001L).getString("syncstatus"));
        assertTrue(Recorder.lines().contains("Operation: terminate hlcm_contractapplyhandle [9001]: done"));
        // Transfer bill 6002 of record 7002 keeps an empty sync status, because its event is not a
        // termination event unless configured, as the configuredEventNumberAlsoQualifies test
        // shows.
        assertEquals("", Store.load("hdm_transferbill", 6002L).getString("syncstatus"));
        // each log carries its change record, so revoking the quits (QuitRevokeEventServicePlugin) reopens the ended versions
        Host.start(JSON.parseObject(Store.dump()), "event", QuitRevokeEventServicePlugin.class.getName(), "7001,7003");
        for (long id : new long[]{8001L, 8003L}) {
            DynamicObject contract = Store.load("hlcm_contractsource", id);
            assertEquals("1 null", contract.getString("contractstatus") + " " + contract.getDate("enddate"));
            // A reopened row must have status 1, no end date and the same bsed as row id + 10, for
            // example 8011 for 8001.
            assertEquals(Store.load("hlcm_contractsource", id + 10).getDate("bsed"), contract.getDate("bsed"));
        }
    }

    @Test
    public void revokeReopensEveryContractThatTheQuitEnded() throws Exception {
        JSONObject data = Jobs.data("h22");
        JSONArray contracts = data.getJSONArray("hlcm_contractsource");
        // Copies the first two contract rows under boid 8002 with ids one higher, so the quit ends
        // contracts of two boids and the revoke must reopen both.
        for (int i = 0; i < 2; i++) {
            JSONObject copy = (JSONObject) contracts.getJSONObject(i).clone();
            copy.put("id", copy.getLongValue("id") + 1);
            copy.put("boid", 8002);
            contracts.add(copy);
        }
        Host.start(data, "event", PLUGIN, "7001");
        Host.start(JSON.parseObject(Store.dump()), "event", QuitRevokeEventServicePlugin.class.getName(), "7001");
        for (long id : new long[]{8001L, 8002L}) {
            assertEquals("1", Store.load("hlcm_contractsource", id).getString("contractstatus"));
        }
    }

    @Test
    public void theInvalidLogNamesTheChangeRecordOfTheEvent() throws Exception {
        JSONObject data = Jobs.data("h22");
        // Record 7001 is given event 1080_S; its invalid log must still carry 7001 as its change
        // record.
        data.getJSONArray("hpfs_chgrecord").getJSONObject(0).getJSONObject("chgcategory")
                .put("chgevent", JSON.parseObject("{\"id\":1080,\"number\":\"1080_S\"}"));
        Host.start(data, "event", PLUGIN, "7001");
        assertEquals(7001L, Jobs.rows("hlcm_invalidlog").get(0).getLong("chgrecord"));
    }

    @Test
    public void configuredEventNumberAlsoQualifies() throws Exception {
        JSONObject data = Jobs.data("h22");
        // Extra termination event numbers come from hpfs_devconfig as a comma-separated list.
        // Listing 1020_S makes the transfer of record 7002 qualify too.
        data.put("hpfs_devconfig", JSON.parseArray(
                "[{\"id\":1,\"businesskey\":\"chgevent_termination_ext_number\",\"businessvalue\":\"1090_S,1020_S\"}]"));
        Host.start(data, "event", PLUGIN, "7002");
        assertEquals("sync_sign_s", Store.load("hdm_transferbill", 6002L).getString("syncstatus"));
    }

    @Test
    public void failedInvalidationMarksTheBillFailedAndGoesOn() throws Exception {
        JSONObject data = Jobs.data("h22");
        // Without b_effectivedate the quit bill of 7001 is marked sync_sign_f. Record 7003 is
        // still processed, so contract 8003 ends with status 2.
        data.getJSONArray("hdm_quitapply").getJSONObject(0).remove("b_effectivedate");
        Host.start(data, "event", PLUGIN, "7001,7002,7003");
        assertEquals("sync_sign_f", Store.load("hdm_quitapply", 6001L).getString("syncstatus"));
        assertEquals("2", Store.load("hlcm_contractsource", 8003L).getString("contractstatus"));
    }
}
