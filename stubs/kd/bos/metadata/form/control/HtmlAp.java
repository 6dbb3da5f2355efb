// Stand-in for the host platform's HTML control metadata: its content and layout direction.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class HtmlAp extends ControlAp<HtmlAp> {
    private String htmlContent;
    private String direction;

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("content", htmlContent);
        control.put("direction", direction);
        return control;
    }
}
