/*
 * Common constants of the contract app: the handle statuses (process ended, archived) at which a
 * sign bill's flow can no longer be terminated.
 */
package kd.hr.hlcm.common.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

public final class HLCMBaseConstants {

    /**
     * 不可终止流程的单据处理状态：处理结束、已归档
     */
    public static final List<String> HANDLE_STATUSLIST = Collections.unmodifiableList(Arrays.asList(
            HandleStatusEnum.PROCESSEND.getCombKey(), HandleStatusEnum.ARCHIVE.getCombKey()));

    private HLCMBaseConstants() {
    }
}
