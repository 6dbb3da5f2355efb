/*
 * Checks through the repository whether the employee's contract is in effect. It passes the record
 * and the batch context captured at construction: applications, contracts, the employee file and
 * its info map.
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
public class IsProtocolValuingValidator extends AbstractErrorMsgSignValidator {
    /**
     * The context is handed to the base class and read back by realValidate.
     */
    public IsProtocolValuingValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile,Map<String, Object> erManFileInfo){
        super(applyObjects, contractObjects, erManFile,erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // The repository produces the message from the record and the supplied context. That
        // message is stored in errorMsg.
        errorMsg = ContractSignApplyRepository.getInstance().
                isProtocolValuingValidate(dynamicObject,applyObjects,contractObjects,erManFile,erManFileInfo);
        return errorMsg;
    }
}
