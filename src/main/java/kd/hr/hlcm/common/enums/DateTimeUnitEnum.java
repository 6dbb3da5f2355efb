package kd.hr.hlcm.common.enums;

/**
 * 期限单位，序号即期限单位下拉值：0-空、1-年、2-月、3-周、4-日
 */
public enum DateTimeUnitEnum {
    EMPTY,
    YEAR,
    MONTH,
    WEEK,
    DAY;

    /**
     * 按序号取期限单位，不在范围内时为空
     */
    public static DateTimeUnitEnum getUnitEnumByOrdinal(int ordinal) {
        DateTimeUnitEnum[] units = values();
        return ordinal > 0 && ordinal < units.length ? units[ordinal] : EMPTY;
    }
}
