/*
 * Checks which share-center buttons a checklist activity offers, and that only a pending check
 * activity gets archive.
 */
package kd.hr.hlcm.business.domian.sharecenter.impl;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.hr.hlcm.business.domian.sharecenter.ButtonVisibleService;
import standin.Jobs;

public class ButtonVisibleServiceImplTest {
    @SuppressWarnings("unchecked")
    private static String buttons(long activityId) throws Exception {
        Map<String, Object> result = (Map<String, Object>) Jobs.run("l5", "call", ButtonVisibleService.class.getName(), "buttonVisible",
                "{\"activityId\":" + activityId + ",\"activityNumber\":\"hlcm_electric_checklist\"}");
        Map<String, Object> data = (Map<String, Object>) result.get("data");
        List<Map<String, String>> list = (List<Map<String, String>>) data.getOrDefault("buttons", Collections.emptyList());
        return result.get("code") + " " + list.stream().map(button -> button.get("btnkey")).collect(Collectors.joining(","));
    }

    @Test
    public void onlyAPendingCheckActivityOffersArchive() throws Exception {
        // Activity 5501 offers archive and 5502 does not. The unknown id 42 answers 301 with no
        // buttons.
        assertEquals("300 signout,tblrefresh,archive", buttons(5501L));
        assertEquals("300 signout,tblrefresh", buttons(5502L));
        assertEquals("301 ", buttons(42L));
    }
}
