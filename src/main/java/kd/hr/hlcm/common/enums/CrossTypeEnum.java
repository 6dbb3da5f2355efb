package kd.hr.hlcm.common.enums;

/**
 * 交叉校验类型
 */
public enum CrossTypeEnum {
    // 离职
    QUITE("1"),
    // 退休
    RETIRE("2"),
    // 调动
    TRANSFER("3"),
    // 存在未来合同
    EXIST_FUTURE("4");

    private final String value;

    CrossTypeEnum(String value) {
        this.value = value;
    }

    public String getCode() {
        return value;
    }
}
