/*
 * Handles contract changes: each record is compared with its stored version to find the
 * assignments that were altered, and the changed record is turned into a non-current history
 * version that points back to the stored one. isNew reports false, and validation uses
 * ChangeContractValidator.
 */
package kd.hr.hlcm.business.domian.service.hismodel.contract;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.service.hismodel.contract.valid.AbstractContractValidator;
import kd.hr.hlcm.business.domian.service.hismodel.contract.valid.ChangeContractValidator;

public class ChangeContractService extends AbstractContractService {

    @Override
    protected List<Long> getErManFileIdList(List<DynamicObject> dyList) {
        Set<Long> idSet = dyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        // Loads only id and assignment for all incoming ids in one query, to compare against the
        // incoming values.
        DynamicObject[] oldDyList = this.contractHelper.query("id,assignment", new QFilter("id", "in", idSet).toArray());
        Map<Long, DynamicObject> map = Arrays.stream(oldDyList).collect(Collectors.toMap(dyn-> dyn.getLong("id"), (dyn)->dyn));
        // 变更时获取与数据库中已有任职经历不同的任职经历id
        List<Long> diffErManFileIdList = Lists.newArrayListWithCapacity(dyList.size());
        dyList.forEach((dy)->{
            DynamicObject oldDy = map.get(dy.getLong("id"));
            long assignmentId = dy.getLong("assignment.id");
            // Records without an assignment are skipped, whatever the stored value.
            if(assignmentId == 0L) {
                return;
            }

            // Records not yet stored, or whose assignment is unchanged, add nothing, so only
            // changed assignment ids are returned.
            if (oldDy != null && oldDy.getLong("assignment.id") != assignmentId) {
                diffErManFileIdList.add(assignmentId);
            }
        });

        return diffErManFileIdList;
    }

    @Override
    protected void setValue(DynamicObject newDy) {
        newDy.set("iscurrentversion", Boolean.FALSE);
        // boid must take the id before the next line clears it, so the version keeps the link to
        // its stored record.
        newDy.set("boid", newDy.get("id"));
        newDy.set("id", null);
    }

    @Override
    protected boolean isNew() {
        return false;
    }

    @Override
    protected AbstractContractValidator getAbstractValidator(List<DynamicObject> dyList) {
        return new ChangeContractValidator(dyList);
    }
}
