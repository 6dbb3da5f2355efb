/*
 * Result of a person query: assignment, labour relation type classes, whether hired, and position
 * type.
 */
package kd.hr.hlcm.common.entity;

import java.util.List;

public class ErManQueryResult {
    private Long assignmentId;
    private List<Long> laborRelTypeClsId;
    private Boolean ishired;
    private Long posTypeId;

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public void setLaborRelTypeClsId(List<Long> laborRelTypeClsId) {
        this.laborRelTypeClsId = laborRelTypeClsId;
    }

    public void setIshired(Boolean ishired) {
        this.ishired = ishired;
    }

    public void setPosTypeId(Long posTypeId) {
        this.posTypeId = posTypeId;
    }
}
