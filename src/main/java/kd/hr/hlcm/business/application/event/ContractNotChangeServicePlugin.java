/*
 * Converts a no-change contract event into pre-warning data: the business keys are parsed into
 * numeric ids and given to PreWarn3Service, whose insert performs the write, while an empty key
 * list returns before any service is built.
 */
package kd.hr.hlcm.business.application.event;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hlcm.business.domian.prewarn.abs.PreWarnBaseService;
import kd.hr.hlcm.business.domian.prewarn.impl.PreWarn3Service;

/**
 * 处理不需要变动合同时触发
 */
public class ContractNotChangeServicePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(ContractNotChangeServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;

            if (entityEvent.getBusinesskeys().size() == 0) {
                LOG.warn("businesskeys is empty, nothing to process.");
                return null;
            }

            List<String> eventIds = entityEvent.getBusinesskeys();
            // Long.parseLong throws NumberFormatException on a non-numeric key; the catch logs and
            // rethrows it.
            List<Long> list = eventIds.stream()
                    .map(Long::parseLong)
                    .collect(Collectors.toList());
            // list.toArray() produces an Object array holding Long ids, which is the form the
            // PreWarn3Service constructor receives.
            PreWarnBaseService preWarnService = new PreWarn3Service(list.toArray());
            preWarnService.insert();
            LOG.info("end ContractNotChangeService. eventIds {}", eventIds);
            return null;
        } catch (Exception e) {
            LOG.error("Error processing KDBizEvent: {}", e.getMessage(), e);
            // The rethrow compiles without a throws clause because the try body throws only
            // unchecked exceptions.
            throw e;
        }
    }
}
