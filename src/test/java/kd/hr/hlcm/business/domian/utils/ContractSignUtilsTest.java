/*
 * Runs the bill-sync event for business key 7001 on the h14 data and reads the credential type and
 * number written to change bill 9001. The credential rows are edited between runs to show the
 * order in which one is chosen. The same run also fills the household register and residential
 * address by their address types.
 */
package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.application.event.ContractBillSyncEventServicePlugin;
import standin.Host;
import standin.Jobs;
import standin.Store;

public class ContractSignUtilsTest {
    /**
     * Event payload naming business key 7001 and assignment 300, the same for every run.
     */
    private static final String SOURCE = "[{\"businesskey\":\"7001\",\"employee\":{\"assignment\":{\"id\":\"300\"}}}]";

    /**
     * Each call starts a new run with the data as it stands, so edits to the JSON take effect on
     * the next call. The result is "cardtype-id cardnumber".
     */
    private static String card(JSONObject data) throws Exception {
        Host.start(data, "event", ContractBillSyncEventServicePlugin.class.getName(), "7001", SOURCE);
        DynamicObject bill = Store.load("hlcm_contractapplychange", 9001L);
        return bill.getLong("cardtype.id") + " " + bill.getString("cardnumber");
    }

    @Test
    public void personInfoTakesTheCredentialByTypeThenMajorFlagAndTheAddressesByType() throws Exception {
        JSONObject data = Jobs.data("h14");
        assertEquals("1010 B2", card(data));
        DynamicObject bill = Store.load("hlcm_contractapplychange", 9001L);
        assertEquals("Hangzhou Shenzhen", bill.getString("householdregister") + " " + bill.getString("residentialaddress"));
        JSONArray credentials = data.getJSONArray("hrpi_percre");
        // Each edit takes away the credential picked before, so the next one in the selection
        // order wins: first 1030 C3, then 1020 A1.
        credentials.remove(1);
        credentials.getJSONObject(0).put("ismajor", false);
        assertEquals("1030 C3", card(data));
        credentials.getJSONObject(1).put("ismajor", false);
        assertEquals("1020 A1", card(data));
    }
}
