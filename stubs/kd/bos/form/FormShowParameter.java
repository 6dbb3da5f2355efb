// Stand-in for the host platform's form show parameter: the form to open, its style and custom params.
package kd.bos.form;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String caption;
    /**
     * No setters exist for appId, checkRightAppId or parentPageId, so these getters return null,
     * unlike the platform class.
     */
    private String appId;
    private String checkRightAppId;
    private String parentPageId;
    private OperationStatus status;
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getAppId() {
        return appId;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    /**
     * Here the entity id is the form id itself; the platform reads it from form metadata, where
     * the two can differ.
     */
    public FormConfig getFormConfig() {
        return FormMetadataCache.getFormConfig(formId);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(formId);
        if (caption != null) {
            text.append(" \"").append(caption).append('"');
        }
        text.append(' ').append(openStyle);
        if (status != null) {
            text.append(' ').append(status);
        }
        if (closeCallBack != null) {
            text.append(" callback ").append(closeCallBack);
        }
        for (Map.Entry<String, Object> param : customParams.entrySet()) {
            Object value = param.getValue();
            text.append(' ').append(param.getKey()).append('=')
                    .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return text.toString();
    }
}
