/*
 * Position types (base data ids) that the code compares: 1030 expatriate.
 */
package kd.hr.hlcm.common.enums;

public enum PostypeEnum {
    // 外派
    EXPATRIATE(1030L);

    private final Long value;

    PostypeEnum(Long value) {
        this.value = value;
    }

    public Long getCombKey() {
        return value;
    }
}
