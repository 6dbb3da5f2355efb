/*
 * Runs HLCMSyncFieldTask, which picks employees by number or by creation-time window. It rewrites
 * org, position and relation fields of their sign bills, contract rows and hired persons from the
 * assignment. A bill takes the relation whose orgrelseq matches its own, and the contract version
 * in effect is revised and written onto the current contract row. Missing or malformed parameters
 * stop the run with nothing written.
 */
package kd.hr.hlcm.business.application.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import standin.Host;
import standin.Jobs;
import standin.Recorder;
import standin.Store;

public class HLCMSyncFieldTaskTest {
    private static final String TASK = HLCMSyncFieldTask.class.getName();

    /** ermanorg, adminororg, ermanperorg, assignment and the entity's own fields of its one row. */
    private static String row(String entity, String... fields) {
        // Each field is read with getLong from the entity's first row, so reference fields are
        // compared by their ids.
        return Stream.concat(Stream.of("ermanorg", "adminororg", "ermanperorg", "assignment"), Stream.of(fields))
                .map(Jobs.rows(entity).get(0)::getLong).map(String::valueOf).collect(Collectors.joining(" "));
    }

    @Test
    public void resyncsBillContractVersionAndHiredPersonFromTheAssignment() throws Exception {
        // The number list carries spaces and an empty item between the two numbers, and the run
        // must still select E051.
        Jobs.run("h5", "task", TASK, "empnumber= E051,,E052 ");
        assertEquals("11 12 13 92 11 21 22 23 24", row("hlcm_contractapplybase", "org", "curcompany", "curdept", "curpostion", "curjob"));
        // the revised version in effect is written onto the current contract row
        assertEquals("11 12 13 92 21 22 23 24", row("hlcm_contractsource", "curcompany", "curdept", "curpostion", "curjob"));
        // Contract row 512 is also rewritten and must hold department 25.
        assertEquals(25L, Store.load("hlcm_contractsource", 512L).getLong("curdept"));
        assertEquals("11 12 13 92 601 31 32", row("hlcm_hiredperson", "empposrel", "laborrelstatus", "laborreltype"));
        // The history model must record that two versions were revised.
        assertTrue(Recorder.lines().contains("hismodel: reviseVersions 2 version(s)"));
    }

    @Test
    public void eachBillOfOneEmployeeTakesTheRelationOfItsOwnSeq() throws Exception {
        JSONObject data = Jobs.data("h5");
        // A second bill of the same employee with orgrelseq 2, plus a relation with seq 2 and
        // position 33, lets the test tell which relation each bill takes.
        JSONObject bill = (JSONObject) data.getJSONArray("hlcm_contractapplybase").getJSONObject(0).clone();
        bill.put("id", 505);
        bill.put("orgrelseq", 2);
        data.getJSONArray("hlcm_contractapplybase").add(bill);
        data.getJSONArray("hrpi_empposorgrel").add(JSON.parseObject(
                "{\"id\":602,\"assignment\":{\"id\":92},\"orgrelseq\":2,\"company\":{\"id\":21},\"adminorg\":{\"id\":22},\"position\":{\"id\":33},\"job\":{\"id\":24}}"));
        Host.start(data, "task", TASK, "empnumber=E051");
        assertEquals(23L, Store.load("hlcm_contractapplybase", 501L).getLong("curpostion"));
        assertEquals(33L, Store.load("hlcm_contractapplybase", 505L).getLong("curpostion"));
    }

    @Test
    public void numbersOrCreationWindowSelectAndBadParametersStopTheRun() throws Exception {
        // E999 matches no employee, yet the creation window selects the row, so ermanorg becomes
        // 11.
        Jobs.run("h5", "task", TASK, "empnumber=E999", "createtime_range=2020-06-01~2020-06-02");
        assertEquals(11L, Jobs.rows("hlcm_hiredperson").get(0).getLong("ermanorg"));
        List<Class<?>> errors = Arrays.asList(KDBizException.class, IllegalArgumentException.class, KDBizException.class);
        // Three bad runs: no parameter, a range without a tilde, and a range whose end is not
        // yyyy-MM-dd. They fail with KDBizException, IllegalArgumentException and KDBizException,
        // in that order.
        String[][] params = {{}, {"createtime_range=2020-06-01"}, {"createtime_range=2020-06-01~06/02/2020"}};
        for (int i = 0; i < params.length; i++) {
            try {
                Jobs.run("h5", "task", TASK, params[i]);
                fail();
            } catch (InvocationTargetException e) {
                assertEquals(errors.get(i), e.getCause().getClass());
            }
            // After each failed run the hired person still has ermanorg 0, so the failure happened
            // before any write.
            assertEquals(0L, Jobs.rows("hlcm_hiredperson").get(0).getLong("ermanorg"));
        }
    }
}
