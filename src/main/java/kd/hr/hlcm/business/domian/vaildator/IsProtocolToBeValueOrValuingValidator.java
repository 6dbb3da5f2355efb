/*
 * Checks through the repository whether the employee's contract is pending or already in effect.
 * It passes the record and the batch context stored at construction: applications, contracts, the
 * employee file and its info map.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 签约申请人员合同中状态
 *
 */
public class IsProtocolToBeValueOrValuingValidator extends AbstractErrorMsgSignValidator {

    /**
     * The four context arguments are kept by the base class so realValidate can reach them.
     */
    public IsProtocolToBeValueOrValuingValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile,Map<String, Object> erManFileInfo){
        super(applyObjects, contractObjects, erManFile,erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // The combined pending-or-effective status check is done entirely in the repository, and
        // its message is stored in errorMsg.
        errorMsg = ContractSignApplyRepository.getInstance().
                isProtocolToBeValueOrValuingValidate(dynamicObject,applyObjects,contractObjects,erManFile,erManFileInfo);
        return errorMsg;
    }
}
