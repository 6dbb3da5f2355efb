package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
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
        Jobs.run("h22", "event", PLUGIN, "7001,7002");
        DynamicObject ended = Jobs.rows("hlcm_contractsource", new QFilter("contractstatus", "=", "2")).get(0);
        assertEquals("2026-11-09", new SimpleDateFormat("yyyy-MM-dd").format(ended.getDate("enddate")));
        assertEquals("sync_sign_s", Store.load("hdm_quitapply", 6001L).getString("syncstatus"));
        assertTrue(Recorder.lines().contains("Operation: terminate hlcm_contractapplyhandle [9001]: done"));
        assertEquals("", Store.load("hdm_transferbill", 6002L).getString("syncstatus"));
    }

    @Test
    public void configuredEventNumberAlsoQualifies() throws Exception {
        JSONObject data = Jobs.data("h22");
        data.put("hpfs_devconfig", JSON.parseArray(
                "[{\"id\":1,\"businesskey\":\"chgevent_termination_ext_number\",\"businessvalue\":\"1090_S,1020_S\"}]"));
        Host.start(data, "event", PLUGIN, "7002");
        assertEquals("sync_sign_s", Store.load("hdm_transferbill", 6002L).getString("syncstatus"));
    }
}
