/*
 * Thin static wrappers over the platform permission, base-data and user-role helpers, keyed to the
 * user of the current request. The org lookups return null to mean there is no org restriction,
 * which happens for super users or when the user holds permission on every org. The two base-data
 * methods build on that list: getBaseDataFilterByOrg turns it into a base-data filter, and
 * getBaseDataDys runs the filtered query itself.
 */
package kd.hr.hlcm.business.infrastructure.client;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.permission.cache.UserRoleCache;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 权限服务
 */
public class PermissionService {

    /**
     * Takes the user id from the current RequestContext and checks it against the super-user
     * cache.
     */
    public static boolean isSuperUser() {
        long currUserId = RequestContext.get().getCurrUserId();
        return SuperUserCache.isSuperUser(currUserId);
    }

    /**
     * 获取用户有权限的组织，拥有全部组织权限时返回 null
     */
    public static List<Long> getUserHasPermOrgs(Long userId, boolean mustQueryAll) {
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId, mustQueryAll);
        // The helper's all-org result is turned into null instead of a full org list.
        if (result.hasAllOrgPerm()) {
            return null;
        }
        return result.getHasPermOrgs();
    }

    public static boolean hasViewPermission(String appId, String entityNum) {
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.hasViewPermission(userId, appId, entityNum);
    }

    public static QFilter getBaseDataFilter(String entityID, List<Long> orgID, boolean isRemoveDup) {
        return BaseDataServiceHelper.getBaseDataFilter(entityID, orgID, isRemoveDup);
    }

    /**
     * Super users get null before the permission helper is asked at all, matching the all-org null
     * of the overload above.
     */
    public static List<Long> getUserHasPermOrgs(boolean mustQueryAll) {
        if (isSuperUser()) {
            return null;
        }
        long userId = RequestContext.get().getCurrUserId();
        return getUserHasPermOrgs(userId, mustQueryAll);
    }

    public static QFilter getBaseDataFilterByOrg(String entityName, boolean isRemoveDup) {
        List<Long> userHasPermOrgs = PermissionService.getUserHasPermOrgs(false);
        // Both null (unrestricted) and an empty list land here, so no filter is returned in either
        // case.
        if (CollectionUtils.isEmpty(userHasPermOrgs)) {
            return null;
        }
        // The filter is built from the entity type id in the form config, not from the form number
        // passed in.
        String entityType = FormMetadataCache.getFormConfig(entityName).getEntityTypeId();
        return PermissionService.getBaseDataFilter(entityType, userHasPermOrgs, isRemoveDup);
    }

    public static DynamicObject[] getBaseDataDys(String entityName, boolean isRemoveDup) {
        List<Long> userHasPermOrgs = getUserHasPermOrgs(false);
        // Null keeps its unrestricted meaning and is passed back, while an empty list yields an
        // empty array, so callers must tell the two apart.
        if (userHasPermOrgs == null) {
            return null;
        }
        if (userHasPermOrgs.size() == 0) {
            return new DynamicObject[]{};
        }
        String entityType = FormMetadataCache.getFormConfig(entityName).getEntityTypeId();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        QFilter baseDataFilterByOrg = getBaseDataFilter(entityType, userHasPermOrgs, isRemoveDup);
        // Only records whose status equals C are returned, combined with the org filter.
        QFilter enableFilter = new QFilter("status", "=", "C");
        if (baseDataFilterByOrg != null) {
            return helper.query(new QFilter[]{baseDataFilterByOrg, enableFilter});
        } else {
            return null;
        }
    }

    public static List<Long> getUsersByRoleID(String roleId){
        return UserRoleCache.getUsersByRoleId(roleId);
    }
}
