/*
 * Runs as a scheduled job that calls SyncContractToHrpiInfoHelper.syncAttachmentToContractInfo
 * once per run and logs start and end markers around it. Any exception is logged and rethrown as a
 * KDException with the system error code, so the scheduler records the run as failed and no end
 * marker is written.
 */
package kd.hr.hlcm.business.application.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hlcm.business.domian.service.hismodel.helper.SyncContractToHrpiInfoHelper;

/**
 * 同步电子合同附件到人员合同信息
 * */
public class ContractToHRPIContractInfoTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(ContractToHRPIContractInfoTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("=================ContractToHRPIContractInfoTask start=================");
        try {
            SyncContractToHrpiInfoHelper.syncAttachmentToContractInfo();
        }catch (Exception exception){
            LOG.error(exception);
            throw new KDException(exception, BosErrorCode.systemError);
        }
        LOG.info("=================ContractToHRPIContractInfoTask end=================");
    }
}
