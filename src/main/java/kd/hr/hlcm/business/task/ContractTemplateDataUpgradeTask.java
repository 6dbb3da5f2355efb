/*
 * Runs the contract template data upgrade once, then disables its own scheduled job and schedule
 * through the ScheduleManager service so it does not fire again.
 */
package kd.hr.hlcm.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.hr.hlcm.business.domian.contracttemplate.HLCMContractTemplateHelper;

/**
 * @Description 升级合同模板数据，完成后停用定时任务
 */
public class ContractTemplateDataUpgradeTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
        // If the upgrade throws, disableTask is never reached, so the job stays scheduled and runs
        // again next time.
        HLCMContractTemplateHelper.upgradeContractTemplateData();
        disableTask();
    }

    private void disableTask() {
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        scheduleManager.disableJob("5G4BHVS52/4S");
        scheduleManager.disableSchedule("5G4BQ7QJMA4=");
    }
}
