// Stand-in for the host platform's HR micro-service gateway: the other HR apps' servers answer here. Each call is
// recorded with its app, service, method and arguments; answers are built from the arguments or read from the store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Recorder;

public class HRMServiceHelper {
    public static Object invokeHRMPService(String app, String service, String method, Object... args) {
        return invoke(app, service, method, args);
    }

    public static Object invokeHRService(String app, String service, String method, Object... args) {
        return invoke(app, service, method, args);
    }

    private static Object invoke(String app, String service, String method, Object[] args) {
        Recorder.record(app, service + "." + method + text(args));
        switch (app + "." + service) {
            case "hrcs.IHRCSEContractService":
                return EContractServer.call(method, args);
            case "hrcs.IHRCSKeywordMappingService":
                return KeywordMappingServer.call(method, args);
            case "hrcs.IHRCSService":
            case "hrcs.IHRCSActivityService":
            case "hrcs.IHRCSPrivacyService":
            case "hrcs.IHRCSDataPermissionService":
                return HrcsServer.call(service, method, args);
            case "hlcm.IHLCMEContractNotifyService":
                // The e-signing callback service of the app's server: nothing comes back to the caller.
                return null;
            default:
                return MasterDataServer.call(app + "." + service + "." + method, args);
        }
    }

    static UnsupportedOperationException unsupported(String call) {
        return new UnsupportedOperationException("no stand-in answers " + call);
    }

    /** Arguments as short text: data entities as entity#id, beans as JSON. */
    static String text(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getDataEntityType().getName() + "#" + ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            StringJoiner joiner = new StringJoiner(", ", "[", "]");
            ((Collection<?>) value).forEach(item -> joiner.add(text(item)));
            return joiner.toString();
        }
        if (value instanceof Map) {
            StringJoiner joiner = new StringJoiner(", ", "{", "}");
            ((Map<?, ?>) value).forEach((k, v) -> joiner.add(k + "=" + text(v)));
            return joiner.toString();
        }
        return value == null || value.getClass().getName().startsWith("java.") ? String.valueOf(value) : JSON.toJSONString(value);
    }
}
