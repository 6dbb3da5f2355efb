/*
 * Validates a batch of changed contracts with the same checks used for adding, except the required
 * fields, starting with number uniqueness; each row's messages build up in the shared result map.
 */
package kd.hr.hlcm.business.domian.service.hismodel.contract.valid;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 批量修改校验器
 */
public class ChangeContractValidator extends AbstractContractValidator {
    public ChangeContractValidator(List<DynamicObject> list) {
        super(list);
    }

    @Override
    public void valid() {
        getDyList().forEach(dy -> {
            checkNumber(dy);
            checkComboValue(dy);
            checkPositionMode(dy);
            checkPeriodType(dy);
            checkContractTemplate(dy);
            checkPosType(dy);
            checkTextLength(dy);
        });
    }
}
