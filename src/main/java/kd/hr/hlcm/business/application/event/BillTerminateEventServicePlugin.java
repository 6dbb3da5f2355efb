/*
 * Handles the terminate event of application bills. Business keys become bill ids, and the
 * contract-apply rows matched on bussinessid are loaded with only sourcebillstatus. That status is
 * set to "3" and the rows are saved back. Empty keys or no matching rows end without any write.
 * Exceptions are logged and rethrown to the event framework.
 */
package kd.hr.hlcm.business.application.event;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;

/**
 * 申请单-终止事件
 */
public class BillTerminateEventServicePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(BillTerminateEventServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;
            if (HRCollUtil.isEmpty(entityEvent.getBusinesskeys())) {
                LOG.warn("BillTerminateEventServicePlugin businesskeys is empty, nothing to process.");
                return null;
            }

            List<Long> billIds = entityEvent.getBusinesskeys().stream()
                    .map(Long::valueOf)
                    .collect(Collectors.toList());

            LOG.info("BillTerminateEventServicePlugin start, billIds={}", billIds);

            updateBillContractInfo(billIds);

            LOG.info("BillTerminateEventServicePlugin end.");
        } catch (Exception e) {
            LOG.error("BillTerminateEventServicePlugin Error processing KDBizEvent: {}",
                    e.getMessage(), e);
            throw e;
        }
        return null;
    }

    private void updateBillContractInfo(List<Long> billIds) {
        // Only sourcebillstatus is loaded, the single field changed before the save.
        DynamicObject[] dys = ContractApplyRepository.getInstance().load(
                new QFilter[]{new QFilter("bussinessid", "in", billIds)},
                "sourcebillstatus");
        // No matching rows means nothing is saved and no count is logged.
        if(HRArrayUtils.isEmpty(dys)){
            return;
        }
        // Every matched row gets status "3"; ContractBillSyncEventServicePlugin sets the same
        // field to "1" when it fills a bill from a change record.
        Arrays.stream(dys).forEach(dy-> dy.set("sourcebillstatus", "3"));
        ContractApplyRepository.getInstance().save(dys);
        LOG.info("save {} billcontractinfo records.", dys.length);
    }

}
