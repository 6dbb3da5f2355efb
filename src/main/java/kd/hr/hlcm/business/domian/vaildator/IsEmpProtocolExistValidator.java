/*
 * Checks through the repository whether the employee already has a document that has not taken
 * effect. It uses the batch context given at construction: applications, contracts, the employee
 * file and its info map.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 签约申请是否存在未生效的单据
 *
 */
public class IsEmpProtocolExistValidator extends AbstractErrorMsgSignValidator {

    /**
     * The context lists and map are held by the base class and read again in realValidate.
     */
    public IsEmpProtocolExistValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile,Map<String, Object> erManFileInfo){
        super(applyObjects, contractObjects, erManFile,erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // The record and all stored context go to the repository, which produces the message. That
        // message is kept in errorMsg.
        errorMsg = ContractSignApplyRepository.getInstance().
                isEmpProtocolExistValidate(dynamicObject,applyObjects,contractObjects,erManFile,erManFileInfo);
        return errorMsg;
    }
}
