/*
 * Runs ContractWarningTask and reads hlcm_prewarn as sorted "contract warntype" pairs. The first
 * test widens the SOON_MONTH window so each of contracts 71 to 73 gets its own warning type, and
 * the hired person's startstatus is checked. The second test removes every cause and expects no
 * warning.
 */
package kd.hr.hlcm.business.application.task.workbench;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import standin.Host;
import standin.Jobs;

public class ContractWarningTaskTest {
    private static final String TASK = ContractWarningTask.class.getName();

    private static List<String> warnings() {
        return Jobs.rows("hlcm_prewarn").stream().map(dy -> dy.getLong("contract") + " " + dy.getString("warntype")).sorted()
                .collect(Collectors.toList());
    }

    @Test
    public void warnsExpiredSoonExpiringAndCompanyChangedContractsAndArchivesHiredPerson() throws Exception {
        // SOON_MONTH=12000 months makes the expiring-soon window wide enough to include contract
        // 72.
        Jobs.run("h3", "task", TASK, "SOON_MONTH=12000");
        assertEquals(Arrays.asList("71 1", "72 2", "73 3"), warnings());
        assertEquals("4", Jobs.rows("hlcm_hiredperson").get(0).getString("startstatus"));
    }

    @Test
    public void excludedSignStatusQuitEmployeeAndDefaultWindowLeaveNoWarning() throws Exception {
        JSONObject data = Jobs.data("h3");
        // signstatus "3" on the first contract row is expected to exclude it from warnings.
        data.getJSONArray("hlcm_contractsource").getJSONObject(0).put("signstatus", "3");
        // Setting ishired "0" on the third employment relation marks that employee as having left.
        data.getJSONArray("hrpi_empentrel").getJSONObject(2).put("ishired", "0");
        // A non-numeric SOON_MONTH falls back to the default window, which is expected to catch
        // nothing.
        Host.start(data, "task", TASK, "SOON_MONTH=x");
        assertEquals(Collections.emptyList(), warnings());
    }
}
