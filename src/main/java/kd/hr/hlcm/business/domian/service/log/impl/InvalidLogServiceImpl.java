/*
 * Writes and reads invalid change-record logs through InvalidLogRepository. Each log row starts as
 * the repository's empty object and is filled with the event, change record, employee and reason.
 * It is then stamped with the current user and time and saved. The single and batch save methods
 * fill the same fields, so a new log field has to be added in both.
 */
package kd.hr.hlcm.business.domian.service.log.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hlcm.business.domian.repository.InvalidLogRepository;
import kd.hr.hlcm.business.domian.service.log.IInvalidLogService;

public class InvalidLogServiceImpl implements IInvalidLogService {
    /**
     * 保存无效变动记录日志
     *
     * @param eventId       事件id
     * @param chgRecordId   事件变化记录id
     * @param employeeId 人员id
     * @param invalidReason 无效原因
     */
    @Override
    public void saveLog(Long eventId, Long chgRecordId, Long employeeId, String invalidReason) {
        DynamicObject invalidLogDy = InvalidLogRepository.getInstance().generateEmptyDynamicObject();
        invalidLogDy.set("event", eventId);
        invalidLogDy.set("chgrecord", chgRecordId);
        invalidLogDy.set("employee", employeeId);
        invalidLogDy.set("invalidreason", invalidReason);
        // The user id is taken from the current request context at the moment the row is built.
        invalidLogDy.set("creator", RequestContext.get().getCurrUserId());
        invalidLogDy.set("createtime", new Date());
        invalidLogDy.set("modifier", RequestContext.get().getCurrUserId());
        invalidLogDy.set("modifytime", new Date());
        InvalidLogRepository.getInstance().save(invalidLogDy);
    }

    /**
     * 批量保存无效变动记录日志
     *
     * @param eventId             事件id
     * @param chgRecordIdempIdMap 事件变化记录及人员map值
     * @param invalidReason       无效原因
     */
    @Override
    public void batchSaveLog(Long eventId, Map<Long, Long> chgRecordIdempIdMap, String invalidReason) {
        // All rows are collected first and saved with one repository call; an empty map still
        // reaches save, with an empty collection.
        DynamicObjectCollection invalidLogDyColl = new DynamicObjectCollection();
        // One row is built per map entry, with the key as the change record id and the value as
        // the employee id. Event and reason are the same for every row. For example, a two-entry
        // map with event 5 gives two rows, both carrying event 5.
        chgRecordIdempIdMap.forEach((chgRecordId, employeeId) -> {
            DynamicObject invalidLogDy = InvalidLogRepository.getInstance().generateEmptyDynamicObject();
            invalidLogDy.set("event", eventId);
            invalidLogDy.set("chgrecord", chgRecordId);
            invalidLogDy.set("employee", employeeId);
            invalidLogDy.set("invalidreason", invalidReason);
            invalidLogDy.set("creator", RequestContext.get().getCurrUserId());
            // Each row gets its own timestamp when it is built, so rows in one batch can differ
            // slightly.
            invalidLogDy.set("createtime", new Date());
            invalidLogDy.set("modifier", RequestContext.get().getCurrUserId());
            invalidLogDy.set("modifytime", new Date());
            invalidLogDyColl.add(invalidLogDy);
        });
        InvalidLogRepository.getInstance().save(invalidLogDyColl);
    }

    /**
     * 查询eventTab中指定人员的无效变动日志
     *
     * @param chgRecordIds 事件变动记录ids
     */
    @Override
    public DynamicObject[] queryLog(List<Long> chgRecordIds) {
        // Only id, event and employee are loaded; chgrecord and invalidreason are not among the
        // selected fields, so reading them from the result needs this list extended.
        DynamicObject[] invalidLog = InvalidLogRepository.getInstance().query("id,event,employee", chgRecordIds);
        return invalidLog;
    }
}
