/*
 * Checks the employee's contract status for a signing application through the repository. It
 * passes the record with the batch context given at construction: applications, contracts, the
 * employee file and its info map.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 签约申请人员合同中状态
 *
 */
public class IsProtocolNewestValueValidator extends AbstractErrorMsgSignValidator {

    /**
     * The constructor only forwards its arguments to the base class, and realValidate reads them
     * back as inherited fields.
     */
    public IsProtocolNewestValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile,Map<String, Object> erManFileInfo){
        super(applyObjects, contractObjects, erManFile,erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // The repository decides the result from the record and the stored context. Its message is
        // kept in errorMsg.
        errorMsg = ContractSignApplyRepository.getInstance().
                isProtocolNewestValueValidate(dynamicObject,applyObjects,contractObjects,erManFile,erManFileInfo);
        return errorMsg;
    }
}
