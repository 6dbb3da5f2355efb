/*
 * History version ids of the company, department, position and job.
 */
package kd.hr.hlcm.common.entity;

/**
 * Mutable holder of four nullable Long version ids, each null until its setter runs.
 * SyncPersonInfoVO carries one in its hisFieldsVO field. Unboxing a getter's result to long throws
 * NullPointerException when that id was never set.
 */
public class FiveHisFieldsVO {
    private Long companyVid;
    private Long deptVid;
    private Long positionVid;
    private Long jobVid;

    public Long getCompanyVid() {
        return companyVid;
    }

    public void setCompanyVid(Long companyVid) {
        this.companyVid = companyVid;
    }

    public Long getDeptVid() {
        return deptVid;
    }

    public void setDeptVid(Long deptVid) {
        this.deptVid = deptVid;
    }

    public Long getPositionVid() {
        return positionVid;
    }

    public void setPositionVid(Long positionVid) {
        this.positionVid = positionVid;
    }

    public Long getJobVid() {
        return jobVid;
    }

    public void setJobVid(Long jobVid) {
        this.jobVid = jobVid;
    }
}
