/*
 * Checks through the repository for overlapping agreement periods under an effective main
 * contract. It passes the record along with the batch context captured at construction.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 签约申请历史主合同生效中的协议时间交叉
 *
 */
public class IsEmpProtocolOnValueValidator extends AbstractErrorMsgSignValidator {
    /**
     * The constructor only forwards the context to the base class. realValidate depends on those
     * inherited fields being set this way.
     */
    public IsEmpProtocolOnValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile,Map<String, Object> erManFileInfo){
        super(applyObjects, contractObjects, erManFile,erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // The repository compares against the supplied contracts and applications. Its message
        // becomes errorMsg.
        errorMsg = ContractSignApplyRepository.getInstance().
                isEmpProtocolOnValueValidate(dynamicObject,applyObjects,contractObjects,erManFile,erManFileInfo);
        return errorMsg;
    }
}
