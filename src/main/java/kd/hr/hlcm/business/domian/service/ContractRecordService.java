/*
 * Handles contract invalidation in two paths. genContractRecord creates invalidation records for
 * pending contracts of employees on cancel or stop signing bills. afterInvalidate runs after an
 * invalidation succeeds and calls updateOldContract, deletePreWarn and rockBackOldContract in that
 * order, then refreshes the employee's latest-contract summary. Failures in genContractRecord,
 * deletePreWarn and afterInvalidate are logged and rethrown as a KDException with a system error
 * code, so the caller's operation fails instead of carrying on.
 */
package kd.hr.hlcm.business.domian.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.PreWarnRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.hismodel.helper.LatestContractHelper;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;
import kd.hr.hlcm.business.domian.utils.AttachmentUtils;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.InitDataSourceEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

public class ContractRecordService {
    private static final Log LOGGER = LogFactory.getLog(ContractRecordService.class);

    /**
     * The holder class defers creating the instance until getInstance is first called, and JVM
     * class initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final ContractRecordService INSTANCE = new ContractRecordService();
    }

    public static ContractRecordService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 生成合同失效记录
     *
     * @param signBillDy 签约申请单
     * @param isTask 签约方式是否为发起任务
     */
    public void genContractRecord(DynamicObject signBillDy, boolean isTask) {
        LOGGER.info("ContractRecordService#genContractRecord start");
        try {
            // 查询所有满足条件的待生效合同
            DynamicObject[] contractDys = getFutureContracts(new DynamicObject[] {signBillDy}, isTask);
            if (ObjectUtils.isEmpty(contractDys)) {
                LOGGER.info("ContractRecordFormPlugin#afterDoOperation---contractDys is empty");
                return;
            }
            // One timestamp and one user are taken before the loop, so every record from this call
            // shares the same creator, modifier and time values.
            Date date = new Date();
            long userId = UserServiceHelper.getCurrentUserId();
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcm_invalicontract");
            // 生成合同失效记录
            for (DynamicObject contract : contractDys) {
                DynamicObject record = helper.generateEmptyDynamicObject();
                record.set("contractsource", contract.getLong("oldcontract.id"));
                record.set("invalidatereason", contract.getLong("cancelreasontype.id"));
                record.set("iselesign", false);
                // New records are marked recoverable and not electronic. afterInvalidate later
                // reads these flags to decide whether to restore the old contract and whether to
                // send an SMS.
                record.set("isrecover", true);
                record.set("description", contract.getString("cancelreasontype.name"));
                record.set("handlestatus", "1");
                String businessType = signBillDy.getString("businesstype");
                // The sign bill's business type gives the source: cancel maps to cancel-apply,
                // stop to terminal-apply.
                record.set("initdatasource",
                    BusinessTypeEnum.CANCEL.getCombKey().equals(businessType) ? InitDataSourceEnum.CANCEL_APPLY.getValue()
                        : InitDataSourceEnum.TERMINAL_APPLY.getValue());
                record.set("creator", userId);
                record.set("createtime", date);
                record.set("modifier", userId);
                record.set("modifytime", date);
                // The record is saved first because the attachment copy below needs its generated
                // id as the target.
                DynamicObject recordAf = (DynamicObject) helper.saveOne(record);

                String srcBillType = AttachmentUtils.getContractEntityId(contract);
                String id = recordAf.getString("id");
                // 复制附件
                AttachmentUtils.copyAttachment("attachmentpanel", srcBillType,
                    contract.getPkValue().toString(), "attachmentpanel",
                    "hlcm_invalicontract", id);
            }
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDException(exception, BosErrorCode.systemError);
        }
        LOGGER.info("ContractRecordService#genContractRecord end");
    }

    /**
     * 更新被作废的旧合同
     *
     * @param currentContract 当前合同数据
     * @param recordId 合同作废ID
     */
    public void updateOldContract(DynamicObject currentContract, String recordId) {
        // 复制附件
        String descBillType = AttachmentUtils.getContractEntityId(currentContract);
        // Attachments flow back here, from the invalidation record onto the contract's own entity.
        AttachmentUtils.copyAttachment("attachmentpanel",
            "hlcm_invalicontract", recordId, "attachmentpanel",
            descBillType, currentContract.getPkValue().toString());

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcm_contract");
        DynamicObject contractHis = helper.generateEmptyDynamicObject();
        // The history copy starts from all current fields. Status, sign status, end date, start
        // date and current-version flag are then overwritten before the history model processes
        // it. bsed is set to today with the time truncated.
        HRDynamicObjectUtils.copy(currentContract, contractHis);
        // 设置合同状态为：无效
        contractHis.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
        contractHis.set("signstatus", ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
        contractHis.set("enddate", null);
        contractHis.set("bsed", HRDateTimeUtils.truncateDate(new Date()));
        contractHis.set("iscurrentversion", "0");
        ContractHisHelper.getInstance().callHisModel(new DynamicObject[] {contractHis});
    }

    /**
     * 作废完成后需要删除该任职下相同合同类型的合同预警
     *
     * @param currentContract 当前合同数据
     */
    public void deletePreWarn(DynamicObject currentContract) {
        // Reads employee_id and postype_id, the id columns of those reference fields.
        long employeeId = currentContract.getLong(String.format(Locale.ROOT, "%s_id", "employee"));
        long posTypeId = currentContract.getLong(String.format(Locale.ROOT, "%s_id", "postype"));
        String protocolType = currentContract.getString("protocoltype");
        try {
            PreWarnRepository.getInstance().deletePreWarn2(employeeId, posTypeId, protocolType);
        } catch (Exception exp) {
            LOGGER.error("deletePreWarn2 error", exp);
            throw new KDException(exp, BosErrorCode.systemError);
        }
    }

    /**
     * 旧合同恢复
     *
     * @param oldContract 旧合同
     */
    public void rockBackOldContract(DynamicObject oldContract) {
        HRBaseServiceHelper contactService = new HRBaseServiceHelper("hlcm_contract");
        // Finds the non-current version of the old contract that is in effect. Its boid names the
        // business object whose version is rolled back for the employee.
        DynamicObject contract = contactService
            .queryOne(new QFilter[] {new QFilter("iscurrentversion", QCP.equals, '0'),
                new QFilter("boid", QCP.equals, oldContract.getLong("id")),
                ContractHisHelper.getInstance().getInEffectQFilter()});
        Long employeeId = oldContract.getLong("employee");
        Long boId = contract.getLong("boid");

        // 更新旧合同版本
        // 标识旧合同为最新版本
        IContractHisModel.getInstance().rollbackContractByEmp(boId, employeeId);
    }

    /**
     * 作废成功后续处理
     *
     * @param record 合同作废数据
     * @param contractSourceId 当前合同ID
     */
    public void afterInvalidate(DynamicObject record, long contractSourceId) {
        try {
            HRBaseServiceHelper contactService = new HRBaseServiceHelper("hlcm_contract");
            QFilter qFilter = new QFilter("id", QCP.equals, contractSourceId);
            // The contract is reloaded by id, so the later steps work on the stored contract.
            DynamicObject currentContract = contactService.loadDynamicObject(qFilter);

            // 电子签时发送短信
            boolean iselesign = record.getBoolean("iselesign");
            // An SMS is sent only for electronic signing. Records created by genContractRecord
            // start with iselesign false.
            if (iselesign) {
                long contractTempId = record.getLong("contracttemplate.id");
                // 根据合同模板发送短信
                ISendMessageService.getInstance().beginSignSendSms(contractSourceId, contractTempId);
            }

            // 更新作废合同
            String id = record.getString("id");
            ContractRecordService.getInstance().updateOldContract(currentContract, id);

            // 删除合同预警
            ContractRecordService.getInstance().deletePreWarn(currentContract);

            // 旧合同恢复
            DynamicObject oldContract = currentContract.getDynamicObject("oldcontract");
            // Restoring the old contract needs both the record's isrecover flag and an old
            // contract linked to the current one.
            if (record.getBoolean("isrecover") && !ObjectUtils.isEmpty(oldContract)) {
                LOGGER.info("ContractRecordService#afterInvalidate---rockBackOldContract start");
                ContractRecordService.getInstance().rockBackOldContract(oldContract);
                LOGGER.info("ContractRecordService#afterInvalidate---rockBackOldContract end");
            }

            // 同步员工合同汇总表
            Set<Long> employeeIds =
                Stream.of(currentContract).map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
            LatestContractHelper.saveLatestContractDysVersion(employeeIds);

        } catch (Exception exp) {
            LOGGER.error("call IHRCSService error", exp);
            throw new KDException(exp, BosErrorCode.systemError);
        }
    }

    private DynamicObject[] getFutureContracts(DynamicObject[] signBills, boolean isTask) {
        // Collects the employee ids of bills whose business type is cancel or stop; bills of other
        // types are dropped.
        Set<Long> personIdSet = Arrays.stream(signBills).filter(signBill -> Lists
            .newArrayList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
            .contains(signBill.getString("businesstype")))
            .map(dy -> dy.getLong(String.format(Locale.ROOT, "%s_id", "employee"))).collect(Collectors.toSet());
        QFilter fixedFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter cStatusFilter = new QFilter("contractstatus", QCP.equals, ContractStatusEnum.STATUS_PENDING.getCode());
        QFilter employeeFilter = new QFilter("employee", QCP.in, personIdSet);
        // 发起任务时，额外按签署状态过滤
        if (isTask) {
            QFilter signStatusFilter = new QFilter("signstatus", QCP.equals,
                ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
            fixedFilter.and(signStatusFilter);
        }

        // Matches contract sources that are the current version, pending effect and belong to one
        // of the collected employees.
        return HLCMCommonRepository.queryDynamicObjects("hlcm_contractsource", null,
            fixedFilter, cStatusFilter, employeeFilter);
    }
}
