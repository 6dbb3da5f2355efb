/*
 * Handles the delete event of application bills. The event's business keys are parsed as bill ids.
 * Those ids remove the matching contract-info rows, matched on bussinessid, and then the TCC
 * backup rows, matched on bizid. An empty key list returns null without touching data. Any
 * exception is logged and rethrown so the event framework sees the failure.
 */
package kd.hr.hlcm.business.application.event;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hlcm.business.domian.repository.BillContInfoTCCBakRepository;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;

/**
 * 申请单删除事件
 */
public class BillDeleteEventServicePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(BillDeleteEventServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;
            if (HRCollUtil.isEmpty(entityEvent.getBusinesskeys())) {
                LOG.warn("BillDeleteEventServicePlugin businesskeys is empty, nothing to process.");
                return null;
            }

            // Each key arrives as a string; a non-numeric key makes Long.valueOf throw, and the
            // catch below logs and rethrows it.
            List<Long> billIds = entityEvent.getBusinesskeys().stream()
                    .map(Long::valueOf)
                    .collect(Collectors.toList());

            LOG.info("BillDeleteEventServicePlugin start, billIds={}", billIds);

            // Both deletes receive the same id list, and the method returns null whether or not
            // any rows were removed.
            deleteBillContractInfo(billIds);
            deleteBillContInfoTCCBak(billIds);

            LOG.info("BillDeleteEventServicePlugin end.");
        } catch (Exception e) {
            LOG.error("BillDeleteEventServicePlugin Error processing KDBizEvent: {}",
                    e.getMessage(), e);
            throw e;
        }
        return null;
    }

    private void deleteBillContractInfo(List<Long> billIds) {
        // Removes contract-apply rows whose bussinessid is any of the bill ids and logs the count
        // the repository reports.
        int count = ContractApplyRepository.getInstance().delete(
                new QFilter[]{new QFilter("bussinessid", "in", billIds)});
        LOG.info("deleted {} billcontractinfo records.", count);
    }

    private void deleteBillContInfoTCCBak(List<Long> billIds) {
        // Backup rows point at the bill through bizid rather than bussinessid, so the filter field
        // differs from the delete above.
        int count = BillContInfoTCCBakRepository.getInstance().deleteByFilter(
                new QFilter[]{new QFilter("bizid", "in", billIds)});
        LOG.info("deleted {} billcontinfotccbak records.", count);
    }
}
