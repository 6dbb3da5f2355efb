// Stand-in for the HR platform's safe short link reply: the short safe URL made for a long URL.
package kd.bos.ext.hr.web.dto;

public class SafeUrlDTO {
    private final String safeUrl;

    public SafeUrlDTO(String safeUrl) {
        this.safeUrl = safeUrl;
    }

    public String getSafeUrl() {
        return safeUrl;
    }

    public String toString() {
        return "SafeUrlDTO{safeUrl=" + safeUrl + "}";
    }
}
