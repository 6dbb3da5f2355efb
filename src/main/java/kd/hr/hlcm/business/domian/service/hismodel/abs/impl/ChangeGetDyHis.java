/*
 * Builds history records for a contract change: a new version from the bill, any labor contract
 * versions derived from it, and then a closing copy of the old contract that is no longer the
 * latest. The old version ends the day before the new start date. If that day is today or later,
 * the old version stays in effect with lastplanenddate. Otherwise it is marked not in effect with
 * that enddate, e.g. a new start of today gives an enddate of yesterday.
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

public class ChangeGetDyHis implements GetDyHis {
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
		oldHisInvalid.set("bsed", today);
		oldHisInvalid.set("signstatus", signBill.getString("businesstype"));
		oldHisInvalid.set("islatest", Boolean.FALSE);
		Date endDate = HRDateTimeUtils.getBeforeDay(startDate);
		if (!endDate.before(today)) {
			oldHisInvalid.set("contractstatus", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
			oldHisInvalid.set("lastplanenddate", endDate);
		} else {
			oldHisInvalid.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
			oldHisInvalid.set("enddate", endDate);
		}
		Date startDateOld = oldContract.getDate("startdate");
		Date startDateNew = signBill.getDate("startdate");

		// When the bill keeps the old start date, enddate becomes that start date rather than the
		// day before, overriding whichever branch ran above.
		if (startDateOld.equals(startDateNew)){
			oldHisInvalid.set("enddate", startDate);
		}

		result.add(oldHisInvalid);
		return result;
	}
}
