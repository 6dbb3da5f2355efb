/*
 * Handles the rollback of change records of event 1010. It keeps only the valid records among the
 * event's business keys and gathers their employees. It then clears those employees' pre-warnings
 * and invalidates their live contracts as of now, logging that against the change records. Finally
 * it abandons open signing processes and discards staged contract application bills. Every step
 * reads the employee id list built from the single change-record query, so that list must be
 * complete before any service call runs.
 */
package kd.hr.hlcm.business.application.event;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hlcm.business.domian.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.log.IInvalidLogService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hpfs.common.utils.ObjectUtils;
import kd.sdk.hr.hlcm.common.enums.BillStatusEnum;
import kd.sdk.hr.hpfs.utils.ChgUtils;

/**
 * 合同人事调整单被撤回或放弃时触发
 */
public class ContractChgRecordRollbackPlugin implements IEventServicePlugin {
	private static final Log LOG = LogFactory.getLog(ContractChgRecordRollbackPlugin.class);

	@Override
	public Object handleEvent(KDBizEvent kdBizEvent) {
		try {
			String source = kdBizEvent.getSource();  // 记录事件来源
			LOG.info("start ContractChgRecordRollbackPlugin source|{}", source);  // 记录日志：开始处理事件

			EntityEvent entityEvent = (EntityEvent) kdBizEvent;  // 强制转换为实体事件对象

			if (entityEvent.getBusinesskeys().size() == 0) {  // 如果没有业务键，无需处理
				LOG.warn("ContractChgRecordRollbackPlugin businesskeys is empty, nothing to process.");  // 记录警告日志
				return null;
			}

			// Business keys arrive as strings; Long.valueOf throws NumberFormatException on a
			// non-numeric key, which the catch below logs and rethrows.
			List<Long> longList = entityEvent.getBusinesskeys().stream().map(Long::valueOf).collect(Collectors.toList());  // 将业务键转换为长整型列表

			HRBaseServiceHelper chgRecordHelper = new HRBaseServiceHelper("hpfs_chgrecord");  // 初始化HR基础服务助手
			// Only id and employee.id are fetched because nothing later reads other fields; keys
			// pointing at records of another event or another data status drop out here and are
			// ignored.
			DynamicObject[] chgRecordArr = chgRecordHelper.queryOriginalArray("id,employee.id", new QFilter[]{
					new QFilter("id", "in", longList),  // 根据ID查询变更记录
					new QFilter("chgcategory.chgevent", "=", 1010L),  // 事件类型为1010
					new QFilter("datastatus", "=", "1")  // 数据状态为有效
			});  // 查询变更记录

			if (HRArrayUtils.isEmpty(chgRecordArr)) {  // 如果查询结果为空，无需处理
				LOG.warn("ContractChgRecordRollbackPlugin is empty, nothing to process.");  // 记录警告日志
				return null;
			}

			List<Long> empIdList = Arrays.stream(chgRecordArr)
					.map(dy -> dy.getLong("employee.id"))
					.filter(empId -> empId != 0L)  // 过滤掉员工ID为0的记录
					.collect(Collectors.toList());  // 收集员工ID列表

			// Built from the unfiltered array, so a record whose employee id is 0 still appears in
			// this map even though it was left out of empIdList; toMap throws
			// IllegalStateException if an id repeats.
			Map<Long, Long> chgRecordIdEmpIdMap = Arrays.stream(chgRecordArr)
					.collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("employee.id")));  // 构建变更ID到员工ID的映射

			DynamicObject[] contractDys = getContract(empIdList);  // 根据员工ID列表查询合同记录

			SyncStartStatusService.getInstance().batchDeletePreWarn(empIdList);  // 删除预警信息

			// Each employee's contracts form one group, e.g. employee 7 with two current contract
			// versions gives one list of two, invalidated by a single handleInvalid call.
			Map<Long, List<DynamicObject>> empContractDyMap = Arrays.stream(contractDys)
					.collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));  // 按员工ID分组合同

			empContractDyMap.forEach((empId, contracts) -> {  // 遍历分组后的合同
				if (contracts.size() >= 1) {  // 如果合同数量大于等于1
					// The invalidation date is the moment of processing, not a date taken from the
					// change record.
					Date contractEndDate = new Date();  // 获取当前日期
					List<Long> eventIds = IContractHisModel.getInstance().handleInvalid(contractEndDate, contracts.toArray(new DynamicObject[0]));  // 处理无效合同
					// A missing event id is only logged; the loop goes on to the remaining
					// employees.
					if (ObjectUtils.isEmpty(eventIds)) {  // 如果事件ID为空
						LOG.error("can not find eventid");  // 记录错误日志
					}
					eventIds.forEach(eventId -> IInvalidLogService.getInstance().batchSaveLog(eventId, chgRecordIdEmpIdMap.entrySet().stream()
							.filter(entry -> empId.equals(entry.getValue()))
							.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)), "0"));  // 批量保存无效日志
				}
			});

			// Uses the full employee id list, so employees without any live contract still have
			// their signing processes abandoned.
			ISignManageService.getInstance().abandonSignProcess(empIdList, Arrays.stream(new String[]{"1", "2"}).collect(Collectors.toList()), 1010L);  // 放弃签署流程

			DynamicObject[] notSubmitBill = getNotSubmitBills(empIdList);  // 根据员工ID列表查询未提交的单据

			// An empty result skips the discard operation entirely.
			if (notSubmitBill != null && notSubmitBill.length > 0) {  // 如果未提交单据不为空
				ChgUtils.executeOperate(notSubmitBill, "discard");  // 执行放弃操作
			}
			return null;
		} catch (Exception e) {
			LOG.error("ContractChgRecordRollbackPlugin Error processing KDBizEvent: {}", e.getMessage(), e);  // 记录错误日志
			throw e;
		}
	}

	/**
	 * 根据员工ID列表查询合同记录
	 *
	 * @param empList 员工ID列表
	 * @return 合同记录数组
	 */
	private DynamicObject[] getContract(List<Long> empList) {
		// Limits the result to each employee's current contract version and excludes the
		// not-effective status and the FS protocol type, so only live contract versions reach
		// handleInvalid.
		QFilter filter = new QFilter("employee.id", "in", empList);
		QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
		QFilter statusFilter = new QFilter("contractstatus", "!=", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
		QFilter protocolTypeFilter = new QFilter("protocoltype", "!=", ProtocolTypeEnum.FS.getCombKey());
		DynamicObject[] contracts = ContractRepository.getInstance().loadDynamicObjectArray(new QFilter[]{filter, versionFilter, protocolTypeFilter, statusFilter});
		return contracts;
	}

	/**
	 * 根据员工ID列表查询未提交的单据
	 *
	 * @param employeeIds 员工ID列表
	 * @return 未提交单据数组
	 */
	public DynamicObject[] getNotSubmitBills(List<Long> employeeIds) {
		// Selects staged bills of protocol types "1" and "2" for the given employees; the empty
		// select string is passed straight to the repository, and the result feeds the discard
		// step in handleEvent.
		QFilter[] filters = new QFilter[]{
				new QFilter("employee", "in", employeeIds),  // 员工ID列表
				new QFilter("protocoltype", "in", Arrays.stream(new String[]{"1", "2"}).collect(Collectors.toList())),  // 协议类型
				new QFilter("billstatus", "=", BillStatusEnum.STATUS_STAGING.getCode())  // 单据状态为暂存
		};
		DynamicObject[] signBills = HLCMCommonRepository.queryDynamicObjects("hlcm_contractapplybase", "", filters);
		return signBills;
	}
}
