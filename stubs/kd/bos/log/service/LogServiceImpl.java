// Stand-in for the host platform's operation log service: each entry is recorded.
package kd.bos.log.service;

import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import standin.Recorder;

public class LogServiceImpl implements ILogService {

    @Override
    public void addLog(AppLogInfo logInfo) {
        Recorder.record("OperationLog", logInfo.toString());
    }
}
