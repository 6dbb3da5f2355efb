// Stand-in for the host platform's HR API response: a code ("200" on success), an error message and the data.
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {
    private final String code;
    private final String errorMessage;
    private final T data;

    private HrApiResponse(String code, String errorMessage, T data) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public static <T> HrApiResponse<T> success(T data) {
        return new HrApiResponse<>("200", null, data);
    }

    public static <T> HrApiResponse<T> fail(String errorMessage) {
        return new HrApiResponse<>("500", errorMessage, null);
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return "200".equals(code);
    }

    public String toString() {
        return "HrApiResponse{code=" + code + ", errorMessage=" + errorMessage + ", data=" + data + "}";
    }
}
