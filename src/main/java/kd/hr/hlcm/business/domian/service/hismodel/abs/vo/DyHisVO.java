/*
 * Carries one signing bill with the contract it replaces and the contracts that follow it, all
 * fixed at construction; only the new contract can be set afterwards.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs.vo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DyHisVO {
    private DynamicObject signBill;

    private DynamicObject oldContract;

    private List<DynamicObject> futureContracts;

    /**
     * Starts null and is filled only through setNewContract.
     */
    private DynamicObject newContract;

    public DynamicObject getSignBill() {
        return signBill;
    }

    public DynamicObject getOldContract() {
        return oldContract;
    }

    public List<DynamicObject> getFutureContracts() {
        return futureContracts;
    }

    public DynamicObject getNewContract() {
        return newContract;
    }

    public void setNewContract(final DynamicObject newContract) {
        this.newContract = newContract;
    }

    public DyHisVO(final DynamicObject signBill, final DynamicObject oldContract, final List<DynamicObject> futureContracts) {
        this.signBill = signBill;
        this.oldContract = oldContract;
        this.futureContracts = futureContracts;
    }
}
