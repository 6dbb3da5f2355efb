/*
 * Person data that importing sign bills reads through the assignment.
 */
package kd.hr.hlcm.common.entity;

import java.util.Date;

/**
 * Mutable bean filled field by field through setters. Every reference field starts null, and the
 * one int field, probationperiod, starts at 0. Callers reading a Long or Date getter must allow
 * for null, since nothing here fills a value by default.
 */
public class PersonInfo {
    private String empName;
    private String empNumber;
    /**
     * Nullable like the other ids; the employee and the assignment are separate fields, each set
     * on its own.
     */
    private Long employeeId;
    private Long assignmentId;
    private Long posTypeId;
    private Date startDate;
    private String empPhone;
    private Long locationId;
    private Long orgId;
    private Long affiliateadminorgId;
    private Long empGroupId;
    /**
     * Each base-data field that has a version is held as an id and vid pair: signed company, admin
     * org, position and job. The two halves have separate setters, so one can be filled while the
     * other stays null.
     */
    private Long signedcompanyId;
    private Long signedcompanyVid;
    private Long adminOrgId;
    private Long adminOrgVid;
    private Long positionId;
    private Long positionVid;
    private Long jobId;
    private Long jobVid;
    /**
     * Write-only here: it has a setter but no getter.
     */
    private Boolean permission;
    private Long cardTypeId;
    /**
     * Write-only here like permission; only the card type id, not the name, can be read back.
     */
    private String cardTypeName;
    private String cardNumber;
    private Long nationalityId;
    /**
     * The probation start and end dates are held as given; nothing here checks that the start
     * comes before the end or matches the period and unit.
     */
    private Date probationstartDate;
    private Date probationendDate;
    /**
     * Stored as a plain string with no check against the set of units or against probationperiod.
     */
    private String probationperiodUnit;
    private String householdregister;
    private String residentialaddress;
    /**
     * 试用期，无试用期时为0
     */
    private int probationperiod;

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public void setEmpNumber(String empNumber) {
        this.empNumber = empNumber;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public Long getPosTypeId() {
        return posTypeId;
    }

    public void setPosTypeId(Long posTypeId) {
        this.posTypeId = posTypeId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getEmpPhone() {
        return empPhone;
    }

    public void setEmpPhone(String empPhone) {
        this.empPhone = empPhone;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getAffiliateadminorgId() {
        return affiliateadminorgId;
    }

    public void setAffiliateadminorgId(Long affiliateadminorgId) {
        this.affiliateadminorgId = affiliateadminorgId;
    }

    public Long getEmpGroupId() {
        return empGroupId;
    }

    public void setEmpGroupId(Long empGroupId) {
        this.empGroupId = empGroupId;
    }

    public Long getSignedcompanyId() {
        return signedcompanyId;
    }

    public void setSignedcompanyId(Long signedcompanyId) {
        this.signedcompanyId = signedcompanyId;
    }

    public Long getSignedcompanyVid() {
        return signedcompanyVid;
    }

    public void setSignedcompanyVid(Long signedcompanyVid) {
        this.signedcompanyVid = signedcompanyVid;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Long getAdminOrgVid() {
        return adminOrgVid;
    }

    public void setAdminOrgVid(Long adminOrgVid) {
        this.adminOrgVid = adminOrgVid;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getPositionVid() {
        return positionVid;
    }

    public void setPositionVid(Long positionVid) {
        this.positionVid = positionVid;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getJobVid() {
        return jobVid;
    }

    public void setJobVid(Long jobVid) {
        this.jobVid = jobVid;
    }

    public void setPermission(Boolean permission) {
        this.permission = permission;
    }

    public Long getCardTypeId() {
        return cardTypeId;
    }

    public void setCardTypeId(Long cardTypeId) {
        this.cardTypeId = cardTypeId;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public Long getNationalityId() {
        return nationalityId;
    }

    public void setNationalityId(Long nationalityId) {
        this.nationalityId = nationalityId;
    }

    public Date getProbationstartDate() {
        return probationstartDate;
    }

    public void setProbationstartDate(Date probationstartDate) {
        this.probationstartDate = probationstartDate;
    }

    public Date getProbationendDate() {
        return probationendDate;
    }

    public void setProbationendDate(Date probationendDate) {
        this.probationendDate = probationendDate;
    }

    public String getProbationperiodUnit() {
        return probationperiodUnit;
    }

    public void setProbationperiodUnit(String probationperiodUnit) {
        this.probationperiodUnit = probationperiodUnit;
    }

    public String getHouseholdregister() {
        return householdregister;
    }

    public void setHouseholdregister(String householdregister) {
        this.householdregister = householdregister;
    }

    public String getResidentialaddress() {
        return residentialaddress;
    }

    public void setResidentialaddress(String residentialaddress) {
        this.residentialaddress = residentialaddress;
    }

    /**
     * Returns a primitive int and so never null; 0 means either no probation or that the setter
     * never ran, and the two cases cannot be told apart.
     */
    public int getProbationperiod() {
        return probationperiod;
    }

    /**
     * Takes an Integer so a null read from data can be passed straight in:
     * setProbationperiod(null) stores 0, and setProbationperiod(3) stores 3, so getProbationperiod
     * returns 0 or 3 with no unboxing failure.
     */
    public void setProbationperiod(Integer probationperiod) {
        this.probationperiod = probationperiod == null ? 0 : probationperiod;
    }
}
