/*
 * Turns an exception into a message for the user, with a localized busy-network text in place of
 * socket errors and raw system messages.
 */
package kd.hr.hlcm.business.domian.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;

public class HLCMExceptionUtils {
    private static final String SOCKET_ERROR_CODE = "1119";

    public static String handleException(Exception exp) {
        String socketErrorMsg = ResManager.loadKDString("网络繁忙，请稍后重试。", "HLCMExceptionUtils_1", "hr-hlcm-business");
        String message = exp.getMessage();
        if (exp instanceof KDBizException) {
            KDBizException kdBizException = (KDBizException) exp;
            ErrorCode errorCode = kdBizException.getErrorCode();
            // Error code 1119 becomes the busy-network text; any other business exception passes
            // its own message through unchanged.
            if (HRStringUtils.equals(errorCode.getCode(), SOCKET_ERROR_CODE)) {
                return socketErrorMsg;
            }
            return message;
        } else {
            // For any other exception type, a blank message gives "System error" and a non-blank
            // one gives the busy-network text, so the raw message is never returned.
            if (HRStringUtils.isEmpty(message)) {
                return "System error";
            }
            return socketErrorMsg;
        }
    }
}
