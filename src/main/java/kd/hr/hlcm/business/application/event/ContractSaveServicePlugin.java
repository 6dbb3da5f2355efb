/*
 * Passes the ids of saved or submitted contracts from the event to
 * SyncContractToHrpiInfoHelper.syncContractInfo, which performs the sync; an empty key list
 * returns early, and any failure is logged and rethrown.
 */
package kd.hr.hlcm.business.application.event;

import java.util.List;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hlcm.business.domian.service.hismodel.helper.SyncContractToHrpiInfoHelper;

/**
 * 保存和提交合同时触发
 */
public class ContractSaveServicePlugin implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(ContractSaveServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            LOG.info("ContractSaveServicePlugin.handleEvent start");
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;

            if (entityEvent.getBusinesskeys().size() == 0) {
                LOG.warn("businesskeys is empty, nothing to process.");
                return null;
            }

            // The keys go to the helper as strings without parsing, unlike the sibling handlers,
            // so any format check happens inside syncContractInfo.
            List<String> eventIds = entityEvent.getBusinesskeys();
            SyncContractToHrpiInfoHelper.syncContractInfo(eventIds);
            LOG.info("ContractSaveServicePlugin.handleEvent end eventIds {}", eventIds);
            return null;
        } catch (Exception e) {
            LOG.error("ContractSaveServicePlugin.handleEvent Error processing KDBizEvent: {}", e.getMessage(), e);
            // Rethrowing after logging lets the event framework see the failure instead of
            // treating the event as handled.
            throw e;
        }
    }
}
