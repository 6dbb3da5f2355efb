// Stand-in for the host platform's e-signing request: who signs, for which law entity, with which files.
package kd.hr.hbp.common.model.econtract;

import java.util.LinkedHashMap;
import java.util.Map;

public class SignReqParam {
    private Long lawEntityId;
    private Long templateId;
    private Long templateTypeId;
    /** True for requests that start no signing (cancel, preview and download, subject and seal checks). */
    private final Boolean noSign;
    private String handSignFrontUrl;
    private String authFrontUrl;
    private Long naturalId;
    private String name;
    private String mobile;
    private String identityType;
    private String identity;
    private String businessId;
    private String appNum;
    private String cloud;
    private String contractNo;
    private Map<String, Object> extParam;
    private final Map<String, String> files = new LinkedHashMap<>();

    public SignReqParam(Long lawEntityId, Boolean noSign) {
        this.lawEntityId = lawEntityId;
        this.noSign = noSign;
    }

    public SignReqParam(Long templateId, Long templateTypeId, Boolean noSign) {
        this.templateId = templateId;
        this.templateTypeId = templateTypeId;
        this.noSign = noSign;
    }

    public SignReqParam(Long lawEntityId, Long templateId, Long templateTypeId, Boolean noSign) {
        this(templateId, templateTypeId, noSign);
        this.lawEntityId = lawEntityId;
    }

    public Long getLawEntityId() {
        return lawEntityId;
    }

    public void setLawEntityId(Long lawEntityId) {
        this.lawEntityId = lawEntityId;
    }

    public String getHandSignFrontUrl() {
        return handSignFrontUrl;
    }

    public void setHandSignFrontUrl(String handSignFrontUrl) {
        this.handSignFrontUrl = handSignFrontUrl;
    }

    public void setAuthFrontUrl(String authFrontUrl) {
        this.authFrontUrl = authFrontUrl;
    }

    public void setNaturalId(Long naturalId) {
        this.naturalId = naturalId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setAppNum(String appNum) {
        this.appNum = appNum;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public Map<String, Object> getExtParam() {
        return extParam;
    }

    public void setExtParam(Map<String, Object> extParam) {
        this.extParam = extParam;
    }

    /** The contract files, name to path. */
    public Map<String, String> getFiles() {
        return files;
    }

    public void addFile(String fileName, String filePath) {
        files.put(fileName, filePath);
    }
}
