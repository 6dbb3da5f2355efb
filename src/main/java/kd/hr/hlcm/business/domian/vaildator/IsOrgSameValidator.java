/*
 * Rejects a record whose HR management org differs from the org of the person's assignment. The
 * message wording depends on the type given at construction: "importtype" picks a short
 * import-style message, and any other type picks an interactive one.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 校验人事管理组织与人员任职所属组织是否一致
 *
 */
public class IsOrgSameValidator extends AbstractErrorMsgSignValidator {

    /**
     * The type only selects which error text is shown; the org comparison does not depend on it.
     */
    public IsOrgSameValidator(String type) {
        super(type);
    }

    public IsOrgSameValidator() {
    }

    @Override
    public String realValidate(DynamicObject dynamicObject) {
        // Both ids are read through dotted property paths on the same record, so the record must
        // carry both references.
        long orgId = dynamicObject.getLong("org.id");
        long ermanOrgId = dynamicObject.getLong("assignment.org.id");
        // Org 100 against assignment org 200 fails; equal ids pass with an empty message.
        if(orgId != ermanOrgId){
            if("importtype".equals(type)){
                errorMsg = ResManager.loadKDString("人员不在人事管理组织的管理权限范围内，请修改。", "Validator_7", "hr-hlcm-business", new Object[0]);
            }else {
                errorMsg = ResManager.loadKDString("检测到当前所选人员不在人事管理组织的管理权限范围内，请重新选择或者切换人事管理组织。", "Validator_6", "hr-hlcm-business",
                        new Object[0]);
            }

            return errorMsg;
        }
        return "";
    }
}
