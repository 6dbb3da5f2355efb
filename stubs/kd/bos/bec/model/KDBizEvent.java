// Stand-in for the host platform's business event: its source text; the Host's events carry no id or number.
package kd.bos.bec.model;

public class KDBizEvent {
    private String source;

    public Long getEventId() {
        return null;
    }

    public String getEventNumber() {
        return null;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
