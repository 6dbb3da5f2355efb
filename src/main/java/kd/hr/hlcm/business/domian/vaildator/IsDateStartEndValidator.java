/*
 * Checks the start and end dates of a signing application by delegating the record to the
 * repository, storing the message it returns in errorMsg and returning it.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 签约申请日期合法性校验
 *
 */
public class IsDateStartEndValidator extends AbstractErrorMsgSignValidator{

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = ContractSignApplyRepository.getInstance().isDateStartEndValidate(dynamicObject);
        return errorMsg;
    }
}
