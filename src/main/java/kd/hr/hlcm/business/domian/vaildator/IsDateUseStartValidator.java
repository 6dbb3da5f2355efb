/*
 * Compares a signing application's start date with contract effective dates through the
 * repository. It takes the batch context passed at construction: other applications, existing
 * contracts, the employee file and its info map.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 签约申请开始日期与合同生效日期合理性校验
 *
 */
public class IsDateUseStartValidator extends AbstractErrorMsgSignValidator {

    /**
     * All four arguments go to the base constructor, and realValidate later reads them back as
     * inherited fields.
     */
    public IsDateUseStartValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile,Map<String, Object> erManFileInfo){
        super(applyObjects, contractObjects, erManFile,erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // Passes the record together with the stored batch context, so the result can depend on
        // the other applications and contracts as well as this one.
        errorMsg = ContractSignApplyRepository.getInstance().isCheckContractUseStartDate(dynamicObject,
                applyObjects,contractObjects,erManFile,erManFileInfo);
        return errorMsg;
    }
}
