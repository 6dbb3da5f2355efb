/*
 * Checks whether the old contract behind a bill may be renewed by delegating to
 * ContractSignApplyRepository.checkOldContractSignStatus, then stores and returns its message.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 校验老合同是否可以续签
 */
public class checkOldContractSignStatusValidator extends AbstractErrorMsgSignValidator{

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = ContractSignApplyRepository.getInstance().checkOldContractSignStatus(dynamicObject);
        return errorMsg;
    }
}
