/*
 * Checks the invalidation-log service. A single save and a batch save must each write a row with
 * the event, change record, employee, reason, the acting user and a modify time. A query by change
 * records must return the matching logs with the newest first. Rows are read back and flattened to
 * one string, so each assertion compares every field at once.
 */
package kd.hr.hlcm.business.domian.service.log.impl;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.service.log.IInvalidLogService;
import standin.Jobs;

public class InvalidLogServiceImplTest {
    private static final IInvalidLogService SERVICE = IInvalidLogService.getInstance();

    /**
     * Flattens a log row to "event chgrecord employee reason creator hasModifyTime", so a missing
     * modify time shows as false instead of a date.
     */
    private static String log(DynamicObject row) {
        return row.getLong("event") + " " + row.getLong("chgrecord") + " " + row.getLong("employee") + " " + row.getString("invalidreason") + " "
            + row.getLong("creator") + " " + (row.getDate("modifytime") != null);
    }

    @Test
    public void logIsSavedWithItsEventChangeRecordEmployeeReasonAndTheUser() throws Exception {
        Jobs.run("l12", "call", IInvalidLogService.class.getName(), "saveLog", "2009", "5009", "1009", "\"2\"");
        // The creator is expected to be 7, which is not one of the values passed to saveLog.
        assertEquals("2009 5009 1009 2 7 true", log(Jobs.rows("hlcm_invalidlog", new QFilter("chgrecord", "=", 5009L)).get(0)));
    }

    @Test
    public void batchWritesOneLogPerChangeRecordAndQueriesGiveTheNewestFirst() throws Exception {
        // LinkedHashMap keeps the change-record-to-employee pairs in order, and each entry should
        // yield its own log row.
        Map<Long, Long> records = new LinkedHashMap<>();
        records.put(5010L, 1010L);
        records.put(5011L, 1011L);
        // Runs queryLog with no change records against the l12 data. The direct service calls
        // below expect rows from that data, such as the two earlier logs of change record 5001.
        Jobs.run("l12", "call", IInvalidLogService.class.getName(), "queryLog", "[]");
        SERVICE.batchSaveLog(2010L, records, "3");
        assertEquals("2010 5011 1011 3 7 true", log(Jobs.rows("hlcm_invalidlog", new QFilter("chgrecord", "=", 5011L)).get(0)));
        DynamicObject[] found = SERVICE.queryLog(java.util.Arrays.asList(5001L, 5010L));
        // Three rows must match. The new log for 5010 comes first with employee 1010, then the
        // logs of 5001 with event 2002 before 2001, which shows newest-first ordering.
        assertEquals("3 2010 1010 2002 2001", found.length + " " + found[0].getLong("event") + " " + found[0].getLong("employee") + " "
            + found[1].getLong("event") + " " + found[2].getLong("event"));
    }
}
