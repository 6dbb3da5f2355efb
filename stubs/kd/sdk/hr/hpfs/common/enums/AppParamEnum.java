// Stand-in for the HR file SDK's app parameter enum: the app ids that app parameters are kept under.
package kd.sdk.hr.hpfs.common.enums;

public enum AppParamEnum {
    COMMON("hrcommon"),
    HLCM("hlcm");

    private final String appId;

    AppParamEnum(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
