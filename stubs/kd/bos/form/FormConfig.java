// Stand-in for the host platform's form configuration: a form's entity is the entity of its number.
package kd.bos.form;

public class FormConfig {
    private final String entityTypeId;

    FormConfig(String formId) {
        this.entityTypeId = formId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }
}
