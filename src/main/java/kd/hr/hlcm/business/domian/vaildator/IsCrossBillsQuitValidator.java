/*
 * Validates a contract signing application by passing the record and the quit-number constant to
 * the repository's cross-bill check, then keeping that repository message as the validation
 * result.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.sdk.hr.hlcm.common.constants.HLCMContractApplyConstants;

/**
 * 签约申请跨单号校验
 *
 */
public class IsCrossBillsQuitValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // The message is stored in the inherited errorMsg field before it is returned, so the base
        // class and callers see the same value.
        errorMsg = ContractSignApplyRepository.getInstance()
                .isCrossBillsValidate(dynamicObject, HLCMContractApplyConstants.QUITE_NUMBERS);
        return errorMsg;
    }
}
