/*
 * Compares a renewal's start and end dates with the previous labour contract's end date. It
 * delegates to ContractSignApplyRepository and keeps the returned message in errorMsg.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 校验续签合同起止时间和上一份劳动合同终止时间
 *<br>续签合同起止时间与老合同终止时间是否在同一天</br>
 */
public class RenewStartEndDateOldContractValidator extends AbstractErrorMsgSignValidator{

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg =
                ContractSignApplyRepository.getInstance().renewStartEndDate4OldContractValidate(signBill);
        return errorMsg;
    }
}
