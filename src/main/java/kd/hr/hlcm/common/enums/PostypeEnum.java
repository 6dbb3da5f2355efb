package kd.hr.hlcm.common.enums;

/**
 * 岗位类型（基础资料id）
 */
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
