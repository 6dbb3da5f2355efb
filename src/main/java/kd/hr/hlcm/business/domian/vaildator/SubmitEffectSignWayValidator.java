/*
 * Blocks submit-and-take-effect for bills whose sign way is electronic, since those bills must
 * finish signing before they are archived.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.SignWayEnum;

public class SubmitEffectSignWayValidator extends AbstractErrorMsgSignValidator{
    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        String signWay = dynamicObject.getString("signway");
        // For other sign ways errorMsg is not written here, so whatever the field already holds is
        // returned.
        if(HRStringUtils.equals(signWay, SignWayEnum.ELECTRONIC.getCombKey())){
            errorMsg = ResManager.loadKDString("当前签署方式为电子签署，不允许直接提交并生效，请先提交，并在完成签署后再进行归档。", "SubmitEffectSignWayValidator_0", "hr-hlcm-business");
        }
        return errorMsg;
    }
}
