/*
 * Delegates to isContractNewestValueValidate on the sign-apply repository singleton. It forwards
 * the bill along with the apply records, contract records, employee file and info map stored by
 * the superclass constructor, and keeps the returned message in errorMsg.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

//校验是否最新版合同，最新合同是否在执行期内
public class IsContractNewestValueValidator extends AbstractErrorMsgSignValidator {

    public IsContractNewestValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }


    @Override
    protected String realValidate(DynamicObject dynamicObject) {
         this.errorMsg = ContractSignApplyRepository.getInstance().isContractNewestValueValidate(dynamicObject, applyObjects, contractObjects, erManFile, erManFileInfo);
        return this.errorMsg;
    }

}
