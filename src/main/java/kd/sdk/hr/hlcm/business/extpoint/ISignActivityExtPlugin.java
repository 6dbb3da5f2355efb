/*
 * Extension point for sign activities: called after a started activity has been turned into the
 * sign bill's new state and a new activity record, before the bill is saved. A plugin may change
 * both objects; the defaults change nothing.
 */
package kd.sdk.hr.hlcm.business.extpoint;

import kd.sdk.hr.hlcm.business.args.SignActivityAfterBuildCurActivityEventArgs;
import kd.sdk.hr.hlcm.business.args.SignActivityAfterBuildSignBillEventArgs;

public interface ISignActivityExtPlugin {

    /**
     * 签署活动扩展：构建签署单据后
     */
    default void afterBuildSignBill(SignActivityAfterBuildSignBillEventArgs args) {
    }

    /**
     * 签署活动扩展：构建当前活动记录后
     */
    default void afterBuildCurActivity(SignActivityAfterBuildCurActivityEventArgs args) {
    }
}
