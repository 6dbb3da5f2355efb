/*
 * A notice with its level and message; a notice without a level means the check passed.
 */
package kd.hr.hlcm.common.entity;

public class NoticeEntity {
    private String level;
    private String message;

    public NoticeEntity() {
    }

    public NoticeEntity(String level, String message) {
        this.level = level;
        this.message = message;
    }

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public enum NoticeLevel {
        ERROR("error"),
        NOTICE("notice");

        private final String val;

        NoticeLevel(String val) {
            this.val = val;
        }

        public String getVal() {
            return val;
        }
    }
}
