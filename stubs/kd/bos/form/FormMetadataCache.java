// Stand-in for the host platform's form metadata cache: forms here carry their entity's number.
package kd.bos.form;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(formId);
    }
}
