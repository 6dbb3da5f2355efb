/*
 * Assignment data that is synced onto sign bills, contracts and hired persons.
 */
package kd.hr.hlcm.common.entity;

import java.util.Date;

/**
 * Mutable bean of assignment data; every field is null until its setter runs, and the getters
 * return the stored references.
 */
public class SyncPersonInfoVO {
    /**
     * Write-only here: it has a setter but no getter, so the employee id cannot be read back from
     * this object.
     */
    private Long employeeId;
    private Long assignmentId;
    private Long empPosRelId;
    /**
     * The admin, attachment and group org ids sit beside the company and department ids; all are
     * set independently, and nothing ties one to another.
     */
    private Long adminOrgId;
    private Long attachmentOrgId;
    private Long groupOrgId;
    private Long companyId;
    private Long deptId;
    private Long positionId;
    private Long jobId;
    private Long laborrelstatusId;
    private Long laborreltypeId;
    /**
     * A java.util.Date is mutable, and the field keeps the caller's object, so changing that Date
     * afterwards changes the entry date held here.
     */
    private Date entrydate;
    /**
     * Null until setHisFieldsVO runs, so getHisFieldsVO().getDeptVid() throws NullPointerException
     * on a fresh object.
     */
    private FiveHisFieldsVO hisFieldsVO;

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public Long getEmpPosRelId() {
        return empPosRelId;
    }

    public void setEmpPosRelId(Long empPosRelId) {
        this.empPosRelId = empPosRelId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Long getAttachmentOrgId() {
        return attachmentOrgId;
    }

    public void setAttachmentOrgId(Long attachmentOrgId) {
        this.attachmentOrgId = attachmentOrgId;
    }

    public Long getGroupOrgId() {
        return groupOrgId;
    }

    public void setGroupOrgId(Long groupOrgId) {
        this.groupOrgId = groupOrgId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getLaborrelstatusId() {
        return laborrelstatusId;
    }

    public void setLaborrelstatusId(Long laborrelstatusId) {
        this.laborrelstatusId = laborrelstatusId;
    }

    public Long getLaborreltypeId() {
        return laborreltypeId;
    }

    public void setLaborreltypeId(Long laborreltypeId) {
        this.laborreltypeId = laborreltypeId;
    }

    public Date getEntrydate() {
        return entrydate;
    }

    public void setEntrydate(Date entrydate) {
        this.entrydate = entrydate;
    }

    /**
     * Returns the held FiveHisFieldsVO itself, so setting a vid through it changes this object's
     * versions as well.
     */
    public FiveHisFieldsVO getHisFieldsVO() {
        return hisFieldsVO;
    }

    public void setHisFieldsVO(FiveHisFieldsVO hisFieldsVO) {
        this.hisFieldsVO = hisFieldsVO;
    }
}
