// Stand-in for the host platform's history-model operation option, sent as JSON with the save operation.
package kd.hr.hbp.common.model.history.param;

public class HisModelOPParam {
    private boolean fromChangePageOp;

    public boolean isFromChangePageOp() {
        return fromChangePageOp;
    }

    public void setFromChangePageOp(boolean fromChangePageOp) {
        this.fromChangePageOp = fromChangePageOp;
    }
}
