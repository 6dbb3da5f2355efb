/*
 * Runs three ProxyUtils entry points, for the preview URL, the download URL and the keyword
 * replacement map, against the h26 and h26-demo data. With the h26 data, the URLs come back
 * unchanged and the map is empty. The h26-demo data gives fixed URLs and a two-entry map, and a
 * blank remark on its second bos_bizextplugin row empties the map again.
 */
package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import standin.Host;
import standin.Jobs;

public class ProxyUtilsTest {
    private static final String UTILS = ProxyUtils.class.getName();
    /**
     * Kept in quotes like the other JSON-style call arguments.
     */
    private static final String URL = "\"http://localhost/hr/a.docx\"";

    /**
     * Results in call order: preview URL, download URL, then the keyword map for bill 961 and
     * template 2001.
     */
    private static Object[] calls(String data) throws Exception {
        return new Object[]{Jobs.run(data, "call", UTILS, "attachmentPreviewRealUrl", URL),
            Jobs.run(data, "call", UTILS, "attachmentDownloadRealUrl", URL),
            Jobs.run(data, "call", UTILS, "getKeyWordRepMapWithCust", "@hlcm_contractapplybase:961", "@hlcm_contracttemplate:2001")};
    }

    @Test
    public void defaultPluginsKeepUrlsAndAddNoKeywords() throws Exception {
        Object[] results = calls("h26");
        assertEquals("http://localhost/hr/a.docx", results[0]);
        assertEquals("http://localhost/hr/a.docx", results[1]);
        assertEquals(Collections.emptyMap(), results[2]);
    }

    @Test
    public void registeredDemoPluginsAnswer() throws Exception {
        Object[] results = calls("h26-demo");
        assertEquals("test_Preview_URL", results[0]);
        assertEquals("test_Download_URL", results[1]);
        Map<String, String> expected = new HashMap<>();
        expected.put("templatenum", "TPL-1");
        expected.put("${工作地点}", "Shenzhen");
        assertEquals(expected, results[2]);
        JSONObject data = Jobs.data("h26-demo");
        data.getJSONArray("bos_bizextplugin").getJSONObject(1).put("remark", " ");
        assertEquals(Collections.emptyMap(), Host.start(data, "call", UTILS, "getKeyWordRepMapWithCust",
            "@hlcm_contractapplybase:961", "@hlcm_contracttemplate:2001"));
    }
}
