// Stand-in for the host platform's permission service: super users (bos_user rows with issuperuser) hold every
// permission and organisation; other users hold the grants stored as perm_userperm rows (user, and optional
// entity, permitem and org, where an empty one grants all). Each call is recorded.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.SuperUserCache;
import standin.Recorder;
import standin.Store;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        boolean has = SuperUserCache.isSuperUser(userId) || !grants(userId, entityNum, permItemId).isEmpty();
        Recorder.record("Permission", "checkPermission user " + userId + " " + appId + " " + entityNum + " " + permItemId + ": " + has);
        return has;
    }

    public static boolean hasViewPermission(long userId, String appId, String entityNum) {
        return checkPermission(userId, appId, entityNum, null);
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean mustQueryAll) {
        return orgs(userId, null, null);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        return orgs(userId, entityNum, permItemId);
    }

    private static HasPermOrgResult orgs(long userId, String entityNum, String permItemId) {
        List<DynamicObject> grants = grants(userId, entityNum, permItemId);
        boolean all = SuperUserCache.isSuperUser(userId) || grants.stream().anyMatch(grant -> grant.getLong("org.id") == 0L);
        HasPermOrgResult result = new HasPermOrgResult(all, all ? new ArrayList<>()
            : grants.stream().map(grant -> grant.getLong("org.id")).distinct().collect(Collectors.toList()));
        Recorder.record("Permission", "permitted orgs of user " + userId + " " + entityNum + " " + permItemId + ": " + result);
        return result;
    }

    private static List<DynamicObject> grants(long userId, String entityNum, String permItemId) {
        return Store.query("perm_userperm", new QFilter("user.id", "=", userId)).stream()
            .filter(grant -> fits(grant.getString("entity"), entityNum) && fits(grant.getString("permitem"), permItemId))
            .collect(Collectors.toList());
    }

    private static boolean fits(String granted, String asked) {
        return granted.isEmpty() || asked == null || granted.equals(asked);
    }
}
