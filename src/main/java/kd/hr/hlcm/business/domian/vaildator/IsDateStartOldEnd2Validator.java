/*
 * Checks the start date of a change application by delegating the record to the repository
 * routine, storing its message in errorMsg and returning it.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 签约变更申请开始日期合法性校验
 *
 */
public class IsDateStartOldEnd2Validator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = ContractSignApplyRepository.getInstance().isDateStartOldEnd2Validate(dynamicObject);
        return errorMsg;
    }
}
