/*
 * Arguments of IHLCMTemplateExtPlugin.onGetKeyWordRepMapWithCust: the sign bill and the contract
 * template (history) being filled, and the keyword-to-value map a plugin sets as the result (null
 * when no plugin sets one).
 */
package kd.sdk.hr.hlcm.business.args;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HLCMTemplateOnGetKeyWordRepMapWithCustEventArgs {
    private final DynamicObject signBill;
    private final DynamicObject template;
    private Map<String, String> result;

    public HLCMTemplateOnGetKeyWordRepMapWithCustEventArgs(DynamicObject signBill, DynamicObject template) {
        this.signBill = signBill;
        this.template = template;
    }

    public DynamicObject getSignBill() {
        return signBill;
    }

    public DynamicObject getTemplate() {
        return template;
    }

    public Map<String, String> getResult() {
        return result;
    }

    public void setResult(Map<String, String> result) {
        this.result = result;
    }
}
