// Stand-in for the host platform's history-model delete answer: the business objects deleted and the rows removed.
package kd.hr.hbp.common.model.history.param;

import java.util.List;

public class HisDeleteReturnData {
    private final List<Long> boIds;
    private final int rowCount;

    public HisDeleteReturnData(List<Long> boIds, int rowCount) {
        this.boIds = boIds;
        this.rowCount = rowCount;
    }

    public List<Long> getBoIds() {
        return boIds;
    }

    public int getRowCount() {
        return rowCount;
    }
}
