/*
 * Checks a change start date against a previous start by delegating to the repository, storing the
 * returned message in errorMsg and returning it.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 变更开始日期校验
 *
 */
public class IsDateStartOldStartValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = ContractSignApplyRepository.getInstance().isDateStartOldStartValidate(dynamicObject);
        return errorMsg;
    }
}
