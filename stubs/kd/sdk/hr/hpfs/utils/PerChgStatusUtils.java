// Stand-in for the HR file SDK's change-sync status writer: sets a change bill's syncstatus to the
// enum's code and its errmsg_tag to the enum's message on failure (empty on success).
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;

public class PerChgStatusUtils {

    public static void setStatusAndMsgByEnum(DynamicObject bill, PerChgStatusEnum status, boolean success) {
        bill.set("syncstatus", status.getStatus());
        bill.set("errmsg_tag", success ? "" : status.getMsg());
    }
}
