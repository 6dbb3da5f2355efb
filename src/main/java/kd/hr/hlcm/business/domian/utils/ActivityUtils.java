/*
 * Turns sign workflow activity ids into business status values through one fixed lookup table,
 * either from an id directly or from a bizKey resolved through SignTabEnum.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;

/**
 *
 * 活动相关操作的帮助类
 */
public class ActivityUtils {

    /**
     * 取消工具类的公共构造函数，顾名思义-.-
     */
    private ActivityUtils() {
    }

    /**
     * Built once at class load by double-brace initialization and wrapped read-only; both begin
     * tabs map to BEGIN and both check tabs to CHECK, and ids not listed here have no entry.
     */
    private static final Map<Long, BusinessStatusEnum> BUSINESS_STATUS_MAP = Collections.unmodifiableMap(new HashMap<Long, BusinessStatusEnum>() {
        {
            put(SignTabEnum.E_BEGIN.getActivityId(), BusinessStatusEnum.BEGIN);
            put(SignTabEnum.E_CONFIRM.getActivityId(), BusinessStatusEnum.CONFIRM);
            put(SignTabEnum.E_ESIGN.getActivityId(), BusinessStatusEnum.PSIGN);
            put(SignTabEnum.E_CSIGN.getActivityId(), BusinessStatusEnum.CSIGN);
            put(SignTabEnum.E_CHECK.getActivityId(), BusinessStatusEnum.CHECK);
            put(SignTabEnum.P_BEGIN.getActivityId(), BusinessStatusEnum.BEGIN);
            put(SignTabEnum.P_CHECK.getActivityId(), BusinessStatusEnum.CHECK);
            put(SignTabEnum.P_COMP.getActivityId(), BusinessStatusEnum.COMP);
        }
    });

    /**
     * 获取业务状态
     *
     * @param bizKey 活动的键值
     * @return 活动对应的业务状态枚举项
     */
    @Deprecated
    public static BusinessStatusEnum getBusinessStatus(String bizKey) {
        // Resolves the bizKey to its SignTabEnum item and looks up that item's activity id, so the
        // result matches the Long overload for the same activity.
        return BUSINESS_STATUS_MAP.get(SignTabEnum.getSignEnum(bizKey).getActivityId());
    }

    /**
     * 根据活动ID获取业务状态枚举
     * @param activityId 活动ID
     * @return 活动对应的业务状态枚举项
     */
    public static BusinessStatusEnum getBusinessStatus(Long activityId) {
        // An id with no entry, or a null id, gives null.
        return BUSINESS_STATUS_MAP.get(activityId);
    }

}
