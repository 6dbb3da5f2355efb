/*
 * Declares operations for recording and reading invalid change-record logs. Each log ties an
 * event, a change record and an employee to a reason. getInstance supplies one shared
 * InvalidLogServiceImpl.
 */
package kd.hr.hlcm.business.domian.service.log;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.domian.service.log.impl.InvalidLogServiceImpl;

public interface IInvalidLogService {

    /**
     * 获取单例对象
     * @return InvalidLogServiceImpl 对象
     */
    static IInvalidLogService getInstance() {
        // All callers share the one instance returned here, so any field state in the
        // implementation is shared too.
        return (IInvalidLogService) InstanceGenUtil.getSingletonInstance(InvalidLogServiceImpl.class);
    }


    /**
     * 保存无效变动记录日志
     * @param eventId
     *      事件id
     * @param chgRecordId
     *      事件变化记录id
     * @param employeeId 人员id
     * @param invalidReason
     *      无效原因
     */
    void saveLog(Long eventId, Long chgRecordId, Long employeeId, String invalidReason);

    /**
     * 批量保存无效变动记录日志
     * @param eventId
     *      事件id
     * @param chgRecordIdempIdMap 事件变化记录及人员map值
     * @param invalidReason
     *      无效原因
     */
    void batchSaveLog(Long eventId, Map<Long, Long> chgRecordIdempIdMap, String invalidReason);

    /**
     * 查询eventTab中指定人员的无效变动日志
     * @param chgRecordIds
     *        事件变动记录ids
     */
    DynamicObject[] queryLog(List<Long> chgRecordIds);
}
