// Stand-in for the host platform's cross-cloud service dispatcher: the other clouds' servers answer here, each call
// recorded. The safe-URL service gives the long URL back as the link, having no short-link server behind it.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import standin.Recorder;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        Recorder.record(cloud + "." + app, service + "." + method + Arrays.asList(args));
        if ("IHBSSSafeUrlService".equals(service) && "longToShortByConfig".equals(method)) {
            return new SafeUrlDTO((String) args[0]);
        }
        throw new UnsupportedOperationException("no stand-in answers " + app + "." + service + "." + method);
    }
}
