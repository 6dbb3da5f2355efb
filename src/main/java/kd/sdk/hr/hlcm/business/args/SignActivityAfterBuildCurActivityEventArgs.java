/*
 * Arguments of ISignActivityExtPlugin.afterBuildCurActivity: the new activity record, which a
 * plugin may change, and the activity message that started it.
 */
package kd.sdk.hr.hlcm.business.args;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class SignActivityAfterBuildCurActivityEventArgs {
    private final DynamicObject curActivity;
    private final JSONObject message;

    public SignActivityAfterBuildCurActivityEventArgs(DynamicObject curActivity, JSONObject message) {
        this.curActivity = curActivity;
        this.message = message;
    }

    public DynamicObject getCurActivity() {
        return curActivity;
    }

    public JSONObject getMessage() {
        return message;
    }
}
