// Stand-in for the host platform's log privacy helper: masks the named properties in a copy for logging.
package kd.hr.hbp.common.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogPrivacyUtil {
    public static Map<String, Object> filterPrivacyProp(Map<String, ?> map, List<String> props) {
        Map<String, Object> copy = new LinkedHashMap<>(map);
        for (String prop : props) {
            if (copy.get(prop) != null) {
                copy.put(prop, "***");
            }
        }
        return copy;
    }
}
