/*
 * Runs AutoArchiveTask on a sign bill and checks three things: the bill's business and handle
 * status with its activity's process status, the contract created, and the batch consent call
 * Recorder captured. The second test first holds the bill back with a very large compSignDays. It
 * then reruns with the default and checks that an existing HT-031 contract is not duplicated.
 */
package kd.hr.hlcm.business.application.task.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Host;
import standin.Jobs;
import standin.Recorder;

public class AutoArchiveTaskTest {
    private static final String TASK = AutoArchiveTask.class.getName();
    /**
     * The exact Recorder line expected when the task consents the activity task with id 41 in a
     * batch.
     */
    private static final String CONSENT = "hrcs: IHRCSActivityService.batchConsentTask[[41], ]";

    /**
     * Joins businessstatus, handlestatus and the first activity's processstatus into a
     * three-character code. "743" is the archived state and "111" the untouched one.
     */
    private static String billStatus() {
        DynamicObject bill = Jobs.rows("hlcm_contractapplybase").get(0);
        return bill.getString("businessstatus") + bill.getString("handlestatus") + Jobs.rows("hlcm_activity").get(0).getString("processstatus");
    }

    @Test
    public void dueCheckArchivesTheBillMakesItsContractAndConsentsTheTask() throws Exception {
        Jobs.run("h2", "task", TASK);
        assertEquals("743", billStatus());
        List<DynamicObject> contracts = Jobs.rows("hlcm_contract", new QFilter("number", "=", "HT-031"));
        assertEquals(1, contracts.size());
        assertEquals("1", contracts.get(0).getString("contractstatus"));
        // Lines are compared with contains because other calls may be recorded around the consent.
        assertTrue(Recorder.lines().contains(CONSENT));
    }

    @Test
    public void recentCheckWaitsAndArchivedContractIsNotMadeAgainForAPaperBill() throws Exception {
        JSONObject data = Jobs.data("h2");
        // signway "2" is set on the bill, and the activity id is changed in both the activity
        // instance and the hlcm_activity row, so the two records still agree.
        data.getJSONArray("hlcm_contractapplybase").getJSONObject(0).put("signway", "2");
        data.getJSONArray("hrcs_activityins").getJSONObject(0).getJSONObject("activity").put("id", 1013);
        data.getJSONArray("hlcm_activity").getJSONObject(0).getJSONObject("activityins").getJSONObject("activity").put("id", 1013);
        // A current, in-force HT-031 version is added before the run, so the task finds the
        // contract number already present.
        data.put("hlcm_contractsource", JSON.parseArray("[{id:9,boid:9,number:'HT-031',iscurrentversion:'1',contractstatus:'1'}]"));
        // With compSignDays at 1000000 the check is too recent to be due, so the bill must stay at
        // "111".
        Host.start(data, "task", TASK, "compSignDays=1000000");
        assertEquals("111", billStatus());
        // The same edited data is run again without the parameter, so the default window applies
        // and the bill is archived.
        Host.start(data, "task", TASK);
        assertEquals("743", billStatus());
        // Exactly one HT-031 row is expected, so no second contract is made for this bill.
        assertEquals(1, Jobs.rows("hlcm_contract", new QFilter("number", "=", "HT-031")).size());
        assertTrue(Recorder.lines().contains(CONSENT));
    }
}
