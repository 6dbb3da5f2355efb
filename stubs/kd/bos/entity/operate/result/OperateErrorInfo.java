// Stand-in for the host platform's operation error: a message with its level.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo extends OperateInfo {
    private final ErrorLevel level;

    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
        this.level = level;
        setPkValue(pkValue);
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
