/*
 * Builds the records for a new contract: one version converted from the sign bill and stored on
 * the DyHisVO so the caller can register it as a new contract, followed by any labor contract
 * versions derived from it. No old contract is read.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs.impl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hlcm.business.domian.service.hismodel.abs.GetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.vo.DyHisVO;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;

public class NewGetDyHis implements GetDyHis {

    @Override
    public List<DynamicObject> getDyHis(DyHisVO dyHisVO) {
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(1);
        DynamicObject newHis = ContractHisHelper.getInstance().convertContract(dyHisVO.getSignBill());
        dyHisVO.setNewContract(newHis);
        result.add(newHis);
        List<DynamicObject> list = ContractHisHelper.getInstance().handleLaborContract(dyHisVO.getSignBill(), newHis);
        if(!CollectionUtils.isEmpty(list)){
            result.addAll(list);
        }
        return result;
    }
}
