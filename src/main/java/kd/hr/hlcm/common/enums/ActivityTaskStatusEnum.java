package kd.hr.hlcm.common.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动实例任务状态
 */
public enum ActivityTaskStatusEnum {
    TODO("TODO", true),
    COMPLETED("COMPLETED", false),
    TERMINATED("TERMINATED", false);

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
