/*
 * Declares the contract history operations: applying sign bill changes as new versions,
 * invalidating contracts by id or by employee, position type and protocol, handling natural or
 * termination invalidation of sign bills, and rolling back sign bills.
 */
package kd.hr.hlcm.business.domian.service.hismodel;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.domian.service.hismodel.impl.ContractHisModel;

public interface IContractHisModel {

	/**
	 * Returns the singleton ContractHisModel held by InstanceGenUtil, so all callers share one
	 * implementation instance.
	 */
	static IContractHisModel getInstance() {
		return InstanceGenUtil.getSingletonInstance(ContractHisModel.class);
	}

    /**
     * 合同异动流程的回调
     * @param dyObjs
     */
    void hisVersionChange(DynamicObject... dyObjs);

    /**
     * 失效合同的回调
     * @param contractId
     * @param date 指定失效时间
     */
    @Deprecated
    void invalidContract(Long contractId, Date date);


    /***
     * 合同失效业务的 模板 失效历史合同并添加新的合同历史版本
     * @param employeeId
     * @param posTypeId
     * @param date
     * @param protocolType
     */
    void invalidContract(Long employeeId,Long posTypeId,Date date,String protocolType);

    /**
     * 合同异动流程的回调(自然失效/终止失效事务)
     * @param tuple
     * @param signBills
     */
    List<Long> handleInvalid(Date tuple, DynamicObject[] signBills);

    /**
     * 回滚合同单
     * @param signBillIds
     */
    void rollbackContract(List<Long> signBillIds);

    /**
     * 回滚合同单
     * @param employeeId
     * @param signBillId
     */
    void rollbackContractByEmp(Long employeeId,Long signBillId);

}
