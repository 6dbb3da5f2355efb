/*
 * Delegates to checkCompTaskValid on the ContractRepository singleton for the given bill, keeping
 * the returned message in errorMsg and returning it unchanged.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractRepository;

/**
 * 员工是否进入调薪流程校验
 */
public class IsComptaskValidator  extends AbstractErrorMsgSignValidator{
    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        this.errorMsg = ContractRepository.getInstance().checkCompTaskValid(dynamicObject);
        return this.errorMsg;
    }
}
