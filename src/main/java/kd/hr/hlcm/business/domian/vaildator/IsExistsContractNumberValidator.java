/*
 * Checks for a duplicate contract number by delegating the record to the repository, storing the
 * returned message in errorMsg and returning it.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 检测合同编号是否重复
 *
 */
public class IsExistsContractNumberValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = ContractSignApplyRepository.getInstance().isExistsContractNumber(dynamicObject);
        return errorMsg;
    }
}
