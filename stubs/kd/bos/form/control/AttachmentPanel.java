// Stand-in for the host platform's attachment panel: the entity and attachments bound to it are recorded.
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {
    public AttachmentPanel(String key) {
        super(key);
    }

    public void setEntityId(String entityId) {
        record("entity " + entityId);
    }

    public void bindData(List<Map<String, Object>> attachments) {
        record("attachments " + attachments);
    }
}
