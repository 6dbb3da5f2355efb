/*
 * Checks a signing application's start date for overlap through the repository. It passes the
 * record plus the batch context given at construction: applications, contracts, the employee file
 * and its info map.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 签约申请开始日期交叉校验
 *
 */
public class IsProtocolCrossValidator extends AbstractErrorMsgSignValidator {

    /**
     * The constructor forwards everything to the base class, and the inherited fields are read
     * again in realValidate.
     */
    public IsProtocolCrossValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile,Map<String, Object> erManFileInfo){
        super(applyObjects, contractObjects, erManFile,erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // The overlap check may involve the other applications and contracts in the batch, so the
        // context is passed in full.
        errorMsg = ContractSignApplyRepository.getInstance().isProtocolCrossValidate(dynamicObject,
                applyObjects,contractObjects,erManFile,erManFileInfo);
        return errorMsg;
    }
}
