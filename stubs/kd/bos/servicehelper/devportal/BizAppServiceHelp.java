// Stand-in for the host platform's business app service: a form belongs to the app its number starts with (hlcm_contract to hlcm).
package kd.bos.servicehelper.devportal;

public class BizAppServiceHelp {

    public static String getAppIdByFormNum(String formNum) {
        return formNum == null ? null : formNum.split("_")[0];
    }
}
