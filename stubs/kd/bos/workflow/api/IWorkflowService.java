// Stand-in for the host platform's workflow service interface: the type the service factory is asked for.
package kd.bos.workflow.api;

public interface IWorkflowService {
}
