/*
 * Extension point for contract templates: lets a plugin add its own keyword values for the
 * keyword replacement of a template. The default adds none.
 */
package kd.sdk.hr.hlcm.business.extpoint;

import kd.sdk.hr.hlcm.business.args.HLCMTemplateOnGetKeyWordRepMapWithCustEventArgs;

public interface IHLCMTemplateExtPlugin {

    /**
     * 合同模板扩展：增加自定义业务数据，用于关键字替换
     */
    default void onGetKeyWordRepMapWithCust(HLCMTemplateOnGetKeyWordRepMapWithCustEventArgs args) {
    }
}
