/*
 * Terminates, regenerates and rolls back an employee's labour contracts through the history-model
 * service. Signing bills are turned into contracts by GenContractService. On termination, each
 * in-effect current contract gets a terminated copy as a new version, and the future versions of
 * its other contracts are discarded. Each returned event id is written to an invalid log with the
 * change record. Rollback reads those logs and reopens the closed history versions. It then
 * recomputes contract statuses, saves fresh versions through saveContract and refreshes each
 * employee's latest-contract record.
 */
package kd.hr.hlcm.business.domian.service.hismodel.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.domian.repository.ChgRecordRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.hismodel.abs.GenContractService;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.hismodel.helper.LatestContractHelper;
import kd.hr.hlcm.business.domian.service.log.IInvalidLogService;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;
import kd.hr.hlcm.business.domian.setcontractstatus.impl.EffectContractService;
import kd.hr.hlcm.business.domian.setcontractstatus.impl.InvalidContractService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hpfs.common.utils.ObjectUtils;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 类功能描述:处理合同历史模型相关
 *
 */
public class ContractHisModel implements IContractHisModel {

    /**
     * One logger shared by every method; failures are logged here before a KDBizException is
     * thrown, or instead of one.
     */
    private static final Log LOG = LogFactory.getLog(ContractHisModel.class);

    @Override
    public void hisVersionChange(DynamicObject... signBills) {
        // A null or empty varargs array only logs a warning, so no GenContractService is created.
        if (signBills == null || signBills.length == 0) {
            LOG.warn("signBills is null");
            return;
        }
        // 根据签订单生成合同
        GenContractService genContractService = new GenContractService();
        // init must run before genContract, which the chained call guarantees; all generation
        // logic lives in GenContractService.
        genContractService.init(signBills).genContract();
    }

    /**
     * 合同失效
     *
     * @param employeeId      employeeId empId
     * @param contractEndDate 异动生效日期
     */
    @Override
    @Deprecated
    public void invalidContract(Long employeeId, Date contractEndDate) {
        // 终止入职前的先删掉
        SyncStartStatusService.getInstance().deletePreWarn(employeeId);

        // 查询员工所有未失效的合同
        DynamicObject[] contractDys = getContract(new QFilter("employee", "=", employeeId));
        // With no matching contracts the method stops here, but the pre-warning deletion above has
        // already run.
        if (contractDys.length < 1) {
            return;
        }

        handleInvalid(contractEndDate, contractDys);
    }

    /**
     * 获取未失效且为当前版本、协议类型不为FS的合同
     */
    private DynamicObject[] getContract(QFilter filter) {
        // The three fixed filters are ANDed with the caller's filter: only current versions, no FS
        // protocol type, and no contract already in the no-effect status.
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter statusFilter = new QFilter("contractstatus", "!=",
            ContractStatusEnum.STATUS_NO_EFFECT.getCode());
        QFilter protocolTypeFilter = new QFilter("protocoltype", "!=",
            ProtocolTypeEnum.FS.getCombKey());
        DynamicObject[] contracts = ContractRepository.getInstance().loadDynamicObjectArray(
            new QFilter[] {filter, versionFilter, protocolTypeFilter, statusFilter});
        return contracts;
    }

    /**
     * 处理合同失效
     *
     * @param contractEndDate 合同截至日期
     * @param contracts the contracts
     */
    @Override
    public List<Long> handleInvalid(Date contractEndDate, DynamicObject[] contracts) {
        // Splits the contracts by status: in-effect ones get a terminated copy and all others go
        // to futureContracts. Both groups are then sent to the history model in a single call.
        int length = contracts.length;
        List<DynamicObject> hisDyns = Lists.newArrayListWithExpectedSize(length);
        List<DynamicObject> futureContracts = Lists.newArrayListWithCapacity(length);

        for (DynamicObject contract : contracts) {
            if (HRStringUtils.equals(contract.getString("contractstatus"),
                ContractStatusEnum.STATUS_IN_EFFECT.getCode())) {
                // 将有效状态”改为“终止状态”。
                String entityNumber =
                    ProtocolTypeEnum.getNumberByKey(contract.getString("protocoltype"));
                // A protocol type with no entity number aborts the whole batch before any history
                // call is made, so no contract in the array is changed.
                if (StringUtils.isBlank(entityNumber)) {
                    LOG.error("getLatestContractDys entityNumber is null. number:{}",
                        contract.getString("contractnumber"));
                    throw new KDBizException(ResManager.loadKDString("数据错误，请联系管理员。",
                        "ContractHisModel_0", "hr-hlcm-business", new Object[0]));
                }
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
                // A fresh object of the protocol's own entity is filled from the loaded contract,
                // so the loaded row itself is never modified.
                DynamicObject contractHis = serviceHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(contract, contractHis);
                // 生成新版本
                contractHis.set("bsed", HRDateTimeUtils.getNextDay(contractEndDate));
                // 终止日期为解除日期,失效日期为追溯日期
                contractHis.set("enddate", contractEndDate);
                // 终止
                contractHis.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
                // 截止日期等于执行日期，签订状态为终止，不等于则为提前终止
                Date endDate = contract.getDate("planenddate");
                // isSameDay compares calendar days only, so a planned end of day 10 at midnight
                // and an end date of day 10 at noon give "5". A different day, or a null
                // planenddate, gives "4".
                String signStatus = Objects.nonNull(endDate) && DateUtils.isSameDay(endDate, contractEndDate)
                        ? "5"
                        : "4";
                contractHis.set("signstatus", signStatus);
                String protocolType = contract.getString("protocoltype");
                // Only the CON protocol type gets the contract-specific reason; every other type
                // gets the agreement wording.
                String cancelReason = HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey()) ?
                                      ResManager.loadKDString("员工已离职合同失效", "ContractHisModel_1",
                                          "hr-hlcm-business", new Object[0]) :
                                      ResManager.loadKDString("员工已离职协议失效", "ContractHisModel_2",
                                          "hr-hlcm-business", new Object[0]);
                contractHis.set("cancelreason", cancelReason);
                // Marked "0" before submission, the same way saveContract marks every object it
                // sends.
                contractHis.set("iscurrentversion", "0");
                // 添加历史合同
                hisDyns.add(contractHis);
            } else {
                // Contracts not in effect are not terminated; their future versions are discarded
                // instead.
                futureContracts.add(contract);
            }
        }
        // 废弃其余合同的未来版本
        hisDyns.addAll(ContractHisHelper.getInstance().getDiscardFutureVersions(futureContracts));

        // When nothing was collected, the history service is not called and only 0 is returned.
        if (!hisDyns.isEmpty()) {
            HrApiResponse<HisCreateVersionReturnData> response =
                ContractHisHelper.getInstance().callHisModel(hisDyns.toArray(new DynamicObject[0]));
            // A non-200 code throws with the service's message. Otherwise the boid of every
            // returned object is returned, or only 0 when there is no data. invalidContract
            // stores each as an event id and rollbackContract later reads them back.
            if (!HRStringUtils.equals("200", response.getCode())) {
                throw new KDBizException(response.getErrorMessage());
            } else {
                return response.getData() != null
                    ? response.getData().getDataList().stream().map(dy -> dy.getLong("boid")).collect(Collectors.toList())
                    : Collections.singletonList(0L);
            }
        }
        return Collections.singletonList(0L);
    }

    /**
     * 合同失效
     *
     * @param employeeId      employeeId empId
     * @param chgRecordId     chgRecordId 异动记录id
     * @param contractEndDate 异动生效日期
     * @param invalidReason   异动生效原因
     */
    @Override
    public void invalidContract(Long employeeId, Long chgRecordId, Date contractEndDate, String invalidReason) {
        // 终止入职前的先删掉
        SyncStartStatusService.getInstance().deletePreWarn(employeeId);

        // 查询员工所有未失效的合同
        DynamicObject[] contractDys = getContract(new QFilter("employee", "=",
            employeeId));
        if (contractDys.length < 1) {
            return;
        }
        // 处理合同失效
        List<Long> eventIds = handleInvalid(contractEndDate, contractDys);

        // No event id is only logged; then no invalid log is saved.
        if (ObjectUtils.isEmpty(eventIds)) {
            LOG.error("can not find eventid");
        }

        // 从异动记录服务中获取异动记录ID
        if (ObjectUtils.isEmpty(chgRecordId)) {
            // Without a change record id, it is looked up by employee. It stays null when the
            // returned map has no entry for this employee.
            List<Long> employeeList = new ArrayList<>();
            employeeList.add(employeeId);
            Map<Long, Long> recordMap = ChgRecordRepository.getInstance().getRecordMapByEmployee(employeeList);
            chgRecordId = recordMap.get(employeeId);
        }

        // An empty reason is stored as "0".
        invalidReason = HRStringUtils.isEmpty(invalidReason) ? "0" : invalidReason;

        // One log per event links it, the change record and the employee. rollbackContract
        // depends on its "event" and "employee.id" fields.
        for (Long eventId : eventIds) {
            IInvalidLogService.getInstance().saveLog(eventId, chgRecordId, employeeId, invalidReason);
        }
    }

    /**
     * 合同回滚
     *
     * @param chgRecordIds the chg record ids
     */
    @Override
    public void rollbackContract(List<Long> chgRecordIds) {
        // With no log for the given change records, nothing is rolled back.
        DynamicObject[] invalidLogs = IInvalidLogService.getInstance().queryLog(chgRecordIds);
        if (invalidLogs.length < 1) {
            LOG.warn("can not find invalid log,chgRecordIds");
            return;
        }
        // bo回滚
        List<Long> boIds = Arrays.stream(invalidLogs).map(invalidLog -> invalidLog.getLong("event"))
            .collect(Collectors.toList());
        rollbackData(boIds);

        EffectContractService effectContractService = new EffectContractService();
        List<Long> employeeIds = Arrays.stream(invalidLogs)
            .map(invalidLog -> invalidLog.getLong("employee.id"))
            .collect(Collectors.toList());
        QFilter employeeFilter = new QFilter("employee.id", "in", employeeIds);
        // 查出待生效合同
        DynamicObject[] effectContractDys = effectContractService.setContractStatusByQfilter(employeeFilter);
        ArrayList<DynamicObject> contractList = new ArrayList<>(16);
        Set<Long> contractSet = new HashSet<>();
        if (effectContractDys != null && effectContractDys.length > 0) {
            Arrays.stream(effectContractDys).forEach(item -> {
                contractList.add(item);
                contractSet.add(item.getLong("boid"));
            });
        }

        InvalidContractService invalidContractService = new InvalidContractService();
        // 查出待失效合同
        DynamicObject[] invalidContractDys = invalidContractService.setContractStatusByQfilter(employeeFilter);
        if (invalidContractDys != null && invalidContractDys.length > 0) {
            Arrays.stream(invalidContractDys).forEach(item -> {
                contractList.add(item);
                contractSet.add(item.getLong("boid"));
            });
        }
        // 查出最新合同
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] syncDys =
            ContractRepository.getInstance().loadDynamicObjectArray(new QFilter[] {employeeFilter, versionFilter});
        if (syncDys != null && syncDys.length > 0) {
            Arrays.stream(syncDys).forEach(item -> {
                Long boid = item.getLong("boid");
                // Set.add is true only for a boid not seen before. Only current versions untouched
                // by either status service are copied, unchanged, into a new object of their
                // protocol entity.
                if (contractSet.add(boid)) {
                    String entityNumber =
                        ProtocolTypeEnum.getNumberByKey(item.getString("protocoltype"));
                    if (StringUtils.isBlank(entityNumber)) {
                        LOG.error("getLatestContractDys entityNumber is null. number:{}",
                            item.getString("number"));
                        throw new KDBizException(ResManager.loadKDString("数据错误，请联系管理员。",
                            "ContractHisModel_0", "hr-hlcm-business", new Object[0]));
                    }
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
                    DynamicObject contractHis = serviceHelper.generateEmptyDynamicObject();
                    HRDynamicObjectUtils.copy(item, contractHis);
                    contractList.add(contractHis);
                }
            });
        }
        // If all three queries came back empty, personal-info sync, saving and the latest-contract
        // refresh are all skipped.
        if (contractList.size() < 1) {
            return;
        }

        DynamicObject[] contractDys = contractList.toArray(new DynamicObject[0]);
        // 同步个人数据
        ISyncPersonInfoService.getInstance().setContractField(contractDys);
        saveContract(contractDys);

        // The employee ids are put into a set because several logs may name the same employee.
        LatestContractHelper.saveLatestContractDysVersion(new HashSet<>(employeeIds));
    }

    /**
     * 数据回滚：失效日期紧接当前版本生效日期的历史版本，失效日期恢复为最大日期
     *
     * @param boIds
     */
    private void rollbackData(List<Long> boIds) {
        // Loads the source records by id to find each boid's current bsed. All versions of those
        // boids are queried afterwards.
        DynamicObject[] currentDys = CommonRepository.queryByIds("hlcm_contractsource", "boid,bsed,bsled,sourcevid",
            boIds);
        if (HRArrayUtils.isEmpty(currentDys)) {
            return;
        }

        Map<Long, Date> bsedMap = new HashMap<>();
        List<Long> boIdList = new ArrayList<>();
        Arrays.stream(currentDys).forEach(currentDy -> {
            long boId = currentDy.getLong("boid");
            boIdList.add(boId);
            bsedMap.put(boId, currentDy.getDate("bsed"));
        });
        QFilter boIdFilter = new QFilter("boid", "in", boIdList);
        // The empty field string is passed as given to CommonRepository.query. The full version
        // objects it returns are sent back whole to reviseVersions.
        DynamicObject[] contracts = CommonRepository.query("hlcm_contractsource", "", new QFilter[] {boIdFilter});
        List<DynamicObject> reviseDyList = new ArrayList<>();
        for (DynamicObject contract : contracts) {
            Date bsed = bsedMap.get(contract.getLong("boid"));
            Date bsled = contract.getDate("bsled");
            // A version is reopened only when its bsled is exactly one day before the current
            // bsed, compared to the millisecond. For example, bsed day 11 and bsled day 10 match,
            // and bsled is set to the system maximum date.
            if (bsed.getTime() == (HRDateTimeUtils.addDay(bsled, 1L).getTime())) {
                contract.set("bsled", HRDateTimeUtils.getSysMaxDate());
                reviseDyList.add(contract);
            }
        }
        HisReviseParam hisReviseParam = new HisReviseParam();
        hisReviseParam.setEntityNumber("hlcm_contractsource");
        hisReviseParam.setDataList(reviseDyList);
        // The revise result is logged, and a failed revision stops the rest of the rollback.
        HrApiResponse<HisReviseReturnData> result = HisModelServiceHelper.reviseVersions(hisReviseParam);
        LOG.info("reviseVersions result：{}", result.isSuccess());
        if (!result.isSuccess()) {
            throw new KDBizException(result.getErrorMessage());
        }
    }

    /**
     * 合同失效与回滚处理历史
     */
    private void saveContract(DynamicObject[] contractDys) {
        // 设置为历史数据
        Arrays.stream(contractDys).forEach(contractHis -> contractHis.set("iscurrentversion",
            "0"));

        // 保存合同
        HrApiResponse<HisCreateVersionReturnData> response =
            ContractHisHelper.getInstance().callHisModel(contractDys);
        // A non-200 response throws, so callers never reach the latest-contract refresh after a
        // failed save.
        if (!HRStringUtils.equals("200", response.getCode())) {
            LOG.error("callHisModel error. {}", response.getErrorMessage());
            throw new KDBizException(response.getErrorMessage());
        }

    }

    /**
     * 根据记录boId回滚数据
     * 合同回滚
     *
     * @param boId 业务对象id
     * @param employeeId 对应员工id
     */
    @Override
    public void rollbackContractByEmp(Long boId, Long employeeId) {
        // Does the same work as rollbackContract for one boid and one employee, without reading
        // invalid logs.
        rollbackData(Collections.singletonList(boId));

        EffectContractService effectContractService = new EffectContractService();
        QFilter employeeFilter = new QFilter("employee.id", "=", employeeId);
        // 查出待生效合同
        DynamicObject[] effectContractDys = effectContractService.setContractStatusByQfilter(employeeFilter);
        ArrayList<DynamicObject> contractList = new ArrayList<>(16);
        Set<Long> contractSet = new HashSet<>();
        if (effectContractDys != null && effectContractDys.length > 0) {
            Arrays.stream(effectContractDys).forEach(item -> {
                contractList.add(item);
                contractSet.add(item.getLong("boid"));
            });
        }

        InvalidContractService invalidContractService = new InvalidContractService();
        // 查出待失效合同
        DynamicObject[] invalidContractDys = invalidContractService.setContractStatusByQfilter(employeeFilter);
        if (invalidContractDys != null && invalidContractDys.length > 0) {
            Arrays.stream(invalidContractDys).forEach(item -> {
                contractList.add(item);
                contractSet.add(item.getLong("boid"));
            });
        }
        // 查出最新合同
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] syncDys =
            ContractRepository.getInstance().loadDynamicObjectArray(new QFilter[] {employeeFilter, versionFilter});
        if (syncDys != null && syncDys.length > 0) {
            Arrays.stream(syncDys).forEach(item -> {
                Long boid = item.getLong("boid");
                // A current version whose boid was not returned by either status service is copied
                // into a new object of its protocol entity and saved unchanged.
                if (contractSet.add(boid)) {
                    String entityNumber =
                        ProtocolTypeEnum.getNumberByKey(item.getString("protocoltype"));
                    if (StringUtils.isBlank(entityNumber)) {
                        LOG.error("rollbackContractByEmp entityNumber is null. number:{}",
                            item.getString("contractnumber"));
                        throw new KDBizException(ResManager.loadKDString("数据错误，请联系管理员。",
                            "ContractHisModel_0", "hr-hlcm-business", new Object[0]));
                    }
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
                    DynamicObject contractHis = serviceHelper.generateEmptyDynamicObject();
                    HRDynamicObjectUtils.copy(item, contractHis);
                    contractList.add(contractHis);
                }
            });
        }
        // Nothing to save means no sync, no save and no latest-contract refresh.
        if (contractList.size() < 1) {
            return;
        }

        DynamicObject[] contractDys = contractList.toArray(new DynamicObject[0]);
        // 同步个人数据
        ISyncPersonInfoService.getInstance().setContractField(contractDys);
        saveContract(contractDys);

        // The latest-contract record is refreshed only for this one employee, after the save has
        // succeeded.
        LatestContractHelper.saveLatestContractDysVersion(Sets.newHashSet(employeeId));
    }
}
