/*
 * Rejects an import bill whose business type is new, renew or change and whose sign way is
 * electronic but which has no contract template, putting a localized message into the inherited
 * errorMsg field and returning it.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * @Description 导入校验：新签、续签、变更时签署方式为电子签署，合同模板为必录
 */
// 签署方式为“电子签署”，合同模板不能为空。
public class ImportContractInputValidator extends AbstractErrorMsgSignValidator {


    @Override
    protected String realValidate(DynamicObject dynamicObject) {
            String businessType = dynamicObject.getString("businesstype");
            // Stop, cancel and any other business type skip the template check entirely, so
            // errorMsg is returned as it already stood.
            if (Arrays.asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(), BusinessTypeEnum.CHANGE.getCombKey()).contains(businessType)
            ) {
                String signway = dynamicObject.getString("signway");
                if (HRStringUtils.equals(signway, SignWayEnum.ELECTRONIC.getCombKey())) {
                    DynamicObject contract = dynamicObject.getDynamicObject("contractemplate");
                    // Only an absent reference fails; any template object, whatever its content,
                    // passes.
                    if (contract == null) {
                        errorMsg = ResManager.loadKDString("签署方式为“电子签署”时，“合同模板”不能为空。", "ImportContractInputValidator_0",
                                "hr-hlcm-business");
                    }
                }
            }
        return errorMsg;
    }
}
