/*
 * Builds the history records for cancel-type bills. These are a closing version of the old
 * contract and the helper's records for its pending future versions. When a CON or YG protocol is
 * cancelled, they also include versions for the linked labor contracts and the other protocols. It
 * also writes a contract record for the bill, and the returned list goes into the single history
 * model call made by the caller.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs.impl;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.ContractRecordService;
import kd.hr.hlcm.business.domian.service.hismodel.abs.GetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.vo.DyHisVO;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

public class CancelGetDyHis implements GetDyHis {
	private static final Log LOGGER = LogFactory.getLog(CancelGetDyHis.class);
	@Override
	public List<DynamicObject> getDyHis(DyHisVO dyHisVO) {
		DynamicObject oldContract = dyHisVO.getOldContract();
		DynamicObject signBill = dyHisVO.getSignBill();
		List<DynamicObject> result = Lists.newArrayListWithExpectedSize(3);
		//失效旧数据
		DynamicObject oldHisInvalid = ContractHisHelper.getInstance().copyContractVersion(oldContract);
		// The copy is edited by cancel and becomes the version that ends or winds down the old
		// contract.
		result.addAll(cancel(signBill, oldContract, oldHisInvalid));
		//取消未来历史数据
		List<DynamicObject> discardFutureVersions = ContractHisHelper.getInstance().getDiscardFutureVersions(dyHisVO.getFutureContracts());
		result.addAll(discardFutureVersions);
		//取消业务下的CON、YG协议，同时处理关联的劳动合同历史数据
		boolean isCon = ProtocolTypeEnum.CON.getCombKey().equals(signBill.getString("protocoltype")) && BusinessTypeEnum.CANCEL.getCombKey().equals(signBill.getString("businesstype"));
		boolean isYg = ProtocolTypeEnum.YG.getCombKey().equals(signBill.getString("protocoltype")) && BusinessTypeEnum.CANCEL.getCombKey().equals(signBill.getString("businesstype"));
		if (isCon || isYg) {
			List<DynamicObject> list = handleCancelLaborContract(signBill, oldContract);
			if (!CollectionUtils.isEmpty(list)) {
				result.addAll(list);
			}
		}
		//生成合同记录
		LOGGER.info("result size|{}",result.size());
		// Runs with false for every bill, after all of its history records are prepared.
		ContractRecordService.getInstance().genContractRecord(signBill,false);
		return result;
	}

	/**
	 * Edits the copied version in place and returns it in a one-item list. The version takes
	 * effect today (bsed) with no bsled, carries the cancel reason and type, and stores the
	 * business type as signstatus. A cancel date of today or later keeps it in effect, with
	 * lastplanenddate set to that date: for example, a cancel on the 20th entered on the 15th. An
	 * earlier cancel date marks it not in effect and, unless the old contract was still pending,
	 * sets enddate to the cancel date.
	 */
	private List<DynamicObject> cancel(DynamicObject signBill, DynamicObject oldContract, DynamicObject oldHisInvalid) {
		List<DynamicObject> result = Lists.newArrayListWithExpectedSize(2);
		// Both dates are truncated so the comparison ignores time of day; a cancel dated today
		// counts as future.
		Date cancelDate = HRDateTimeUtils.truncateDate(signBill.getDate("canceldate"));
		Date today = HRDateTimeUtils.truncateDate(new Date());
		boolean isFuture = !cancelDate.before(today);
		oldHisInvalid.set("bsed", today);
		oldHisInvalid.set("signstatus", signBill.getString("businesstype"));
		String cancelReason = signBill.getString("cancelreason");
		DynamicObject conReasonDy = signBill.getDynamicObject("cancelreasontype");
		oldHisInvalid.set("bsled", null);
		oldHisInvalid.set("cancelreason",cancelReason);
		oldHisInvalid.set("cancelreasontype",conReasonDy);
		if (isFuture) {
			oldHisInvalid.set("contractstatus", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
			oldHisInvalid.set("lastplanenddate", cancelDate);
		} else {
			oldHisInvalid.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
			//有效的合同取消的时候会出现
			String contractStatus = oldContract.getString("contractstatus");
			if(!ContractStatusEnum.STATUS_PENDING.getCode().equals(contractStatus)){
				oldHisInvalid.set("enddate", cancelDate);
			}
		}
		// mapConfig runs last, after every cancel field has been set.
		ContractHisHelper.getInstance().mapConfig(signBill, oldHisInvalid);
		result.add(oldHisInvalid);
		return result;
	}

	/**
	 * 取消派生的劳动合同
	 *
	 * @param signBill
	 * @param oldMainContract 主合同
	 * @return
	 */
	private List<DynamicObject> handleCancelLaborContract(DynamicObject signBill, DynamicObject oldMainContract) {
		List<DynamicObject> result = Lists.newArrayListWithExpectedSize(4);
		boolean issignprotocol = signBill.getBoolean("issignprotocol");
		if (issignprotocol) {
			DynamicObjectCollection dys = signBill.getDynamicObjectCollection("entryentity");
			if (!CollectionUtils.isEmpty(dys)) {
				DynamicObject newHis = ContractHisHelper.getInstance().convertContract(signBill);
				// The version built from the bill gets no end date before the labor contracts are
				// derived from it.
				newHis.set("enddate", null);
				List<DynamicObject> list = ContractHisHelper.getInstance().handleLaborContract(signBill, newHis);
				if (!CollectionUtils.isEmpty(list)) {
					list.forEach(val -> val.set("maincontract", oldMainContract));
					result.addAll(list);
				}
			}
		}
		DynamicObjectCollection dys = signBill.getDynamicObjectCollection("otherprotocol");
		if (!CollectionUtils.isEmpty(dys)) {
			// Zero ids come from empty base data rows and are dropped; if none remain, no query
			// runs.
			Long[] ids = dys.stream().map(val -> val.getLong("fbasedataid.id")).filter(val -> val != 0).toArray(Long[]::new);
			LOGGER.info("otherprotocol dys size:{}, ids size:{}", dys.size(), ids.length);
			if(ids.length > 0) {
				DynamicObject[] oldContracts = HLCMCommonRepository.queryDynamicObjectByPks("hlcm_contractsource", null, ids);
				LOGGER.info("query oldContracts length:{}", oldContracts != null ? oldContracts.length : 0);
				if (oldContracts != null && oldContracts.length > 0) {
					for (DynamicObject oldContract : oldContracts) {
						DynamicObject oldHisInvalid = ContractHisHelper.getInstance().copyContractVersion(oldContract);
						List<DynamicObject> map = cancel(signBill, oldContract, oldHisInvalid);
						result.addAll(map);
					}
				}
			}
		}
		return result;
	}
}
