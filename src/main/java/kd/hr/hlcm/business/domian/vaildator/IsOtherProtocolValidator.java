/*
 * Checks the type of the linked main contract for other agreements by delegating to the
 * repository, storing the returned message in errorMsg and returning it.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 判断关联主合同类型
 *
 */
public class IsOtherProtocolValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = ContractSignApplyRepository.getInstance().checkIsOtherProtocol(dynamicObject);
        return errorMsg;
    }
}
