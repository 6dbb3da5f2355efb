/*
 * Implements the attachment extension point without overriding any of its methods.
 */
package kd.hr.hlcm.business.domian.proxy.impl;

import kd.sdk.hr.hlcm.business.extpoint.IHLCMAttachmentExtPlugin;

public class HLCMAttachmentExtPlugin implements IHLCMAttachmentExtPlugin {
}
