/*
 * Calls IContractHisModel through Jobs and Host for change bills, cancel bills, invalidation,
 * rollback and the latest-flag choice, then reads hlcm_contractsource rows field by field. Each
 * case checks both the new or ended version and the side tables (hlcm_invalicontract,
 * hlcm_invalidlog) or the Recorder lines. Rejected bills must leave the three stored rows as they
 * were.
 */
package kd.hr.hlcm.business.domian.service.hismodel.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import standin.Host;
import standin.Jobs;
import standin.Recorder;
import standin.Store;

public class ContractHisModelTest {
    private static final String MODEL = IContractHisModel.class.getName();

    private static String fields(long id, String... names) {
        // Reads straight from the table by id, so the values come from the stored row after the
        // call.
        DynamicObject row = Jobs.rows("hlcm_contractsource", new QFilter("id", "=", id)).get(0);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            Object value = row.get(name);
            // Dates print as yyyy-MM-dd through %tF and other values through their string form. A
            // null value prints as "null".
            text.append(value instanceof java.util.Date ? String.format("%tF", value) : value).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void changeBillStoresTheNewContractAndEndsTheOldOne() throws Exception {
        // Change bill 3001 adds HT-002 as the current version with contractstatus 1 and
        // businesstype 3.
        Jobs.run("l6", "call", MODEL, "hisVersionChange", "[\"@hlcm_contractapplybase:3001\"]");
        DynamicObject added = Jobs.rows("hlcm_contractsource", new QFilter("number", "=", "HT-002")).get(0);
        assertEquals("1 1 3 pay rise", fields(added.getLong("id"), "iscurrentversion", "contractstatus", "businesstype", "description"));
        // The old contract 2001 ends at contractstatus 2 with enddate 2024-06-30 and is no longer
        // latest.
        assertEquals("2 3 2024-06-30 false", fields(2001, "contractstatus", "signstatus", "enddate", "islatest"));
    }

    @Test
    public void cancelBillEndsTheContractAndDiscardsThePendingOne() throws Exception {
        Jobs.run("l6", "call", MODEL, "hisVersionChange", "[\"@hlcm_contractapplybase:3002\"]");
        // Cancel bill 3002 ends 2001 with sign status 4, end date 2025-03-31 and the bill's
        // reason.
        assertEquals("2 4 2025-03-31 moved away", fields(2001, "contractstatus", "signstatus", "enddate", "cancelreason"));
        // The pending contract 2010 is discarded with sign status 7 and is no longer latest.
        assertEquals("2 7 false", fields(2010, "contractstatus", "signstatus", "islatest"));
        assertEquals(2001L, Jobs.rows("hlcm_invalicontract").get(0).getLong("contractsource"));
        assertEquals("1", Jobs.rows("hlcm_invalicontract").get(0).getString("initdatasource"));
    }

    @Test
    public void invalidationIsLoggedAndRolledBack() throws Exception {
        // Arguments are employee 1001, change record 5001, end date 2024-12-31 and an empty
        // reason.
        Jobs.run("l6", "call", MODEL, "invalidContract", "1001", "5001", "\"2024-12-31\"", "\"\"");
        DynamicObject log = Jobs.rows("hlcm_invalidlog").get(0);
        // The log keeps event 2001, change record 5001 and employee 1001. The reason is stored as
        // "0", not as the empty string passed in.
        assertEquals("2001 5001 1001 0", log.getLong("event") + " " + log.getLong("chgrecord") + " " + log.getLong("employee") + " "
            + log.getString("invalidreason"));
        assertEquals("2 4 2024-12-31", fields(2001, "contractstatus", "signstatus", "enddate"));
        // Contract 2002 gets bsled 2024-12-31, the same date as 2001's end.
        assertEquals("2024-12-31", fields(2002, "bsled"));
        assertEquals("2 7", fields(2010, "contractstatus", "signstatus"));
        Recorder.clear();
        // Recorder is cleared before the rollback so its first line belongs to it; one version is
        // revised for change record 5001.
        IContractHisModel.getInstance().rollbackContract(Collections.singletonList(5001L));
        assertEquals("hismodel: reviseVersions 1 version(s)", Recorder.lines().get(0));
    }

    @Test
    public void employeeRollbackKeepsTheEndedVersionOfAnOverdueContract() throws Exception {
        Jobs.run("l6", "call", MODEL, "rollbackContractByEmp", "2001", "1001");
        // Rolling back contract 2001 for employee 1001 leaves it at status 2 with sign status 5.
        assertEquals("2 5", fields(2001, "contractstatus", "signstatus"));
    }

    @Test
    public void billsWithoutAKnownTypeOrTheirOldContractAreRejected() throws Exception {
        // An empty bill list only loads the "l6" data and changes nothing.
        Jobs.run("l6", "call", MODEL, "hisVersionChange", "[]");
        DynamicObject bill = Store.load("hlcm_contractapplybase", 3001L);
        // Type "9" and type "2" with no old contract must both throw IllegalArgumentException.
        for (String type : new String[]{"9", "2"}) {
            bill.set("businesstype", type);
            bill.set("oldcontract", null);
            try {
                IContractHisModel.getInstance().hisVersionChange(bill);
                fail(type);
            } catch (IllegalArgumentException e) {
                // After each rejection the three original rows are still the whole table.
                assertEquals(3, Jobs.rows("hlcm_contractsource").size());
            }
        }
        assertEquals(0, Recorder.lines().size());
    }

    @Test
    public void anFsProtocolStartingLaterLeavesTheLatestFlagToTheNewContract() throws Exception {
        JSONObject data = Jobs.data("l6");
        // Employee 1009 gets a labour contract HT-101 starting 2025-01-01 and an agreement FS-102
        // of protocol type 3 starting 2026-01-01.
        data.put("hlcm_contractapplynew", JSON.parseArray("[{\"id\": 3101, \"billno\": \"B-3101\", \"contractnumber\": \"HT-101\", "
            + "\"protocoltype\": \"1\", \"businesstype\": \"1\", \"signway\": \"1\", \"employee\": {\"id\": 1009}, \"startdate\": \"2025-01-01\"}]"));
        data.put("hlcm_otheragreements", JSON.parseArray("[{\"id\": 3102, \"billno\": \"B-3102\", \"contractnumber\": \"FS-102\", "
            + "\"protocoltype\": \"3\", \"businesstype\": \"1\", \"signway\": \"1\", \"employee\": {\"id\": 1009}, \"startdate\": \"2026-01-01\"}]"));
        Host.start(data, "call", MODEL, "hisVersionChange", "[\"@hlcm_contractapplynew:3101\",\"@hlcm_otheragreements:3102\"]");
        // Although FS-102 starts later, HT-101 keeps islatest true and FS-102 gets false.
        assertEquals("FS-102 false, HT-101 true", Jobs.rows("hlcm_contractsource", new QFilter("employee", "=", 1009L)).stream()
            .map(row -> row.getString("number") + " " + row.get("islatest")).sorted().collect(Collectors.joining(", ")));
    }
}
