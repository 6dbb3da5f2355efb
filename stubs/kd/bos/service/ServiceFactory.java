// Stand-in for the host platform's service factory: hands out the local stand-in of the asked service.
package kd.bos.service;

import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.InteService;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.service.WorkflowService;

public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == IWorkflowService.class) {
            return (T) new WorkflowService();
        }
        if (type == IInteService.class) {
            return (T) new InteService();
        }
        if (type == ScheduleManager.class) {
            return (T) new ScheduleManager();
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
