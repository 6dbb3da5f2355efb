// Stand-in for the HR file SDK's personnel-change sync status enum: a status code and its message.
package kd.sdk.hr.hpfs.common.enums;

public enum PerChgStatusEnum {
    SYNC_SIGN_S("sync_sign_s", "Contract signing synced."),
    SYNC_SIGN_F("sync_sign_f", "Contract signing sync failed.");

    private final String status;
    private final String msg;

    PerChgStatusEnum(String status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
