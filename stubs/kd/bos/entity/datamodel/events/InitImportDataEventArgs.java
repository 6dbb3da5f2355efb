// Stand-in for the host platform's import start event: the source rows; rows cancelled with a
// message are recorded.
package kd.bos.entity.datamodel.events;

import java.util.List;
import java.util.Map;

import standin.Recorder;

public class InitImportDataEventArgs {
    private final List<Map<String, Object>> sourceDataList;

    public InitImportDataEventArgs(List<Map<String, Object>> sourceDataList) {
        this.sourceDataList = sourceDataList;
    }

    public List<Map<String, Object>> getSourceDataList() {
        return sourceDataList;
    }

    public void addCancelMessage(int rowIndex, int level, int column, String message) {
        Recorder.record("import", "row " + rowIndex + " cancelled (level " + level + ", column " + column + "): " + message);
    }
}
