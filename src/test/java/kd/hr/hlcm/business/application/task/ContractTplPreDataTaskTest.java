/*
 * Runs ContractTplPreDataTask. It presets template EG21991231_S with an attachment, a keyword
 * mapping of 16 entries and one use range row, then sets its schedule to status 0. A second run
 * must not add a second attachment, mapping or use range row. When another template already holds
 * the number, the task only disables the schedule.
 */
package kd.hr.hlcm.business.application.task;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import standin.Host;
import standin.Jobs;

public class ContractTplPreDataTaskTest {
    private static final String TASK = ContractTplPreDataTask.class.getName();

    @Test
    public void presetsTemplateAttachmentMappingAndUseRangeOnceThenDisablesItself() throws Exception {
        Jobs.run("h8", "task", TASK);
        assertEquals("EG21991231_S", Jobs.rows("hlcm_contracttemplate").get(0).getString("number"));
        assertEquals("0", Jobs.rows("sch_schedule").get(0).getString("status"));
        // a rerun keeps one attachment and one mapping
        new ContractTplPreDataTask().execute(RequestContext.get(), Collections.emptyMap());
        assertEquals(1, Jobs.rows("bos_attachment").size());
        assertEquals(1, Jobs.rows("hrcs_keywordmapping").size());
        assertEquals(16, Jobs.rows("hrcs_keywordmapping").get(0).getDynamicObjectCollection("entryentity").size());
        List<Map<String, Object>> useRange = DB.tables().get("t_hlcm_contracttemp_u");
        assertEquals(1, useRange.size());
        // The single use range row links template id 1555680070209637376 to use org 100000.
        assertEquals(Arrays.asList(1555680070209637376L, 100000L), Arrays.asList(useRange.get(0).get("fdataid"), useRange.get(0).get("fuseorgid")));
    }

    @Test
    public void numberHeldByAnotherTemplateOnlyDisablesTheSchedule() throws Exception {
        JSONObject data = Jobs.data("h8");
        // Template 9 already holds the preset number, so no template, attachment or use range row
        // may be added.
        data.put("hlcm_contracttemplate", JSON.parseArray("[{\"id\":9,\"number\":\"EG21991231_S\"}]"));
        Host.start(data, "task", TASK);
        assertEquals("0", Jobs.rows("sch_schedule").get(0).getString("status"));
        assertEquals(1, Jobs.rows("hlcm_contracttemplate").size());
        assertEquals(Collections.emptyList(), Jobs.rows("bos_attachment"));
        assertEquals(Collections.emptyList(), DB.tables().get("t_hlcm_contracttemp_u"));
    }
}
