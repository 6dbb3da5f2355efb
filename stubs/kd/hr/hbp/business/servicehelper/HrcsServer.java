// Stand-in for the hrcs server's prompt, activity, privacy and data-permission services: answers read from the
// store (hrcs_prompt, hrcs_activityins, hrcs_activityscheme, privacystatement); task changes are only recorded, and
// no data rule is set up for anyone.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import standin.Store;

class HrcsServer {
    @SuppressWarnings("unchecked")
    static Object call(String service, String method, Object[] args) {
        switch (service + "." + method) {
            case "IHRCSService.getContent": {
                DynamicObject prompt = Store.load("hrcs_prompt", args[0]);
                return prompt == null ? null : prompt.getString("content");
            }
            case "IHRCSActivityService.getSchemeFromWorkflow": {
                // The scheme holding the activity of the bill's current activity instance.
                long instanceId = ((DynamicObject) args[0]).getLong("activityins.id");
                DynamicObject instance = Store.load("hrcs_activityins", instanceId);
                DynamicObject scheme = first(instance == null ? new ArrayList<>() : Store.query("hrcs_activityscheme",
                        new QFilter("actschemeentry.activity.id", "=", instance.getLong("activity.id"))), "activity instance " + instanceId);
                return Pair.of(scheme.getString("number"), scheme.getString("version"));
            }
            case "IHRCSActivityService.getActivitySchemeByNumberAndVersion":
                return first(Store.query("hrcs_activityscheme", new QFilter("number", "=", args[1]),
                        new QFilter("version", "=", args[2])), args[1] + " version " + args[2]);
            case "IHRCSActivityService.updateTaskBindBillInfo":
            case "IHRCSActivityService.assignTask":
            case "IHRCSActivityService.batchAssignTask":
            case "IHRCSActivityService.consentTask":
            case "IHRCSActivityService.batchConsentTask":
            case "IHRCSActivityService.terminateTask":
                return null;
            case "IHRCSActivityService.batchRevocation": {
                // Revoked when every bill has an activity instance.
                List<String> missing = new ArrayList<>();
                for (Object billId : (Collection<?>) args[0]) {
                    if (Store.query("hrcs_activityins", new QFilter("bizBillId", "=", billId)).isEmpty()) {
                        missing.add(String.valueOf(billId));
                    }
                }
                OperationResult result = new OperationResult();
                result.setSuccess(missing.isEmpty());
                result.setMessage(missing.isEmpty() ? null : "no activity instance for bills " + missing);
                return result;
            }
            case "IHRCSPrivacyService.signPrivacy": {
                List<Object> missing = new ArrayList<>();
                for (Map<String, Object> request : (List<Map<String, Object>>) args[0]) {
                    if (Store.load("privacystatement", request.get("id")) == null) {
                        missing.add(request.get("id"));
                    }
                }
                return privacyResponse(missing.isEmpty(), null, "no privacy statement " + missing);
            }
            case "IHRCSDataPermissionService.getDataRule":
            case "IHRCSDataPermissionService.getDataRuleForBdProp":
                // No data rule is set up for anyone here: no filter narrows the data.
                return null;
            case "IHRCSDataPermissionService.matchDataRule":
                return matchDataRule((String) args[2], (QFilter[]) args[4]);
            default:
                if ("IHRCSPrivacyService".equals(service)) {
                    return queryPrivacy((Map<String, Object>) args[0]);
                }
                throw HRMServiceHelper.unsupported(service + "." + method);
        }
    }

    private static DynamicObject first(List<DynamicObject> schemes, String what) {
        if (schemes.isEmpty()) {
            throw new IllegalStateException("no hrcs_activityscheme for " + what);
        }
        return schemes.get(0);
    }

    /** The privacy statements of the requested pages (group keys), each as its field map. */
    private static Map<String, Object> queryPrivacy(Map<String, Object> request) {
        List<Map<String, Object>> data = new ArrayList<>();
        Collection<String> pages = ((Map<String, ?>) request.get("group")).keySet();
        for (DynamicObject statement : Store.query("privacystatement", new QFilter("form", "in", new ArrayList<>(pages)))) {
            data.add(new LinkedHashMap<>(statement.values()));
        }
        return privacyResponse(true, data, null);
    }

    private static Map<String, Object> privacyResponse(boolean success, Object data, String error) {
        Map<String, Object> response = new HashMap<>();
        response.put("responseCode", success ? "200" : "404");
        response.put("data", data);
        response.put("errMessage", success ? null : error);
        return response;
    }

    /** Each id of the "id in" filter passes when it names a stored row of the entity, no data rule narrowing it. */
    private static Map<Object, Boolean> matchDataRule(String entity, QFilter[] filters) {
        Object ids = filters[0].getValue();
        Map<Object, Boolean> result = new HashMap<>();
        for (Object id : ids instanceof Object[] ? Arrays.asList((Object[]) ids) : (Collection<?>) ids) {
            result.put(id, Store.load(entity, id) != null);
        }
        return result;
    }
}
