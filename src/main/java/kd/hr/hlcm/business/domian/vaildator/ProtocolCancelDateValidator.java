/*
 * Checks the cancel date on a protocol bill by delegating to
 * ContractSignApplyRepository.checkCancelDate, then stores the returned message in errorMsg and
 * returns it.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

public class ProtocolCancelDateValidator extends AbstractErrorMsgSignValidator{

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = ContractSignApplyRepository.getInstance().checkCancelDate(dynamicObject);
        return errorMsg;
    }
}
