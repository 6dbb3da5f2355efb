/*
 * Checks that the fields a fixed-term contract needs are filled, by delegating to the repository
 * and returning its message after storing it in errorMsg.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 签约申请固定期限必填校验
 *
 */
public class IsFixedPeriodMustInputFieldValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = ContractSignApplyRepository.getInstance().isFixedRequiredField(dynamicObject);
        return errorMsg;
    }
}
