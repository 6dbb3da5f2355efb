/*
 * Passes the bill to the sign-apply repository's existence check, together with the apply records,
 * contract records, employee file and its info map that were supplied at construction. The
 * repository's message becomes errorMsg.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同存在校验
 */
public class IsContractExistValidator extends AbstractErrorMsgSignValidator {

    public IsContractExistValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        this.errorMsg = ContractSignApplyRepository.getInstance().isContractExistValidate(dynamicObject, applyObjects, contractObjects, erManFile, erManFileInfo);
        return this.errorMsg;
    }

}
