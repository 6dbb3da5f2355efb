// Stand-in for the host platform's exception: an error code whose message is formatted with the arguments.
package kd.bos.exception;

import java.util.Locale;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(message(cause, code, args), cause);
        this.errorCode = code;
    }

    private static String message(Throwable cause, ErrorCode code, Object[] args) {
        if (args == null || args.length == 0) {
            args = new Object[]{cause == null ? "" : cause.getMessage()};
        }
        return String.format(Locale.ROOT, code.getMessage(), args);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
