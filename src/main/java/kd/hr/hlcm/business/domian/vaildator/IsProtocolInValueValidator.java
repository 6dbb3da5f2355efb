/*
 * Checks the effective-status conditions for contract change or renewal applications through the
 * repository. It uses the batch context captured at construction: applications, contracts, the
 * employee file and its info map.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同生效校验,合同变更/续签申请，主合同的变更/续签申请状态,人员合同中状态=已失效,合同变更申请=比对中
 *
 */
public class IsProtocolInValueValidator extends AbstractErrorMsgSignValidator {
    /**
     * All context is handed to the base class, which keeps it as fields for realValidate.
     */
    public IsProtocolInValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile,Map<String, Object> erManFileInfo){
        super(applyObjects, contractObjects, erManFile,erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // The repository compares against the supplied contracts and applications. Its message is
        // stored in errorMsg and returned unchanged.
        errorMsg = ContractSignApplyRepository.getInstance().
                isProtocolInValueValidate(dynamicObject,applyObjects,contractObjects,erManFile,erManFileInfo);
        return errorMsg;
    }
}
