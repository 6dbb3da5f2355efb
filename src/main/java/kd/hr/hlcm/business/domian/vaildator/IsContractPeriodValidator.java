/*
 * Passes only the bill to isCheckContractPeriod on the sign-apply repository singleton and stores
 * the returned message in errorMsg.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

public class IsContractPeriodValidator extends AbstractErrorMsgSignValidator {
    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        this.errorMsg = ContractSignApplyRepository.getInstance().isCheckContractPeriod(dynamicObject);
        return this.errorMsg;
    }
}
