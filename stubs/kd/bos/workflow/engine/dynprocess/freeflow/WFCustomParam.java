// Stand-in for the host platform's workflow node custom parameter: an id and a number.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFCustomParam {
    private final String id;
    private final String number;

    public WFCustomParam(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
