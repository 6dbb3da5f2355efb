/*
 * Checks the status of the bill's old contract by passing the bill, the contract list and the
 * employee file given at construction to checkOldContractStatus, and stores the message in
 * errorMsg.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractRepository;

public class IsContractCanCancel extends AbstractErrorMsgSignValidator {

    /**
     * The apply list and the employee file info are also stored in the superclass, although this
     * check reads only the contracts and erManFile.
     */
    public IsContractCanCancel(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        this.errorMsg = ContractRepository.getInstance().checkOldContractStatus(dynamicObject, contractObjects, erManFile);
        return this.errorMsg;
    }

}
