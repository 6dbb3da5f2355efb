/*
 * Contract type groups (base data ids): 1010 labour contract, 1020 employment protocol, 1030 other
 * protocol.
 */
package kd.hr.hlcm.common.enums;

public enum ContractTypeCatEnum {
    // 劳动合同
    CON(1010L),
    // 用工协议
    EMP(1020L),
    // 其他协议
    OTHER(1030L);

    private final long value;

    ContractTypeCatEnum(long value) {
        this.value = value;
    }

    public long getPkId() {
        return value;
    }
}
