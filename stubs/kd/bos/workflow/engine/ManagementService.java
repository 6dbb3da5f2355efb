// Stand-in for the host platform's workflow management service: abandoning a process removes its stored instance; the call is recorded.
package kd.bos.workflow.engine;

import kd.bos.orm.query.QFilter;
import standin.Recorder;
import standin.Store;

public class ManagementService {

    public void abandonProInstance(Long procInstId) {
        Recorder.record("Workflow", "abandonProInstance " + procInstId);
        Store.delete("wf_processinstance", new QFilter("id", "=", procInstId));
    }
}
