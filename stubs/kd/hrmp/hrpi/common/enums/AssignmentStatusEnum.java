// Stand-in for the person file app's assignment status enum: the status codes stored on hrpi_assignment.
package kd.hrmp.hrpi.common.enums;

public enum AssignmentStatusEnum {
    EFFECT("1");

    private final String value;

    AssignmentStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
