/*
 * Scheduled task that re-sends one contract's sign notification through the hlcm contract notify
 * service. The job parameters select the contract number and whether the employee or the company
 * notification is sent.
 */
package kd.hr.hlcm.business.application.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 手工同步签署 定时任务
 */

public class SignManualRepairTask extends AbstractTask {
	private static final Log LOGGER = LogFactory.getLog(SignManualRepairTask.class);

	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		String contractNum = map.get("contractNum") == null ? "" : String.valueOf(map.get("contractNum"));
		String signPeriod = String.valueOf(map.get("signPeriod"));
		// An empty number is logged and nothing is dispatched.
		if (HRStringUtils.isEmpty(contractNum)) {
			LOGGER.info("contractNum.is.empty..");
			return;
		}
		// "1" calls the employee signNotify, "2" calls companySignNotify, and any other value
		// sends nothing.
		if(HRStringUtils.equals("1", signPeriod)){
			HRMServiceHelper.invokeHRService("hlcm","IHLCMEContractNotifyService","signNotify", new Object[] {contractNum});
		}
		if(HRStringUtils.equals("2",signPeriod)){
			HRMServiceHelper.invokeHRService("hlcm","IHLCMEContractNotifyService","companySignNotify", new Object[] {contractNum});
		}
	}
}
