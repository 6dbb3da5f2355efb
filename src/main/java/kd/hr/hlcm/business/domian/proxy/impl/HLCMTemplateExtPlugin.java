/*
 * Implements the contract template extension point without overriding any of its methods.
 */
package kd.hr.hlcm.business.domian.proxy.impl;

import kd.sdk.hr.hlcm.business.extpoint.IHLCMTemplateExtPlugin;

public class HLCMTemplateExtPlugin implements IHLCMTemplateExtPlugin {
}
