/*
 * Declares the synchronisation of person and contract data. Transfer records are pushed into
 * hired-person and person-info data, and contract changes picked by a QFilter are written back to
 * person records. setContractField works on contract objects the caller has already loaded, while
 * the other sync methods select their own rows by filter.
 */
package kd.hr.hlcm.business.domian.service.sync;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.domian.service.sync.impl.SyncPersonInfoServiceImpl;

public interface ISyncPersonInfoService {
    /**
     * Returns the object InstanceGenUtil gives for SyncPersonInfoServiceImpl, cast to this
     * interface.
     */
    public static ISyncPersonInfoService getInstance() {
        return (ISyncPersonInfoService) InstanceGenUtil.getSingletonInstance(SyncPersonInfoServiceImpl.class);
    }

    /**
     * 同步调转信息(在调入最新信息生效的时候同步)
     *
     * @param transferDy 调转信息
     */
    void syncHiredpersonWithTransfer(DynamicObject transferDy);

    /**
     * 同步调转信息(更新实体人事合同工资档案中的调转信息)
     *
     * @param transferDy 调转信息
     */
    void syncPersonInfoWithTransfer(DynamicObject transferDy);


    /**
     * 如果合同有变化更新到个人信息中的合同字段
     *
     * @param filter
     */
    void syncContractField(QFilter filter);

    /**
     * 设置人员的合同字段
     *
     * @param contractDys
     */
    void setContractField(DynamicObject[] contractDys);

    /**
     * 根据条件更新合同的合同字段（为了在作废合同的时候能实时地更新，因为最后更新的不一定是生效的日期早的那个合同）
     *
     * @param filter
     */
    void syncHiredperson(QFilter filter);

    /**
     * 根据QFilter同步表hlcm_personinfo的wkjoblevel，wkstartdate，wktrialenddate字段
     *
     * @param filter
     */
    void syncPersonInfoByFilter(QFilter filter);

}
