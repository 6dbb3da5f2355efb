/*
 * Checks that the bill's contract template fits its contract type by delegating to
 * ContractRepository.tplConTypeValid, then stores and returns the message.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractRepository;

/**
 * 合同模板与合同类型校验
 *
 */
public class IsTplConTypeCatValidator extends AbstractErrorMsgSignValidator{

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = ContractRepository.getInstance().tplConTypeValid(dynamicObject);
        return errorMsg;
    }
}
