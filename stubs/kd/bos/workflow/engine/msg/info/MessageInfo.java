// Stand-in for the host platform's message-centre message: the fields the app fills in before sending.
package kd.bos.workflow.engine.msg.info;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class MessageInfo {
    private List<Long> userIds;
    private Long bizDataId;
    private String title;
    private String content;
    private String templateNumber;
    private String entityNumber;
    private String nestBillno;
    private String notifyType;
    private String type;
    private String contentUrl;
    private String mobContentUrl;
    private Map<String, Object> params;
    private LocaleString messageTag;
    private LocaleString messageSenderName;
    private LocaleString messageTitle;
    private LocaleString messageContent;

    public List<Long> getUserIds() { return userIds; }
    public void setUserIds(List<Long> userIds) { this.userIds = userIds; }
    public Long getBizDataId() { return bizDataId; }
    public void setBizDataId(Long bizDataId) { this.bizDataId = bizDataId; }
    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setTemplateNumber(String templateNumber) { this.templateNumber = templateNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public void setNestBillno(String nestBillno) { this.nestBillno = nestBillno; }
    public void setNotifyType(String notifyType) { this.notifyType = notifyType; }
    public void setType(String type) { this.type = type; }
    public void setContentUrl(String contentUrl) { this.contentUrl = contentUrl; }
    public void setMobContentUrl(String mobContentUrl) { this.mobContentUrl = mobContentUrl; }
    public Map<String, Object> getParams() { return params; }
    public void setParams(Map<String, Object> params) { this.params = params; }
    public void setMessageTag(LocaleString messageTag) { this.messageTag = messageTag; }
    public void setMessageSenderName(LocaleString messageSenderName) { this.messageSenderName = messageSenderName; }
    public void setMessageTitle(LocaleString messageTitle) { this.messageTitle = messageTitle; }
    public void setMessageContent(LocaleString messageContent) { this.messageContent = messageContent; }

    public String toString() {
        return "MessageInfo{template=" + templateNumber + ", entity=" + entityNumber + ", bill=" + bizDataId
            + ", nestBillno=" + nestBillno + ", type=" + type + ", notifyType=" + notifyType + ", users=" + userIds
            + ", tag=" + messageTag + ", sender=" + messageSenderName
            + ", title=" + (title != null ? title : messageTitle) + ", content=" + (content != null ? content : messageContent)
            + ", url=" + contentUrl + ", mobUrl=" + mobContentUrl + ", params=" + params + "}";
    }
}
