/*
 * Runs isCrossBillsValidate on the sign-apply repository, passing the bill together with
 * HLCMContractApplyConstants.TRANSFER_NUMBERS, and stores the returned message in errorMsg for the
 * caller.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.sdk.hr.hlcm.common.constants.HLCMContractApplyConstants;

public class IsCrossBillTransfersValidator extends AbstractErrorMsgSignValidator {
    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        this.errorMsg = ContractSignApplyRepository.getInstance().isCrossBillsValidate(dynamicObject, HLCMContractApplyConstants.TRANSFER_NUMBERS);
        return this.errorMsg;
    }
}
