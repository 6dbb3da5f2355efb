/*
 * Constants of contract apply bills: the person-change categories whose in-progress bills the
 * cross-bill checks report, grouped into quit, transfer and retire.
 */
package kd.sdk.hr.hlcm.common.constants;

import java.util.Collections;
import java.util.List;

public class HLCMContractApplyConstants {
    /**
     * 离职类变动
     */
    public static final List<String> QUITE_NUMBERS = Collections.singletonList("1070");
    /**
     * 调动类变动
     */
    public static final List<String> TRANSFER_NUMBERS = Collections.singletonList("1020");
    /**
     * 退休类变动
     */
    public static final List<String> RETIRE_NUMBERS = Collections.singletonList("1080");

    private HLCMContractApplyConstants() {
    }
}
