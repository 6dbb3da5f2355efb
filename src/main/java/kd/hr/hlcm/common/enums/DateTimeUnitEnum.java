/*
 * Period units; the ordinal is the periodunit value: 0 none, 1 year, 2 month, 3 week, 4 day.
 */
package kd.hr.hlcm.common.enums;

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
