/*
 * Propagates legal entity changes to signing units. The event's business keys are legal entity
 * ids, and every hbss_signcompany record referencing one of them is loaded. The afterchange
 * operation then runs on all of them in one ChgUtils call, whose result is only logged.
 */
package kd.hr.hlcm.business.application.event;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hpfs.utils.ChgUtils;

/**
 * 法律实体变更后，对关联的签约单位执行变更后操作
 */
public class LawentityEventServicePlugin implements IEventServicePlugin {
	private static final Log LOGGER = LogFactory.getLog(LawentityEventServicePlugin.class);
	/**
	 * Operation key handed to ChgUtils.executeOperate for every matched signing unit.
	 */
	private static final String OP_AFTERCHANGE = "afterchange";

	@Override
	public Object handleEvent(KDBizEvent kdBizEvent) {
		try {
			String source = kdBizEvent.getSource();
			LOGGER.info("start SyncHirePersonEvent source|{}", source);
			EntityEvent entityEvent = (EntityEvent) kdBizEvent;

			if (entityEvent.getBusinesskeys().size() == 0) {
				LOGGER.warn("businesskeys is empty, nothing to process.");
				return null;
			}

			// A non-numeric key makes Long.valueOf throw NumberFormatException, which the catch
			// logs and rethrows.
			List<Long> longList = entityEvent.getBusinesskeys().stream()
					.map(Long::valueOf)
					.collect(Collectors.toList());
			HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_signcompany");
			// One legal entity may match several signing units; all of them are loaded as full
			// objects because the operation runs on them.
			DynamicObject[] signCompanys = helper.loadDynamicObjectArray(new QFilter[]{
					new QFilter("lawentity", "in", longList)});

			OperationResult signCompanyResult = ChgUtils.executeOperate(signCompanys, OP_AFTERCHANGE);
			// The operation result is not inspected, so a failed operation shows only in this log
			// line, while an exception is caught below and rethrown.
			LOGGER.info("Got {}  signCompanyResult: {}.", OP_AFTERCHANGE, signCompanyResult);
			return null;
		} catch (Exception e) {
			LOGGER.error("Error processing KDBizEvent: {}", e.getMessage(), e);
			throw e;
		}
	}
}
