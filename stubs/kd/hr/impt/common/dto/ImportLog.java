// Stand-in for the import app's import log: each row message written to it is recorded as "sheet[start-end]: message".
package kd.hr.impt.common.dto;

import standin.Recorder;

public class ImportLog {

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String msg) {
        Recorder.record("impt", "row log " + sheetName + "[" + startIndex + "-" + endIndex + "]: " + msg);
    }
}
