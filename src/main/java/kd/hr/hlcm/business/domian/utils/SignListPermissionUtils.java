/*
 * Checks whether the current user may run sign-list actions. Each action has a permission item id
 * constant. One method checks the function permission for the current user through
 * PermissionServiceHelper, and another checks a data rule for one record through the HRCS service.
 * Stop, archive, begin, comp, c-sign and refresh have both kinds of check, while change has only
 * the function check.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;

/**
 * 签约列表工具类
 * 权限相关
 */
public class SignListPermissionUtils {
    /**
     * Opaque permission item ids, passed as permissionId to the checks below.
     */
    private static final String STOP_PERMISSION = "2BEGMIB+UGLX";
    private static final String ARCHIVE_PERMISSION = "2BEGNF7Y+24F";
    private static final String BEGIN_PERMISSION = "2BEGOC9WTO6A";
    private static final String COMP_PERMISSION = "2BEGPA0K7+N/";
    private static final String C_SIGN_PERMISSION = "2BEGQLHRN9JX";
    private static final String CHANGE_PERMISSION = "4730fc9f000029ae";
    private static final String REFRESH_PERMISSION = "47150e89000000ac";

    /**
     * Uses a fixed app id, so callers of this overload cannot choose the app the check runs
     * against.
     */
    public static boolean checkPermission(String formId, String permissionId) {
        return checkPermission("1WXBXYCLS05D", formId, permissionId);
    }

    /**
     * The user id comes from RequestContext.get(), so the answer is for the user of the current
     * request context, not a user the caller names.
     */
    public static boolean checkPermission(String appId, String formId, String permissionId) {
        Long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.checkPermission(userId,
                appId, formId, permissionId);
    }

    /**
     * Returns true without any lookup when id is empty, and true when the service returns no map.
     * Otherwise the answer is the map's entry for id; for example, a map {5=false} for id 5 gives
     * false.
     */
    public static boolean checkDataRulePermission(String formId, String permissionId, Object id, String appId) {
        if (HRObjectUtils.isEmpty(id)) {
            return true;
        }
        Map<Object,Boolean> matchDataRule = IHRCSService.getInstance().matchDataRule(formId, permissionId, new Object[]{id}, appId);
        if (matchDataRule == null){
            return true;
        }
        return matchDataRule.get(id);
    }

    /**
     * 校验终止权限
     *
     * @param formId 当前页
     * @return boolean
     */
    public static boolean checkStopSignPermission(String formId) {
        return checkPermission(formId, STOP_PERMISSION);
    }

    /**
     * Data-rule variant for the stop action; id is the single record checked, and appId is passed
     * through unchanged.
     */
    public static boolean checkStopSignDataRulePermission(String formId, Object id, String appId) {
        return checkDataRulePermission(formId, STOP_PERMISSION, id, appId);
    }

    /**
     * 校验归档权限
     *
     * @param formId 当前页
     * @return boolean
     */
    public static boolean checkArchiveSignPermission(String formId) {
        return checkPermission(formId, ARCHIVE_PERMISSION);
    }

    public static boolean checkArchiveSignDataRulePermission(String formId, Object id, String appId) {
        return checkDataRulePermission(formId, ARCHIVE_PERMISSION, id, appId);
    }

    /**
     * 校验发起权限
     *
     * @param formId 当前页
     * @return boolean
     */
    public static boolean checkBeginSignPermission(String formId) {
        return checkPermission(formId, BEGIN_PERMISSION);
    }

    public static boolean checkBeginSignDataRulePermission(String formId, Object id, String appId) {
        return checkDataRulePermission(formId, BEGIN_PERMISSION, id, appId);
    }

    public static boolean checkCompSignPermission(String formId) {
        return checkPermission(formId, COMP_PERMISSION);
    }

    public static boolean checkCompSignDataRulePermission(String formId, Object id, String appId) {
        return checkDataRulePermission(formId, COMP_PERMISSION, id, appId);
    }

    public static boolean checkCSignSignPermission(String formId) {
        return checkPermission(formId, C_SIGN_PERMISSION);
    }

    public static boolean checkCSignSignDataRulePermission(String formId, Object id, String appId) {
        return checkDataRulePermission(formId, C_SIGN_PERMISSION, id, appId);
    }

    /**
     * 校验刷新权限
     *
     * @param formId 当前页
     * @return boolean
     */
    public static boolean checkRefreshPermission(String formId) {
        return checkPermission(formId, REFRESH_PERMISSION);
    }

    public static boolean checkRefreshDataRulePermission(String formId, Object id, String appId) {
        return checkDataRulePermission(formId, REFRESH_PERMISSION, id, appId);
    }

    /**
     * 校验变更权限
     *
     * @param formId 当前页
     * @return boolean
     */
    public static boolean checkChangePermission(String formId) {
        // Change has no data-rule variant here, only this function permission check.
        return checkPermission(formId, CHANGE_PERMISSION);
    }
}
