/*
 * Hands the bill and the four context values captured by the constructor (apply records,
 * contracts, employee file, file info map) to isContractInValueValidate. The returned message is
 * kept in errorMsg and returned.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同生效校验
 */
public class IsContractInValueValidator extends AbstractErrorMsgSignValidator {

    public IsContractInValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        this.errorMsg = ContractSignApplyRepository.getInstance().isContractInValueValidate(dynamicObject, applyObjects, contractObjects, erManFile, erManFileInfo);
        return this.errorMsg;
    }

}
