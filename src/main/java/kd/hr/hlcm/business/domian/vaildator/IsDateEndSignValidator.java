/*
 * Checks the end date of a signing application by handing the whole record to the repository and
 * returning its message unchanged, after copying it into errorMsg.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 签约申请结束日期合法性校验
 *
 */
public class IsDateEndSignValidator extends AbstractErrorMsgSignValidator{

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = ContractSignApplyRepository.getInstance().isDateEndSignValidate(dynamicObject);
        return errorMsg;
    }
}
