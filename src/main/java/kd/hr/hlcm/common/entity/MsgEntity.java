/*
 * A message to send: recipients, template, business bill, links and parameters.
 */
package kd.hr.hlcm.common.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Mutable bean filled through setters; every field is null after construction, and the getters
 * return the stored references, not copies.
 */
public class MsgEntity {
    private List<Long> userIds;
    /**
     * Write-only here: it has a setter but no getter, so it is read back only through toString.
     */
    private String source;
    private String templateNumber;
    private Long bizDataId;
    private String contentUrl;
    private String mobContentUrl;
    private String notifyType;
    private String type;
    private String entityNumber;
    private String nestBillNo;
    /**
     * Has a getter but no setter in this class, so getMsgTag returns null from construction.
     */
    private LocaleString msgTag;
    /**
     * Separate from paramMap: setParam fills only this map and leaves paramMap untouched.
     */
    private Map<String, Object> param;
    /**
     * Has only a getter here, so getParamMap returns null from construction.
     */
    private Map<String, String> paramMap;

    /**
     * Returns the list held by the entity, so a caller adding ids changes the recipients this
     * entity carries.
     */
    public List<Long> getUserIds() {
        return userIds;
    }

    /**
     * Stores the given list reference; later changes to that list by the caller show here.
     */
    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getMobContentUrl() {
        return mobContentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getNestBillNo() {
        return nestBillNo;
    }

    public void setNestBillNo(String nestBillNo) {
        this.nestBillNo = nestBillNo;
    }

    public LocaleString getMsgTag() {
        return msgTag;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    @Override
    public String toString() {
        // Leaves out nestBillNo, msgTag, param and paramMap, so a logged message shows its
        // recipients, template and links but not its parameters.
        return "MsgEntity{userIds=" + userIds + ", source=" + source + ", templateNumber=" + templateNumber
                + ", bizDataId=" + bizDataId + ", notifyType=" + notifyType + ", type=" + type
                + ", entityNumber=" + entityNumber + ", contentUrl=" + contentUrl + ", mobContentUrl=" + mobContentUrl + "}";
    }
}
