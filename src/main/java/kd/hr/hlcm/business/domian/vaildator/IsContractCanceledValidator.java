/*
 * Stores the apply list, contract list, employee file and its info map in the inherited fields
 * through the superclass constructor.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 被作废合同校验
 */
public class IsContractCanceledValidator extends AbstractErrorMsgSignValidator {

    public IsContractCanceledValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
                                       DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    /**
     * Reads nothing from the bill and returns errorMsg exactly as it currently stands.
     */
    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        return this.errorMsg;
    }

}
