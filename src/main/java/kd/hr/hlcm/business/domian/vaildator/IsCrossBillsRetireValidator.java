/*
 * Runs the repository's cross-bill check on the application with the retire-number constant, then
 * stores its message in errorMsg and returns it.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.sdk.hr.hlcm.common.constants.HLCMContractApplyConstants;

/**
 * 签约申请跨单号校验
 *
 */
public class IsCrossBillsRetireValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // This validator differs from the quit variant only in the constant it passes, so the two
        // share one repository routine.
        errorMsg = ContractSignApplyRepository.getInstance()
                .isCrossBillsValidate(dynamicObject, HLCMContractApplyConstants.RETIRE_NUMBERS);
        return errorMsg;
    }
}
