/*
 * Certificate types (base data ids) that electronic signing accepts: ID card, passport and the two
 * mainland travel permits.
 */
package kd.hr.hlcm.common.enums;

public enum CertificateTypeEnum {
    // 中国居民身份证
    ID_CARD(1010L),
    // 护照
    PASSPORT(1020L),
    // 港澳居民往来内地通行证
    HONG_KONG_AND_MACAO_RESIDENTS_MAINLAND_PASS(1030L),
    // 台湾居民来往大陆通行证
    TAIWAN_RESIDENTS_MAINLAND_PASS(1040L);

    private final Long value;

    CertificateTypeEnum(Long value) {
        this.value = value;
    }

    public Long getCombKey() {
        return value;
    }
}
