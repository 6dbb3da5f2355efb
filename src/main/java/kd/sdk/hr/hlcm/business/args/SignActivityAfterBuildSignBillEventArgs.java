/*
 * Arguments of ISignActivityExtPlugin.afterBuildSignBill: the sign bill about to be saved, which
 * a plugin may change, and the activity message that started it.
 */
package kd.sdk.hr.hlcm.business.args;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class SignActivityAfterBuildSignBillEventArgs {
    private final DynamicObject signBill;
    private final JSONObject message;

    public SignActivityAfterBuildSignBillEventArgs(DynamicObject signBill, JSONObject message) {
        this.signBill = signBill;
        this.message = message;
    }

    public DynamicObject getSignBill() {
        return signBill;
    }

    public JSONObject getMessage() {
        return message;
    }
}
