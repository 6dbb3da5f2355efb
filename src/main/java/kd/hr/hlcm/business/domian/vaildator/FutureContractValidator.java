/*
 * Asks the repository for a future-contract message for the bill, storing it in errorMsg and also
 * returning it.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

public class FutureContractValidator extends AbstractErrorMsgSignValidator {


    @Override
    protected String realValidate(DynamicObject bill) {
        errorMsg = ContractSignApplyRepository.getInstance().existFutureContract(bill);
        return errorMsg;
    }



}
