/*
 * Forwards the bill and the four context values stored at construction to
 * isContractValuingValidate on the sign-apply repository singleton. Whatever message comes back is
 * stored in errorMsg and returned to the caller.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同生效中校验
 */
public class IsContractValuingValidator extends AbstractErrorMsgSignValidator {

    public IsContractValuingValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        this.errorMsg = ContractSignApplyRepository.getInstance().isContractValuingValidate(dynamicObject, applyObjects, contractObjects, erManFile, erManFileInfo);
        return this.errorMsg;
    }

}
