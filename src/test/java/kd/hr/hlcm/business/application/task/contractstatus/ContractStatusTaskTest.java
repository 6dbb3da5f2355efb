/*
 * Drives ContractStatusTask against prepared contract rows and reads back the current and
 * non-current versions in hlcm_contractsource. It also reads the raw text-history columns of the
 * two text tables. One run uses the "h1" data as given, one swaps in rows dated relative to today,
 * and one makes the run fail. Each run is judged only by the rows it leaves behind.
 */
package kd.hr.hlcm.business.application.task.contractstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Host;
import standin.Jobs;

public class ContractStatusTaskTest {
    /**
     * Fully qualified class name, passed to Jobs.run and Host.start as the task to execute.
     */
    private static final String TASK = ContractStatusTask.class.getName();

    /** The current ("1") or other versions: number, status, sign status, version start and end date. */
    private static List<String> versions(String current) {
        // Sorting by the whole string orders rows by contract number first, so the expected lists
        // are written in number order.
        return Jobs.rows("hlcm_contractsource", new QFilter("iscurrentversion", "=", current)).stream().map(dy -> dy.getString("number") + " "
                + dy.getString("contractstatus") + " " + dy.getString("signstatus") + " " + day(dy.getDate("bsed")) + " "
                + day(dy.getDate("enddate"))).sorted().collect(Collectors.toList());
    }

    /**
     * Formats a date as yyyy-MM-dd, or "-" for null, so a version without bsed or enddate still
     * gives a fixed-width token.
     */
    private static String day(Date date) {
        return date == null ? "-" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Reads straight from DB.tables() instead of through Jobs.rows, so the test sees the stored
     * ftexthisid column values in table order.
     */
    private static List<Object> textHis(String table) {
        return DB.tables().get(table).stream().map(row -> row.get("ftexthisid")).collect(Collectors.toList());
    }

    @Test
    public void dueContractTakesEffectEndedOneIsInvalidatedTextHistoryFilled() throws Exception {
        // The ContractStatusTask run uses the "h1" data unchanged.
        Jobs.run("h1", "task", TASK);
        // HT-011 moves from not yet in force to status 1 with a start date. HT-012 ends with
        // status 2 and sign status 5, and gets an end date of 2020-06-30. HT-013 stays at 0 and 3
        // with no dates.
        assertEquals(Arrays.asList("HT-011 1 3 2020-01-01 -", "HT-012 2 5 2020-07-01 2020-06-30", "HT-013 0 3 - -"), versions("1"));
        // Only contract 12, the one that ended, gets the cancel reason text checked here.
        assertEquals("到期终止", Jobs.rows("hlcm_contractsource", new QFilter("id", "=", 12L)).get(0).getString("cancelreason"));
        // The failure test shows this column still at 0 when the run stops early. A completed run
        // is expected to fill it with 42.
        assertEquals(Arrays.asList(42L), textHis("t_hlcm_signtext"));
        assertEquals(Arrays.asList(42L, 3L), textHis("t_hlcm_contracttext"));
    }

    @Test
    public void startOnTodayTakesEffectAndEndDateBeatsLastPlanBeatsPlan() throws Exception {
        // Truncating to midnight makes every derived date a whole day. The string compare with
        // day() output then cannot drift by time of day.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        String now = day(today);
        String tomorrow = day(HRDateTimeUtils.getNextDay(today));
        String yesterday = day(HRDateTimeUtils.addDay(today, -1));
        // The "h1" contract table is replaced by four rows. E1 and E2 are not yet in force and
        // start today and tomorrow. I1 and I2 are in force with competing end dates.
        JSONObject data = Jobs.data("h1");
        data.put("hlcm_contractsource", JSON.parseArray("["
                + "{id:1,boid:1,number:'E1',protocoltype:'1',contractstatus:'0',iscurrentversion:'1',signstatus:'3',startdate:'" + now + "'},"
                + "{id:2,boid:2,number:'E2',protocoltype:'1',contractstatus:'0',iscurrentversion:'1',signstatus:'3',startdate:'" + tomorrow + "'},"
                + "{id:3,boid:3,number:'I1',protocoltype:'1',contractstatus:'1',iscurrentversion:'1',signstatus:'1',lastplanenddate:'" + tomorrow
                + "',planenddate:'" + yesterday + "'},"
                + "{id:4,boid:4,number:'I2',protocoltype:'2',contractstatus:'1',iscurrentversion:'1',signstatus:'3',enddate:'" + now
                + "',planenddate:'" + yesterday + "'}]"));
        // Host.start runs the task on this edited data instead of the stored "h1" data that
        // Jobs.run would use.
        Host.start(data, "task", TASK);
        // E1 starts today and takes effect, while E2 starts tomorrow and waits. I1 stays in force
        // because its lastplanenddate of tomorrow wins over a planenddate of yesterday. I2 stays
        // at status 1 with enddate today, because enddate wins over the past planenddate.
        assertEquals(Arrays.asList("E1 1 3 " + now + " -", "E2 0 3 - -", "I1 1 1 - -", "I2 1 3 - " + now), versions("1"));
        // Two runs also leave non-current versions: a copy of E1 in force, and an ended I2 version
        // with status 2. That I2 version has bsed set to tomorrow and enddate set to today.
        assertEquals(Arrays.asList("E1 1 3 " + now + " -", "I2 2 3 " + tomorrow + " " + now), versions("0"));
    }

    @Test
    public void unknownProtocolTypeStopsTheRunBeforeAnyVersionOrTextUpdate() throws Exception {
        // Protocol type "9" on the first contract row is the value the task is expected to refuse.
        JSONObject data = Jobs.data("h1");
        data.getJSONArray("hlcm_contractsource").getJSONObject(0).put("protocoltype", "9");
        try {
            Host.start(data, "task", TASK);
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof KDException);
        }
        // The table still holds its three original rows and the sign text history is still 0. The
        // failure therefore comes before any version or text-history write.
        assertEquals(3, Jobs.rows("hlcm_contractsource").size());
        assertEquals(Arrays.asList(0L), textHis("t_hlcm_signtext"));
    }
}
