/*
 * Passes only the bill to isContractCrossValidate on the sign-apply repository singleton and
 * stores the returned message in errorMsg.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

public class IsContractCrossValidator  extends AbstractErrorMsgSignValidator {
    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        this.errorMsg = ContractSignApplyRepository.getInstance().isContractCrossValidate(dynamicObject);
        return this.errorMsg;
    }

}
