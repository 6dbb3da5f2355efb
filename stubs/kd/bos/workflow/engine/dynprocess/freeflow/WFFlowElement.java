// Stand-in for the host platform's workflow flow element: a node of a process with its id and type.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFFlowElement {
    private final String id;
    private final String type;

    public WFFlowElement(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
