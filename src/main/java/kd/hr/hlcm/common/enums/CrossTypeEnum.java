/*
 * Kinds of cross-bill check that a sign bill records in crossaction: 1 quit, 2 retire, 3 transfer,
 * 4 a future contract exists.
 */
package kd.hr.hlcm.common.enums;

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
