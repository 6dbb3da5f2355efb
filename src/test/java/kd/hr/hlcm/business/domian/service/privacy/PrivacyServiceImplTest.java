/*
 * Checks the privacy-statement service. A query asks the HR common privacy service for the
 * statement that applies to the current user, and signing forwards the statement id with a modify
 * time. When the statement row is gone, the page comes from the app parameter
 * hlcmprivacystatement. When that is gone too, the query yields null.
 */
package kd.hr.hlcm.business.domian.service.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;
import standin.Jobs;
import standin.Recorder;
import standin.Store;

public class PrivacyServiceImplTest {
    private static final IPrivacyService SERVICE = IPrivacyService.getInstance();

    @Test
    @SuppressWarnings("unchecked")
    public void statementIsQueriedForTheUserAndSigned() throws Exception {
        Tuple<Boolean, Object> query = (Tuple<Boolean, Object>) Jobs.run("l9", "call", IPrivacyService.class.getName(), "queryPrivacy",
            "\"queryPrivacy\"");
        assertEquals("true 91", query.item1 + " " + ((Map<String, Object>) query.item2).get("id"));
        // The request is for system statements of user 1, grouped under page hlcm_empinfoconfirm
        // with value 2.
        assertEquals("hrcs: IHRCSPrivacyService.queryPrivacy[{system=true, user=1, group={hlcm_empinfoconfirm=[2]}}]", Recorder.lines().get(0));
        assertTrue(SERVICE.signPrivacy(91L).item1);
        assertTrue(Recorder.lines().get(1).startsWith("hrcs: IHRCSPrivacyService.signPrivacy[[{system=true, modifyTime="));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pageFallsBackToTheAppParameterThenToNone() throws Exception {
        Tuple<Boolean, Object> sign = (Tuple<Boolean, Object>) Jobs.run("l9", "call", IPrivacyService.class.getName(), "signPrivacy", "99");
        // The unknown statement 99 returns a false tuple whose message names the id, instead of
        // throwing.
        assertEquals("false no privacy statement [99]", sign.item1 + " " + sign.item2);
        // With statement 91 deleted, the same query must return 92, which is reached through the
        // app parameter.
        Store.delete("privacystatement", new QFilter("id", "=", 91L));
        assertEquals(92L, ((Map<String, Object>) SERVICE.queryPrivacy("queryPrivacy").item2).get("id"));
        // Once the parameter is also deleted, queryPrivacy returns null instead of a tuple.
        Store.delete("hpfs_appparam", new QFilter("paramkey", "=", "hlcmprivacystatement"));
        assertNull(SERVICE.queryPrivacy("queryPrivacy"));
    }
}
