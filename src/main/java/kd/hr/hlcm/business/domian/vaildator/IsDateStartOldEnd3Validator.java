/*
 * Checks a change start date by delegating the record to the repository routine, storing the
 * returned message in errorMsg and returning that same message.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 变更开始日期校验
 *
 */
public class IsDateStartOldEnd3Validator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = ContractSignApplyRepository.getInstance().isDateStartOldEnd3Validate(dynamicObject);
        return errorMsg;
    }
}
