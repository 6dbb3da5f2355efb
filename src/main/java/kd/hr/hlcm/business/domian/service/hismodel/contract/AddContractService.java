/*
 * Handles newly added contracts: it returns the non-zero assignment ids, marks each record as the
 * current version with its own id as boid, and validates with AddContractValidator.
 */
package kd.hr.hlcm.business.domian.service.hismodel.contract;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.service.hismodel.contract.valid.AbstractContractValidator;
import kd.hr.hlcm.business.domian.service.hismodel.contract.valid.AddContractValidator;

public class AddContractService extends AbstractContractService {

    @Override
    protected List<Long> getErManFileIdList(List<DynamicObject> dyList) {
        // 新增时获取任职经历id
        return dyList.stream().filter((dy)-> dy.getLong("assignment.id") != 0L).map((dy)-> dy.getLong("assignment.id")).collect(Collectors.toList());
    }

    @Override
    protected void setValue(DynamicObject newDy) {
        newDy.set("iscurrentversion", Boolean.TRUE);
        // A new record is its own business object, so boid copies its id.
        newDy.set("boid", newDy.get("id"));
    }

    @Override
    protected AbstractContractValidator getAbstractValidator(List<DynamicObject> dyList) {
        return new AddContractValidator(dyList);
    }
}
