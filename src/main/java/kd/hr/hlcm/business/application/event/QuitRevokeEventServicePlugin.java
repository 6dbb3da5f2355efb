/*
 * Rolls back contract changes when a resignation is revoked. The business keys are change record
 * ids, narrowed to valid records of the quit event 1070. The surviving ids go to
 * IContractHisModel.rollbackContract in one batch. Keys that match no such record are dropped
 * without a message, and an empty result returns before any rollback.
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
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;

/**
 * 离职撤销事件处理入口类
 */
public class QuitRevokeEventServicePlugin implements IEventServicePlugin {
    private static final Log LOGGER = LogFactory.getLog(QuitRevokeEventServicePlugin.class);


    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            String source = kdBizEvent.getSource();
            LOGGER.info("start QuitRevokeEventServicePlugin source|{}", source);
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;

            if (entityEvent.getBusinesskeys().size() == 0) {
                LOGGER.warn("QuitRevokeEventServicePlugin businesskeys is empty, nothing to process.");
                return null;
            }

            // A non-numeric key makes Long.valueOf throw NumberFormatException, which the catch
            // logs and rethrows.
            List<Long> longList = entityEvent.getBusinesskeys().stream()
                    .map(Long::valueOf)
                    .collect(Collectors.toList());
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_chgrecord");
            QFilter datastatusQFilter = new QFilter("datastatus", "=", "1");
            QFilter chgeventFilter = new QFilter("chgcategory.chgevent", "=", 1070L); // 对应离职
            // chgcategory and recordrevoked are fetched as well, but only id is read below; the
            // filters ensure every returned id belongs to a valid quit change record.
            DynamicObject[] records = helper.load("id,chgcategory,recordrevoked",
                    new QFilter[]{new QFilter("id", "in", longList), datastatusQFilter, chgeventFilter});

            // 减少数据范围
            List<Long> chgRecordIds = Arrays.stream(records).map(item -> {
                return item.getLong("id");
            }).collect(Collectors.toList());

            if (CollectionUtils.isEmpty(chgRecordIds)){
                LOGGER.warn("QuitRevokeEventServicePlugin chgRecordIds is empty, nothing to process.");
                return null;
            }
            // 根据人事异动ID回滚
            IContractHisModel.getInstance().rollbackContract(chgRecordIds);
            return null;
        } catch (Exception e) {
            LOGGER.error("QuitRevokeEventServicePlugin Error processing KDBizEvent: {}", e.getMessage(), e);
            // The rethrow compiles without a throws clause because the try body throws only
            // unchecked exceptions.
            throw e;
        }
    }

}
