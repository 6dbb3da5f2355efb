/*
 * Runs the repository's checkEntryIsOtherProtocol on a bill's entry lines under the same
 * conditions as the other entry checks: new, renew or change bills that sign another party's
 * contract, and cancel bills that sign a protocol.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * @Description 签署他方校验
 */
public class IsContracttypeGroupOther extends AbstractErrorMsgSignValidator {
    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        String businessType = dynamicObject.getString("businesstype");
        if (Arrays.asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(),
                BusinessTypeEnum.CHANGE.getCombKey()).contains(businessType)) {
            boolean issignother = dynamicObject.getBoolean("issignother");
            if (issignother)
                errorMsg = ContractSignApplyRepository.getInstance().checkEntryIsOtherProtocol(dynamicObject);
        }
        // The two type groups do not overlap, so at most one branch replaces errorMsg. When the
        // matching flag is unset, the inherited value is returned unchanged.
        if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
            boolean issignprotocol = dynamicObject.getBoolean("issignprotocol");
            if (issignprotocol) {
                errorMsg = ContractSignApplyRepository.getInstance().checkEntryIsOtherProtocol(dynamicObject);
            }
        }
        return errorMsg;
    }
}
