/*
 * Forwards the bill and the construction-time context (apply records, contracts, employee file,
 * file info map) to isContractToBeValueValidate on the sign-apply repository. The returned message
 * is stored in errorMsg and returned.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同待生效校验
 */
public class IsContractToBeValueValidator extends AbstractErrorMsgSignValidator {

    public IsContractToBeValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        this.errorMsg = ContractSignApplyRepository.getInstance().isContractToBeValueValidate(dynamicObject, applyObjects, contractObjects, erManFile, erManFileInfo);
        return this.errorMsg;
    }

}
