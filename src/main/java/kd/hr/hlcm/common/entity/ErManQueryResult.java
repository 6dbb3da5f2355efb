package kd.hr.hlcm.common.entity;

import java.util.List;

/**
 * 人员查询结果：任职经历、劳动关系类型分类、是否已入职、岗位类型
 */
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
