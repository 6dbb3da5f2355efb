// Stand-in for the host platform's workflow service: a bill's process is its stored wf_processinstance row
// (businesskey = bill id) whose nodes entries carry nodeid, type, nextnodes (comma list) and an optional
// custom parameter (paramid, paramnumber). Each call is recorded.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFCustomParam;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.service.WorkflowService;
import standin.Recorder;

public class WorkflowServiceHelper {

    /** The process nodes of the business key, each with its id (nodeId) and the ids after it (nextNode). */
    public static List<Map<String, Object>> getProcessWindowRecords(String businessKey) {
        Recorder.record("Workflow", "getProcessWindowRecords " + businessKey);
        List<Map<String, Object>> records = new ArrayList<>();
        for (DynamicObject node : nodes(businessKey)) {
            Map<String, Object> record = new HashMap<>();
            record.put("nodeId", node.getString("nodeid"));
            String next = node.getString("nextnodes");
            record.put("nextNode", next.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(next.split(","))));
            records.add(record);
        }
        return records;
    }

    public static List<WFFlowElement> getProcessElements(DynamicObject bill, String processDefinitionId) {
        Recorder.record("Workflow", "getProcessElements " + bill.getPkValue());
        List<WFFlowElement> elements = new ArrayList<>();
        for (DynamicObject node : nodes(String.valueOf(bill.getPkValue()))) {
            String number = node.getString("paramnumber");
            elements.add(number.isEmpty() ? new WFFlowElement(node.getString("nodeid"), node.getString("type"))
                : new WFAuditTask(node.getString("nodeid"), node.getString("type"),
                    Collections.singletonList(new WFCustomParam(node.getString("paramid"), number))));
        }
        return elements;
    }

    private static List<DynamicObject> nodes(String businessKey) {
        DynamicObject instance = WorkflowService.instanceOf(businessKey);
        return instance == null ? new ArrayList<>() : instance.getDynamicObjectCollection("nodes");
    }
}
