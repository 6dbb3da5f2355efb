/*
 * Process statuses of the sign activity records of a tab, with their names; only the paper seal
 * activity (P_COMP) has them. getValueByKey finds the one for an activity id and a processstatus
 * code, or null.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;

public enum ActivityProcessStatusEnum {
    P_COMP_PENDING(SignTabEnum.P_COMP, ProcessStatusEnum.PENDING, "待用印", 0),
    P_COMP_PROCESSING(SignTabEnum.P_COMP, ProcessStatusEnum.PROCESSING, "用印中", 1),
    P_COMP_PROCESSED(SignTabEnum.P_COMP, ProcessStatusEnum.PROCESSED, "已用印", 2),
    P_COMP_TERMINATED(SignTabEnum.P_COMP, ProcessStatusEnum.TERMINATED, "已终止", 3);

    private final SignTabEnum tab;
    private final ProcessStatusEnum processStatus;
    private final MultiLangEnumBridge desc;

    ActivityProcessStatusEnum(SignTabEnum tab, ProcessStatusEnum processStatus, String desc, int index) {
        this.tab = tab;
        this.processStatus = processStatus;
        this.desc = new MultiLangEnumBridge(desc, "ActivityProcessStatusEnum_" + index, "hr-hlcm-common");
    }

    public MultiLangEnumBridge getDesc() {
        return desc;
    }

    /**
     * 按活动ID与处理状态取状态，无对应项时为null
     */
    public static ActivityProcessStatusEnum getValueByKey(Long activityId, String processStatus) {
        SignTabEnum tab = SignTabEnum.getTabEnumByActivity(activityId);
        for (ActivityProcessStatusEnum status : values()) {
            if (status.tab == tab && status.processStatus.getValue().equals(processStatus)) {
                return status;
            }
        }
        return null;
    }
}
