// Stand-in for the host platform's business exception: a message for the user.
package kd.bos.exception;

public class KDBizException extends KDException {
    private static final ErrorCode BIZ_ERROR = new ErrorCode("bos.bizError", "%s");

    public KDBizException(String message) {
        super(null, BIZ_ERROR, message);
    }
}
