// Stand-in for the host platform's workflow engine service: finds process instances in the store (wf_processinstance rows by businesskey) and records each call.
package kd.bos.workflow.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.ManagementService;
import standin.Recorder;
import standin.Store;

public class WorkflowService implements IWorkflowService {

    public ManagementService getManagementService() {
        return new ManagementService();
    }

    /** The stored process instance of the business key, or null when it has none. */
    public Long getProcessInstanceIdByBusinessKey(String businessKey) {
        Recorder.record("Workflow", "getProcessInstanceIdByBusinessKey " + businessKey);
        DynamicObject instance = instanceOf(businessKey);
        return instance == null ? null : instance.getLong("id");
    }

    public static DynamicObject instanceOf(String businessKey) {
        List<DynamicObject> found = Store.query("wf_processinstance", new QFilter("businesskey", "=", businessKey));
        return found.isEmpty() ? null : found.get(0);
    }
}
