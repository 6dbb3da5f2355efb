/*
 * Validates a batch of contracts being added. Each row first needs period type, start date,
 * employee number, current department and signing company, then goes through the combo, position,
 * period, template, number, position-type and length checks, with all messages collected in the
 * result.
 */
package kd.hr.hlcm.business.domian.service.hismodel.contract.valid;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 批量新增校验器
 */
public class AddContractValidator extends AbstractContractValidator {
    public AddContractValidator(List<DynamicObject> list) {
        super(list);
    }

    @Override
    public void valid() {
        List<String> mustFileList = Arrays.asList("periodtype", "startdate", "empnumber", "curdept", "actualsigncompany");
        getDyList().forEach(dy -> {
            checkMustInput(dy, mustFileList);
            checkComboValue(dy);
            checkPositionMode(dy);
            checkPeriodType(dy);
            checkContractTemplate(dy);
            checkNumber(dy);
            checkPosType(dy);
            checkTextLength(dy);
        });
    }
}
