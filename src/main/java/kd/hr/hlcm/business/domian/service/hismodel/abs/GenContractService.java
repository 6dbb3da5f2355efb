/*
 * Turns a batch of contract sign bills into contract history versions and submits them in one
 * call. init stores the bills and loads the old contracts they reference into oldContractMap. For
 * cancel and stop bills, it also loads the employee's pending current-version contracts into
 * futureContractMap. genContract then picks a GetDyHis handler per business type, collects the
 * records each returns, registers new contracts, calls the history model and refreshes each
 * employee's latest contract version. init must run before genContract, since genContract reads
 * the bills and both maps that init fills.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.PreWarnRepository;
import kd.hr.hlcm.business.domian.service.hismodel.abs.impl.CancelGetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.impl.ChangeGetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.impl.NewGetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.impl.RenewGetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.vo.DyHisVO;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.hismodel.helper.LatestContractHelper;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

public class GenContractService {
	private static final Log LOG = LogFactory.getLog(GenContractService.class);
	private static final String ENUM_PREFIX = "GET_DY_HIS_ENUM_";
	private static final String DEL_PRE_WARN_TASK = "del_pre_warn_task";

	/**
	 * Old contracts from hlcm_contractsource keyed by id, filled once in init; bills without an
	 * old contract have no entry.
	 */
	private Map<Long, DynamicObject> oldContractMap = new ConcurrentHashMap<>();
	/**
	 * Pending current-version contracts grouped by the makeKey string. It holds keys only for
	 * cancel or stop bills that matched at least one such contract, so lookups for any other bill
	 * yield null.
	 */
	private Map<String, List<DynamicObject>> futureContractMap = new ConcurrentHashMap<>();
	private DynamicObject[] signBills;

	public DynamicObject[] getSignBills() {
		return signBills;
	}

	/**
	 * Returns this so calls chain as init(bills).genContract(). Bills whose oldcontract is empty
	 * add no primary key to the query.
	 */
	public GenContractService init(DynamicObject[] signBills) {
		this.signBills = signBills;
		initFutureContractMap(signBills);

		Object[] oldContractPkValues = Stream.of(signBills)
				.map(signBill -> signBill.getDynamicObject("oldcontract"))
				.filter(oldContract -> !HRObjectUtils.isEmpty(oldContract))
				.map(DataEntityBase::getPkValue)
				.toArray();
		DynamicObject[] oldContracts = HLCMCommonRepository.queryDynamicObjectByPks("hlcm_contractsource",
				null, oldContractPkValues);
		for (DynamicObject oldContract : oldContracts) {
			oldContractMap.put(oldContract.getLong("id"), oldContract);
		}
		return this;
	}

	/**
	 * Queries per bill because the entity number depends on each bill's protocol type. Results
	 * from all bills are pooled and then grouped by key, so each bill only receives contracts with
	 * its own employee, position type and protocol.
	 */
	private void initFutureContractMap(DynamicObject[] signBills) {
		QFilter fixedFilter = new QFilter("iscurrentversion", "=", "1")
				.and(new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_PENDING.getCode()));
		List<DynamicObject> list = new ArrayList<>(10);
		List<String> statusList = Lists.newArrayList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey());

		for (DynamicObject signBill : signBills) {
			String businessType = signBill.getString("businesstype");

			if (statusList.contains(businessType)) {
				long employeeId = signBill.getLong("employee.id");
				QFilter employeeFilter = new QFilter("employee", "=", employeeId);
				String entityNumber = ProtocolTypeEnum.getNumberByKey(signBill.getString("protocoltype"));

				// A protocol type with no mapped entity number aborts the whole batch before any
				// history record is built.
				if (StringUtils.isBlank(entityNumber)) {
					LOG.error("convertContract entityNumber is null.{}", signBill.getString("protocoltype"));
					throw new KDBizException(
							ResManager.loadKDString("数据错误，请联系管理员。", "GenContractService_0",
									"hr-hlcm-business", new Object[0]));
				}

				// 每个员工单独组合条件，避免共用的固定条件被累加
				DynamicObject[] futureContracts = HLCMCommonRepository.queryDynamicObjects(entityNumber, null,
						employeeFilter.and(fixedFilter));
				list.addAll(Arrays.asList(futureContracts));
			}
		}
		// Groups the pooled contracts by the same key that is later built from each bill.
		Map<String, List<DynamicObject>> futureContractGroup = list.stream().collect(Collectors.groupingBy(this::makeKey));

		for (DynamicObject signBill : signBills) {
			String businessType = signBill.getString("businesstype");

			if (statusList.contains(businessType)) {
				String key = this.makeKey(signBill);
				List<DynamicObject> futureContractList = futureContractGroup.get(key);

				if (futureContractGroup.containsKey(key)) {
					futureContractMap.put(key, futureContractList);
				}
			}
		}
	}

	/**
	 * Builds the key that links a bill to its future contracts, e.g. employee 1001, position type
	 * 7 and protocol type X give 1001_7_X. Bills and contracts must both expose employee_id,
	 * postype_id and protocoltype for their keys to match.
	 */
	private String makeKey(DynamicObject futureContract) {
		long employeeId = futureContract.getLong(String.format(Locale.ROOT, "%s_id", "employee"));
		long podTypeId = futureContract.getLong(String.format(Locale.ROOT, "%s_id", "postype"));
		String protocolType = futureContract.getString("protocoltype");
		return String.format(Locale.ROOT, "%d_%d_%s", employeeId, podTypeId, protocolType);
	}

	/**
	 * Removes pre-warning entries for each bill's employee, position type and protocol. The first
	 * failure is logged and rethrown as KDException, which stops the remaining bills.
	 */
	private void afterGenContract() {
		DynamicObject[] signBills = this.getSignBills();

		for(DynamicObject signBill : signBills) {
			long employeeId = signBill.getLong(String.format(Locale.ROOT, "%s_id", "employee"));
			long posTypeId = signBill.getLong(String.format(Locale.ROOT, "%s_id", "postype"));
			String protocolType = signBill.getString("protocoltype");

			try {
				PreWarnRepository.getInstance().deletePreWarn2(employeeId, posTypeId, protocolType);
			} catch (Exception exp) {
				LOG.error("deletePreWarn2 error", exp);
				throw new KDException(exp, BosErrorCode.systemError, new Object[0]);
			}
		}
	}

	public void genContract() {
		DynamicObject[] signBills = this.getSignBills();
		List<DynamicObject> hisDynList = new ArrayList<>(signBills.length);
		List<DynamicObject> newContractDy = Lists.newArrayListWithExpectedSize(signBills.length);

		for(DynamicObject signBill : signBills) {
			String businessType = signBill.getString("businesstype");
			LOG.info("the contract businesstype|{}",businessType);
			// Rejects a blank or unknown business type before any handler runs; types 2 to 5 also
			// need an old contract, because their handlers copy it.
			Assert.hasText(businessType, "param businesstype is null or empty");
			Assert.isTrue(Arrays.asList("1", "2", "3", "4", "5").contains(businessType), "param businesstype must 1~5");
			Optional<DynamicObject> oldContractOptional = Optional.ofNullable(signBill.getDynamicObject("oldcontract"));
			if (Arrays.asList("2", "3", "4", "5").contains(businessType)) {
				Assert.isTrue(oldContractOptional.isPresent(), String.format(Locale.ROOT, 
						"when businessType=%s oldcontract must be not null", businessType));
			}
			// Defaults to 0L because ConcurrentHashMap.get throws on a null key; a bill without an
			// old contract passes no old contract to its handler.
			Long oldContractPkValue = oldContractOptional.map(bill -> {
				return bill.getLong("id");
			}).orElse(0L);
			DynamicObject oldContract = oldContractMap.get(oldContractPkValue);
			// Null unless the bill is a cancel or stop bill with matching pending contracts.
			List<DynamicObject> futureContracts = futureContractMap.get(makeKey(signBill));
			// Maps the business type to its handler: 1 to NewGetDyHis, 2 to RenewGetDyHis, 3 to
			// ChangeGetDyHis, and 4 and 5 to CancelGetDyHis.
			GetDyHisEnum getDyHisEnum = GetDyHisEnum.valueOf("GET_DY_HIS_ENUM_".concat(businessType));
			DyHisVO dyHisVO = new DyHisVO(signBill, oldContract, futureContracts);
			hisDynList.addAll(getDyHisEnum.getDyHisHandler().getDyHis(dyHisVO));
			// Only the new, renew and change handlers set a new contract; the cancel handler
			// leaves it null, so nothing is added.
			Optional.ofNullable(dyHisVO.getNewContract()).ifPresent(newContractDy::add);
		}

		// New contracts of the whole batch are registered together, before the history model call.
		if (!newContractDy.isEmpty()) {
			LatestContractHelper.newDy(newContractDy);
		}

		if (!hisDynList.isEmpty()) {
			DynamicObject[] hisDyns = hisDynList.toArray(new DynamicObject[0]);
			LOG.info("hisDyns length|{}",hisDyns.length);
			// The records of all bills go to the history model in a single call. Any code other
			// than 200 aborts with the returned message and skips the latest-version refresh and
			// the pre-warning cleanup.
			HrApiResponse<HisCreateVersionReturnData> response = ContractHisHelper.getInstance().callHisModel(hisDyns);
			if (!"200".equals(response.getCode())) {
				throw new KDBizException(response.getErrorMessage());
			}
			// Collected into a set, so an employee with several bills is refreshed only once.
			Set<Long> employeeIds = Stream.of(signBills)
					.map(dy -> dy.getLong("employee.id"))
					.collect(Collectors.toSet());
			LatestContractHelper.saveLatestContractDysVersion(employeeIds);
			// Pre-warning cleanup is handed to ThreadPools under a fixed task name, after the
			// history versions and latest versions are saved.
			ThreadPools.executeOnce(DEL_PRE_WARN_TASK, this::afterGenContract);
		}
	}

	/**
	 * Each constant holds one handler instance that is reused by every bill and every call.
	 */
	enum GetDyHisEnum {
		GET_DY_HIS_ENUM_1(new NewGetDyHis()),
		GET_DY_HIS_ENUM_2(new RenewGetDyHis()),
		GET_DY_HIS_ENUM_3(new ChangeGetDyHis()),
		GET_DY_HIS_ENUM_4(new CancelGetDyHis()),
		GET_DY_HIS_ENUM_5(new CancelGetDyHis());

		private GetDyHis getDyHis;

		private GetDyHisEnum(GetDyHis getDyHis) {
			this.getDyHis = getDyHis;
		}

		public GetDyHis getDyHisHandler() {
			return this.getDyHis;
		}
	}

}
