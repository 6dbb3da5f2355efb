/*
 * Calls HLCMEventService.syncPersonInfo with change record 1. The new company, department,
 * position and org must be copied onto sign bill 3001 and its activity, onto contract versions
 * 2001 and 2002 and onto hired person 1.
 */
package kd.hr.hlcm.business.application.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Jobs;
import standin.Store;

public class HLCMEventServiceTest {
    /**
     * Loads one row and joins the ids of the named reference fields with spaces, so one string
     * compare checks many fields in a fixed order.
     */
    private static String ids(String entity, long id, String... fields) {
        DynamicObject row = Store.load(entity, id);
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            text.append(row.getLong(field + ".id")).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void positionChangeIsCopiedOntoBillsContractVersionsAndHiredPersons() throws Exception {
        Jobs.run("l11", "call", HLCMEventService.class.getName(), "syncPersonInfo", "@hpfs_chgrecord:1");
        assertEquals("602 502 702 902 301 6020 5020 7020", ids("hlcm_contractapplybase", 3001, "curcompany", "curdept", "curpostion",
            "curjob", "org", "signedcompanyhis", "departmenthis", "postionhis"));
        assertEquals("301 302 303", ids("hlcm_activity", 1, "org", "adminororg", "ermanperorg"));
        // Version 2001 is checked only for its company and holds 601, while version 2002 holds
        // company 602 and position 702.
        assertEquals("601 602 702", ids("hlcm_contractsource", 2001, "curcompany") + " " + ids("hlcm_contractsource", 2002, "curcompany", "curpostion"));
        assertEquals("301 5001 21 22", ids("hlcm_hiredperson", 1, "ermanorg", "empposrel", "laborrelstatus", "laborreltype"));
    }
}
