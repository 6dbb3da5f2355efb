/*
 * Checks the contract-version revision service on the l10 data. queryContracts finds an employee's
 * current contract and reports its boid, type, company, text history and actual end date.
 * reviseVersion then writes a new type and company onto the version rows 2002 and 2003, while row
 * 2001 keeps its values. The version helper reads one row's type and company, so each assertion
 * compares all three rows in one string.
 */
package kd.hr.hlcm.business.domian.service.revise.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.hr.hlcm.business.domian.service.revise.IReviseVersionService;
import standin.Jobs;
import standin.Recorder;
import standin.Store;

public class ReviseVersionServiceImplTest {
    /**
     * Returns "contracttypeId signedcompanyId" for one hlcm_contractsource row.
     */
    private static String version(long id) {
        return Store.load("hlcm_contractsource", id).getLong("contracttype.id") + " " + Store.load("hlcm_contractsource", id).getLong("signedcompany.id");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void currentContractsAreFoundAndTheirEarlierVersionsRevised() throws Exception {
        List<Map<String, Object>> found = (List<Map<String, Object>>) Jobs.run("l10", "call", IReviseVersionService.class.getName(),
            "queryContracts", "{\"empnumber\":[\"E001\"]}");
        Map<String, Object> contract = found.get(0);
        // Expects one contract with boid 2001, type 11, company 6010, first text-history id 5 and
        // actual end date 2025-06-30.
        assertEquals("1 2001 11 6010 5 2025-06-30", found.size() + " " + contract.get("boid") + " " + contract.get("contracttype") + " "
            + contract.get("signedcompany") + " " + ((Long[]) contract.get("texthis"))[0] + String.format(" %tF", contract.get("actualenddate")));
        contract.put("contracttype", 12L);
        // Company 600 goes in, but the versions end with 6000, and the last test shows that 999 is
        // not written. The stored company is therefore resolved, not copied from the sent value.
        contract.put("signedcompany", 600L);
        Map<String, Object> revise = new HashMap<>();
        // Sends only these five keys, unlike the last test, which passes the whole queried map.
        for (String key : new String[]{"boid", "contracttype", "signedcompany", "periodtype", "maincontract"}) {
            revise.put(key, contract.get(key));
        }
        IReviseVersionService.getInstance().reviseVersion(Collections.singletonList(revise));
        // The second recorded line must report that exactly one version was revised.
        assertEquals("hismodel: reviseVersions 1 version(s)", Recorder.lines().get(1));
        assertEquals("11 6010|12 6000|12 6000", version(2001) + "|" + version(2002) + "|" + version(2003));
    }

    @Test
    public void noFilterIsRefusedAndNoBoidRevisesNothing() throws Exception {
        // A boid of 0 must revise nothing and record no line.
        Jobs.run("l10", "call", IReviseVersionService.class.getName(), "reviseVersion", "[{\"boid\":0,\"contracttype\":12}]");
        assertEquals(0, Recorder.lines().size());
        try {
            // An empty filter map must be refused with "no match param".
            IReviseVersionService.getInstance().queryContracts(Collections.emptyMap());
            fail();
        } catch (KDBizException e) {
            assertEquals("no match param", e.getMessage());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void wholeQueriedMapKeepsVersionIdsAndUnknownCompany() throws Exception {
        List<Map<String, Object>> found = (List<Map<String, Object>>) Jobs.run("l10", "call", IReviseVersionService.class.getName(),
            "queryContracts", "{\"empnumber\":[\"E001\"]}");
        found.get(0).put("contracttype", 12L);
        found.get(0).put("signedcompany", 999L);
        // Sends the whole queried map with type 12 and the unknown company 999. Row 2002 takes
        // type 12 but keeps company 6010.
        IReviseVersionService.getInstance().reviseVersion(found);
        assertEquals("11 6010|12 6010|12 6000", version(2001) + "|" + version(2002) + "|" + version(2003));
    }
}
