// Stand-in for the import app's import log: keeps the row messages written to it (and records them).
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

import standin.Recorder;

public class ImportLog {
    private final List<String> rowLogs = new ArrayList<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String msg) {
        String line = sheetName + "[" + startIndex + "-" + endIndex + "]: " + msg;
        rowLogs.add(line);
        Recorder.record("impt", "row log " + line);
    }

    /** The messages written, each as "sheet[start-end]: message". */
    public List<String> getRowLogs() {
        return rowLogs;
    }
}
