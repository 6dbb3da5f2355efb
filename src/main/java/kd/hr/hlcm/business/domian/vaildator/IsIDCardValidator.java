/*
 * Checks the format of the certificate number on a signing application. Only the card type with id
 * 1010 is checked, using IDCardUtils. Any other type passes, and so does a record that is missing
 * the number or the card type.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.utils.IDCardUtils;

/**
 * 证件号码格式校验
 *
 */
public class IsIDCardValidator extends AbstractErrorMsgSignValidator {


    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        String cardNum = dynamicObject.getString("cardnumber");
        DynamicObject cardType = dynamicObject.getDynamicObject("cardtype");

        // Both the number and the card type are needed. If either is missing, the format check is
        // skipped and the empty message means the record passes.
        if(!(HRStringUtils.isNotEmpty(cardNum) && cardType != null)){
            return "";
        }
        Long cardTypeId = cardType.getLong("id");
        // 证件类型为中国居民身份证时，校验证件号码格式
        if(cardTypeId == 1010L && !IDCardUtils.validIdentityCardNo(null,"CN01",cardNum)){
            // The message is loaded through ResManager under key IsIDCardValidator_0, so it can be
            // localized.
            errorMsg = ResManager.loadKDString("证件号码格式错误，请修改。", "IsIDCardValidator_0",
                    "hr-hlcm-business", new Object[0]);
            return errorMsg;
        }
        return "";
    }
}
