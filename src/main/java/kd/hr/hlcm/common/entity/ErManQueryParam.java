/*
 * Query key for a person: employee, org, position and job numbers. Equality looks at these four
 * only; the index just locates the import row.
 */
package kd.hr.hlcm.common.entity;

import java.util.Objects;

/**
 * Two instances with the same four numbers but different indexes are equal and hash alike, so in a
 * HashMap key or HashSet they count as one entry, and the instance added first stays as the stored
 * key along with its index.
 */
public class ErManQueryParam {
    private final String empNumber;
    private final String departmentNumber;
    private final String positionNumber;
    private final String jobNumber;
    /**
     * Not final and set only by the five-argument constructor, so it is 0 after the four-argument
     * one; it has no getter and shows only in toString.
     */
    private int index;

    public ErManQueryParam(String empNumber, String departmentNumber, String positionNumber, String jobNumber) {
        this.empNumber = empNumber;
        this.departmentNumber = departmentNumber;
        this.positionNumber = positionNumber;
        this.jobNumber = jobNumber;
    }

    /**
     * Delegates to the four-number constructor first, then sets the index on top.
     */
    public ErManQueryParam(String empNumber, String departmentNumber, String positionNumber, String jobNumber, int index) {
        this(empNumber, departmentNumber, positionNumber, jobNumber);
        this.index = index;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public String getDepartmentNumber() {
        return departmentNumber;
    }

    public String getPositionNumber() {
        return positionNumber;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ErManQueryParam)) {
            return false;
        }
        ErManQueryParam other = (ErManQueryParam) o;
        // Objects.equals makes two null numbers match, so params with a null job number and the
        // same other three numbers are equal.
        return Objects.equals(empNumber, other.empNumber) && Objects.equals(departmentNumber, other.departmentNumber)
                && Objects.equals(positionNumber, other.positionNumber) && Objects.equals(jobNumber, other.jobNumber);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps equal instances in the same hash
        // bucket.
        return Objects.hash(empNumber, departmentNumber, positionNumber, jobNumber);
    }

    @Override
    public String toString() {
        // Prints the index too, so two equal instances can print differently.
        return "ErManQueryParam{empNumber=" + empNumber + ", departmentNumber=" + departmentNumber
                + ", positionNumber=" + positionNumber + ", jobNumber=" + jobNumber + ", index=" + index + "}";
    }
}
