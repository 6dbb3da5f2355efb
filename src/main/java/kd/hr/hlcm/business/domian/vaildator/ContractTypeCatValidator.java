/*
 * Delegates the contract type category check to the repository, storing the returned message in
 * the inherited errorMsg field and also returning it.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同签署合同校验: 合同类型分类
 */
public class ContractTypeCatValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = ContractSignApplyRepository.getInstance().contractTypeCatValidate(dynamicObject);
        return errorMsg;
    }
}
