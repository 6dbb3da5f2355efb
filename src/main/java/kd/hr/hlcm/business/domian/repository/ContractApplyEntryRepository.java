/*
 * Reads the contract lines of sign bills (hlcm_contractapplyentry), which link to their bill
 * through billid, through one shared helper held by the single getInstance instance.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 合同签订申请分录 数据库操作
 */
public class ContractApplyEntryRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_contractapplyentry");
    private static final ContractApplyEntryRepository REPOSITORY = new ContractApplyEntryRepository();

    private ContractApplyEntryRepository() {
    }

    public static ContractApplyEntryRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * 根据分录id查询分录
     */
    public DynamicObject queryByContractEntryId(long entryId) {
        return SERVICE_HELPER.loadSingle(entryId);
    }

    /**
     * 查询单据的全部分录
     */
    public DynamicObject[] queryAllEntryByApplyId(long applyId) {
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("billid", "=", applyId)});
    }
}
