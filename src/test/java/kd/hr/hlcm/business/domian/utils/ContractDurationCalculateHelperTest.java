/*
 * Covers how ContractDurationCalculateHelper and its entry variant derive one of start date, end
 * date and period from the other two. The form path is checked through the recorded client actions
 * or bill fields, and the date arithmetic through getCalculatedDate directly. A term counts both
 * its first and last day, so one year from 2023-07-01 ends on 2024-06-30 rather than 2024-07-01.
 */
package kd.hr.hlcm.business.domian.utils;

import static kd.hr.hlcm.business.domian.utils.ContractDurationCalculateHelper.CalculateFieldEnum.END_DATE;
import static kd.hr.hlcm.business.domian.utils.ContractDurationCalculateHelper.CalculateFieldEnum.START_DATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.common.enums.DateTimeUnitEnum;
import standin.Host;
import standin.Jobs;
import standin.Recorder;
import standin.StandInView;
import standin.Store;

public class ContractDurationCalculateHelperTest {
    /**
     * One shared instance from getInstance serves every test; the tests keep no state of their own
     * in it.
     */
    private static final ContractDurationCalculateHelper HELPER = ContractDurationCalculateHelper.getInstance();

    private static Date day(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    /**
     * Formats the end date reached from 2023-07-01 for a unit and a period given as decimal text,
     * so YEAR with "1" gives "2024-06-30".
     */
    private static String end(DateTimeUnitEnum unit, String period) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").format(HELPER.getCalculatedDate(unit, new BigDecimal(period), day("2023-07-01"), END_DATE));
    }

    @Test
    public void aStartDateAndMonthsGiveTheEndDateAndTwoDatesGiveThePeriod() throws Exception {
        // Changing startdate on the l17 model is expected to push the computed end date to the
        // client as the first recorded line.
        Jobs.run("l17", "call", ContractDurationCalculateHelper.class.getName(), "calcContractDurationRelatedFields", "@model", "startdate");
        assertEquals("form: client action u {v=2024-03-14, k=enddate}", Recorder.lines().get(0));
        // The entry helper works on row 0 of entryentity and writes entryperiod straight to the
        // model value instead of through a client action.
        Jobs.run("l17", "call", ContractDurationCalculateEntryHelper.class.getName(), "calcContractDurationRelatedFields",
                "@hlcm_contractapplybase:1701:entryentity:0", "entryenddate");
        assertEquals(Collections.singletonList("form: value entryperiod = 1.0"), Recorder.lines());
    }

    @Test
    public void halfAYearIsSixMonthsAlsoBackFromTheEndDate() throws Exception {
        JSONObject data = Jobs.data("l17");
        // Switching the view's id to 1702 makes the "@model" reference work on that bill instead
        // of the default one.
        data.getJSONObject("$view").put("id", 1702);
        Host.start(data, "call", ContractDurationCalculateHelper.class.getName(), "calcContractDurationRelatedFields", "@model", "period");
        // With an end date present, changing period computes the start date backwards, and the
        // half year is expected to count as six months here.
        assertEquals("form: client action u {v=2025-03-01, k=startdate}", Recorder.lines().get(0));
        Jobs.run("l17", "call", ContractDurationCalculateEntryHelper.class.getName(), "calcContractDurationRelatedFields",
                "@hlcm_contractapplybase:1702:entryentity:0", "entryperiod");
        assertTrue(Recorder.lines().get(0).startsWith("form: value entrystartdate = Sat Mar 01 "));
    }

    @Test
    public void theTermCountsBothEndDaysAndEachUnitRoundsItsFraction() throws Exception {
        assertEquals("2024-06-30", end(DateTimeUnitEnum.YEAR, "1"));
        // Going back from an end date undoes the first case: one YEAR ending 2024-06-30 starts
        // 2023-07-01.
        assertEquals(day("2023-07-01"), HELPER.getCalculatedDate(DateTimeUnitEnum.YEAR, BigDecimal.ONE, day("2024-06-30"), START_DATE));
        assertEquals("2023-12-31", end(DateTimeUnitEnum.YEAR, "0.5"));
        assertEquals("2023-08-15", end(DateTimeUnitEnum.MONTH, "1.5"));
        assertEquals("2023-07-08", end(DateTimeUnitEnum.WEEK, "1.1"));
        assertEquals("2023-07-03", end(DateTimeUnitEnum.DAY, "2.3"));
        // For START_DATE the given date is the end, so one WEEK ending 2023-07-01 starts
        // 2023-06-25, seven days counted inclusively.
        assertEquals(day("2023-06-25"), new ContractDurationCalculateEntryHelper(null)
                .getCalculatedDate(DateTimeUnitEnum.WEEK, BigDecimal.ONE, day("2023-07-01"), ContractDurationCalculateEntryHelper.CalculateFieldEnum.START_DATE));
    }

    @Test
    public void aPeriodWithOnlyAnEndDateGivesTheStartAndAnEndBeforeTheStartGivesNoPeriod() throws Exception {
        // The bill is created empty from the l17 data, and the view gives the helper a model over
        // it.
        Store.load(Jobs.data("l17"));
        DynamicObject bill = Store.create("hlcm_contractapplybase");
        StandInView view = new StandInView(bill);
        bill.set("enddate", day("2024-12-31"));
        bill.set("period", new BigDecimal(2));
        // With periodunit "1", a period of 2 ending 2024-12-31 is expected to start on 2023-01-01,
        // which is two years counted inclusively.
        bill.set("periodunit", "1");
        HELPER.calcContractDurationRelatedFields(view.getModel(), "period");
        assertEquals(day("2023-01-01"), bill.getDate("startdate"));

        bill.set("period", null);
        // An end date of 2022-12-01 falls before the start date 2023-01-01 kept from above, so the
        // period is expected to become zero rather than negative.
        bill.set("enddate", day("2022-12-01"));
        HELPER.calcContractDurationRelatedFields(view.getModel(), "startdate");
        assertEquals(BigDecimal.ZERO, bill.get("period"));
        bill.set("enddate", null);
        // With no end date left, a change to enddate is expected to leave the period of 3
        // untouched.
        bill.set("period", new BigDecimal(3));
        HELPER.calcContractDurationRelatedFields(view.getModel(), "enddate");
        assertEquals(new BigDecimal(3), bill.get("period"));
    }
}
