/*
 * Builds history records for a renewal: a new version from the sign bill, stored on the DyHisVO
 * for registration, plus any labor contract versions derived from it. A closing copy of the old
 * contract is also added, marked as no longer the latest.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs.impl;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.business.domian.service.hismodel.abs.GetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.vo.DyHisVO;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

public class RenewGetDyHis implements GetDyHis {
    @Override
    public List<DynamicObject> getDyHis(DyHisVO dyHisVO) {
        DynamicObject oldContract = dyHisVO.getOldContract();
        DynamicObject signBill = dyHisVO.getSignBill();
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(3);
        DynamicObject newHis = ContractHisHelper.getInstance().convertContract(signBill);
        dyHisVO.setNewContract(newHis);
        result.add(newHis);
        List<DynamicObject> list = ContractHisHelper.getInstance().handleLaborContract(dyHisVO.getSignBill(), newHis);
        if(!CollectionUtils.isEmpty(list)){
            result.addAll(list);
        }
        DynamicObject oldHisInvalid = ContractHisHelper.getInstance().copyContractVersion(oldContract);
        Date startDate = HRDateTimeUtils.truncateDate(signBill.getDate("startdate"));
        Date today = HRDateTimeUtils.truncateDate(new Date());
        // The old version ends the day before the renewal starts. With a start two days ahead,
        // endDate is tomorrow, so the old contract stays in effect with lastplanenddate; a start
        // of today gives yesterday, so it is set not in effect with that enddate.
        Date endDate = HRDateTimeUtils.getBeforeDay(startDate);
        // The old version takes effect today in both branches.
        oldHisInvalid.set("bsed", today);
        oldHisInvalid.set("signstatus", signBill.getString("businesstype"));
        oldHisInvalid.set("islatest", Boolean.FALSE);
        if (!endDate.before(today)) {
            oldHisInvalid.set("contractstatus", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
            oldHisInvalid.set("lastplanenddate", endDate);
        } else {
            oldHisInvalid.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
            oldHisInvalid.set("enddate", endDate);
        }
        result.add(oldHisInvalid);
        return result;
    }
}
