/*
 * Checks the pending status of the employee's contract through the repository. It passes the
 * record and the batch context given at construction: applications, contracts, the employee file
 * and its info map.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 签约申请人员合同待生效状态校验
 *
 */
public class IsProtocolToBeValueValidator extends AbstractErrorMsgSignValidator {
    /**
     * The constructor forwards everything to the base class, and realValidate reads the values
     * back as inherited fields.
     */
    public IsProtocolToBeValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile,Map<String, Object> erManFileInfo){
        super(applyObjects, contractObjects, erManFile,erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // The repository decides the result from the record and the stored context. Its message
        // becomes errorMsg.
        errorMsg = ContractSignApplyRepository.getInstance().
                isProtocolToBeValueValidate(dynamicObject,applyObjects,contractObjects,erManFile,erManFileInfo);
        return errorMsg;
    }
}
