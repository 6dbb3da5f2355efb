/*
 * Activity status of a sign bill: the tab of its current activity and whether that activity's task
 * is done. Ended or archived bills, other activities and other task statuses have none (null).
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

public enum ActivityStatusEnum {
    P_TO_LAUNCH(SignTabEnum.P_BEGIN, false, "待发起", 0),
    E_TO_LAUNCH(SignTabEnum.E_BEGIN, false, "待发起", 1),
    E_LUNCHED(SignTabEnum.E_BEGIN, true, "已发起", 2),
    E_TO_CONFIRM(SignTabEnum.E_CONFIRM, false, "待确认", 3),
    E_CONFIRMED(SignTabEnum.E_CONFIRM, true, "已确认", 4),
    E_P_TO_SIGN(SignTabEnum.E_ESIGN, false, "待签署", 5),
    E_P_SIGNED(SignTabEnum.E_ESIGN, true, "已签署", 6);

    private final SignTabEnum tab;
    private final boolean completed;
    private final MultiLangEnumBridge bridge;

    ActivityStatusEnum(SignTabEnum tab, boolean completed, String desc, int index) {
        this.tab = tab;
        this.completed = completed;
        this.bridge = new MultiLangEnumBridge(desc, "ActivityStatusEnum_" + index, "hr-hlcm-common");
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    /**
     * 处理结束或已归档的单据、其他活动、其他任务状态均无活动状态（null）
     *
     * @param handleStatus 单据处理状态
     * @param activityId   当前活动ID
     * @param taskStatus   当前活动实例任务状态
     */
    public static ActivityStatusEnum getActivityStatusEnum(String handleStatus, Long activityId, String taskStatus) {
        if (HandleStatusEnum.PROCESSEND.getCombKey().equals(handleStatus)
                || HandleStatusEnum.ARCHIVE.getCombKey().equals(handleStatus)) {
            return null;
        }
        boolean completed = ActivityTaskStatusEnum.COMPLETED.getCode().equals(taskStatus);
        if (!completed && !ActivityTaskStatusEnum.getToDoStatusList().contains(taskStatus)) {
            return null;
        }
        SignTabEnum tab = SignTabEnum.getTabEnumByActivity(activityId);
        for (ActivityStatusEnum status : values()) {
            if (status.tab == tab && status.completed == completed) {
                return status;
            }
        }
        return null;
    }
}
