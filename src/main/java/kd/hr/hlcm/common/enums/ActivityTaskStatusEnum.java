/*
 * Task statuses of activity instances (activityins.taskstatus): TODO is still to be handled,
 * COMPLETED is done.
 */
package kd.hr.hlcm.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum ActivityTaskStatusEnum {
    TODO("TODO", true),
    COMPLETED("COMPLETED", false);

    private final String code;
    private final boolean toDo;

    ActivityTaskStatusEnum(String code, boolean toDo) {
        this.code = code;
        this.toDo = toDo;
    }

    public String getCode() {
        return code;
    }

    /**
     * 待处理的任务状态
     */
    public static List<String> getToDoStatusList() {
        List<String> codes = new ArrayList<>(2);
        for (ActivityTaskStatusEnum status : values()) {
            if (status.toDo) {
                codes.add(status.code);
            }
        }
        return codes;
    }
}
