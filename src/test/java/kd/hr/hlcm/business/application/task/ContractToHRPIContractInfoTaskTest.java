/*
 * Runs ContractToHRPIContractInfoTask. Current contracts 201 and 202 are copied into contract info
 * rows with their number, status 1 and employee. Each contract's file is attached to its info row,
 * replacing the old attachments, and an attachment with an empty size is skipped.
 */
package kd.hr.hlcm.business.application.task;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import standin.Host;
import standin.Jobs;

public class ContractToHRPIContractInfoTaskTest {
    @Test
    public void copiesCurrentContractsIntoContractInfoAndReplacesTheirAttachments() throws Exception {
        Jobs.run("h4", "task", ContractToHRPIContractInfoTask.class.getName());
        List<String> infos = Jobs.rows("hrpi_contractinfo").stream().map(dy -> dy.getLong("contractid") + " " + dy.getString("number")
                + " " + dy.getString("contractstatus") + " " + dy.getLong("employee")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("201 HT-201 1 51", "202 HT-202 1 52"), infos);
        // The info row for contract 201 is created by the run, so its id is looked up to match the
        // attachment's finterid.
        long newInfo = Jobs.rows("hrpi_contractinfo", new QFilter("contractid", "=", 201L)).get(0).getLong("id");
        List<String> files = Jobs.rows("bos_attachment", new QFilter("fbilltype", "=", "hrpi_contractinfo")).stream()
                .map(dy -> dy.getString("finterid") + " " + dy.getString("fattachmentname")).sorted().collect(Collectors.toList());
        // Contract 202's file lands on existing info 301, and 201's file lands on the new row.
        assertEquals(Arrays.asList(newInfo + " HT-201.pdf", "301 HT-202.pdf"), files);
    }

    @Test
    public void skipsAttachmentWithoutSize() throws Exception {
        JSONObject data = Jobs.data("h4");
        // An empty fattachmentsize must make the task leave HT-201.pdf out.
        data.getJSONArray("bos_attachment").getJSONObject(0).put("fattachmentsize", "");
        Host.start(data, "task", ContractToHRPIContractInfoTask.class.getName());
        assertEquals(0, Jobs.rows("bos_attachment", new QFilter("fbilltype", "=", "hrpi_contractinfo"),
                new QFilter("fattachmentname", "=", "HT-201.pdf")).size());
    }
}
