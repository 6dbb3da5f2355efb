/*
 * Keeps hired-person records (hlcm_hiredperson) and pre-warning records (hlcm_prewarn) in step
 * with sign bills (hlcm_contractapplybase) and contracts (hlcm_contract), and is used through one
 * lazily created instance. saveHirePerson creates NOTSTART hired-person records for an employee's
 * effective assignments. The syncHirePersonStartStatus methods then recompute each non-archived
 * record's start status from the latest new-sign bill, or archive it when a current contract
 * exists. The syncSignBillHandleStatusToPreWarn and deleteSignBillToPreWarn methods push a bill's
 * status onto matching pre-warnings on a pool thread. calPreWarnStartStatus reads the status of
 * the follow-up bill for a contract's warning. The class keeps no mutable state, so these calls
 * have no required order.
 */
package kd.hr.hlcm.business.domian.prewarn;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.helper.ContractFileHelper;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.HiredPersonRepository;
import kd.hr.hlcm.common.enums.PreWarnPersonStatusEnum;
import kd.hr.hlcm.common.enums.PreWarnTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.StartStatusEnum;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

public class SyncStartStatusService {

    private static final Log LOGGER = LogFactory.getLog(SyncStartStatusService.class);

    /**
     * The holder class is initialised only on the first getInstance call, so the instance is
     * created lazily, and JVM class initialisation makes sure that happens once.
     */
    private static class SingletonHolder{

        private static final SyncStartStatusService INSTANCE = new SyncStartStatusService();
    }

    public static SyncStartStatusService getInstance(){

        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置待入职人员入职状态
     *
     * @param employeeId  人员id
     * @param hiredPerson 待入职人员资源
     */
    private void setHirePersonStartStatus(Long employeeId, DynamicObject hiredPerson) {
        // Indexes 0 to 3 of the returned list are read, so it must hold at least four lists. They
        // are checked in order as NOTSTART, TOSUBMIT, PROCESSIN and PROCESSEND, and the first list
        // holding the id wins. For example, an id in lists 0 and 2 becomes NOTSTART, and an id in
        // none of them becomes ARCHIVE.
        List<List> personsWhereInSigning = ContractApplyRepository.getInstance()
                .getEmployeeWhereInSigning(new Object[]{employeeId});
        if (personsWhereInSigning.get(0).contains(employeeId)) {
            hiredPerson.set("startstatus", PreWarnPersonStatusEnum.NOTSTART.getCombKey());
        } else if (personsWhereInSigning.get(1).contains(employeeId)) {
            hiredPerson.set("startstatus", PreWarnPersonStatusEnum.TOSUBMIT.getCombKey());
        } else if (personsWhereInSigning.get(2).contains(employeeId)) {
            hiredPerson.set("startstatus", PreWarnPersonStatusEnum.PROCESSIN.getCombKey());
        } else if (personsWhereInSigning.get(3).contains(employeeId)) {
            hiredPerson.set("startstatus", PreWarnPersonStatusEnum.PROCESSEND.getCombKey());
        } else {
            hiredPerson.set("startstatus", PreWarnPersonStatusEnum.ARCHIVE.getCombKey());
        }
    }

    /**
     * 为未在待入职中存在的人员生成待入职信息资源
     *
     * @param employeeList 人员Id列表
     */
    public void saveHirePerson(List<Long> employeeList) {
        // 获取人员有效任职经历
        DynamicObject[] assignments = ContractFileHelper.getEffectiveAssignments(employeeList);
        // Returns before any other repository is queried, so none of the lookups below run with an
        // empty assignment id list.
        if(assignments == null || assignments.length ==0 ){
            LOGGER.info("SyncStartStatusService.saveHirePerson assignments is null");
            return;
        }
        // These assignment ids drive the existing-record lookup and the primary-relation lookup
        // below.
        List<Long> assignmentList = Arrays.stream(assignments).map(assignment -> assignment.getLong("id"))
                .collect(Collectors.toList());
        // 存在在待入职集合中的任职经历id（不包含已归档的）
        DynamicObject[] hirepersons = HiredPersonRepository.getInstance().query(new QFilter[] {
                new QFilter("assignment", "in", assignmentList),
                new QFilter("startstatus", "!=", StartStatusEnum.ARCHIVE.getCombKey())
        });
        List<Long> exsitAssignmentIds = Arrays.stream(hirepersons).map(assignment -> assignment.getLong("assignment.id"))
                .collect(Collectors.toList());
        // 获取任职经历对应的主任职
        DynamicObject[] empposorgrels = AssignmentRepository.getInstance().getPrimaryEmpposorgrel(assignmentList);
        // Keyed by assignment id; when several primary relations share one assignment, the merge
        // function keeps the first one returned.
        Map<Long,DynamicObject> getEmpposorgrelMap = Arrays.stream(empposorgrels)
                .collect(Collectors.toMap(dy -> dy.getLong("assignment_id"), dy -> dy, (k1, k2) -> k1));
        DynamicObject[] empentrels = EmployeeRepository.getInstance().getEmpentrels(employeeList);
        // Keyed by employee id through employee.id; duplicates keep the first record, which
        // supplies labour status, labour type and entry date.
        Map<Long,DynamicObject> getEmpentrelMap = Arrays.stream(empentrels).collect(
                Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy, (k1, k2) -> k1));
        // Only newly built records are collected, so one save call persists them all; if every
        // assignment is skipped, save receives an empty array.
        DynamicObjectCollection hiredPersons = new DynamicObjectCollection();
        Arrays.stream(assignments).forEach(assignment -> {
            long assignmentId = assignment.getLong("id");
            if (exsitAssignmentIds.contains(assignmentId)) {
                return;
            }
            long employeeId = assignment.getLong("employee_id");
            // Each record starts from an empty hired-person object, and its org, admin org and
            // person group come straight from the assignment's *_id fields.
            DynamicObject hiredPerson = HiredPersonRepository.getInstance().generateEmptyDynamicObject();
            hiredPerson.set("assignment", assignment.getPkValue());
            hiredPerson.set("ermanorg", assignment.getLong("org_id"));
            hiredPerson.set("adminororg", assignment.getLong("adminorg_id"));
            hiredPerson.set("ermanperorg", assignment.getLong("persongroup_id"));
            DynamicObject empposorgrel = getEmpposorgrelMap.get(assignmentId);
            // The primary position relation and the employment record are both optional; when
            // either is missing, its fields keep the empty object's defaults.
            if (!HRObjectUtils.isEmpty(empposorgrel)) {
                hiredPerson.set("empposrel", empposorgrel.getPkValue());
            }
            DynamicObject empentrel = getEmpentrelMap.get(employeeId);
            if (Objects.nonNull(empentrel)) {
                hiredPerson.set("laborrelstatus", empentrel.getLong("laborrelstatus_id"));
                hiredPerson.set("laborreltype", empentrel.getLong("laborreltype_id"));
                hiredPerson.set("entrydate", empentrel.getDate("entrydate"));
            }

            hiredPerson.set("personname", assignment.get("employee.name"));
            hiredPerson.set("empnumber", assignment.get("employee.empnumber"));

            // These two checks only log, one for a zero labour relation type and one for a missing
            // employee number; the record is still built and saved either way.
            if(Objects.nonNull(empentrel) && empentrel.getLong("laborreltype_id")==0){
                LOGGER.info("saveHirePerson#1employeeId:{}, assignmentId:{},empentrel:{},laborreltype:{}",employeeId,assignmentId,empentrel.toString(),hiredPerson.getLong("laborreltype_id"));
            }

            if(HRObjectUtils.isEmpty(assignment.get("employee.empnumber"))){
                LOGGER.info("saveHirePerson#2employeeId:{}, assignmentId:{}",employeeId,assignmentId);
            }
            hiredPerson.set("employee", employeeId);
            // Every new record starts as NOTSTART whatever bills exist; a later
            // syncHirePersonStartStatus call recomputes it from the sign bills.
            hiredPerson.set("startstatus", PreWarnPersonStatusEnum.NOTSTART.getCombKey());
            hiredPersons.add(hiredPerson);
        });
        // All new records are persisted in one save after the loop, not one at a time.
        HiredPersonRepository.getInstance().save(hiredPersons.toArray(new DynamicObject[0]));
    }

    /**
     * 更新待入职信息状态
     * 当待入职信息不存在时不生成数据
     *
     * @param signBills 签约单据
     */
    public void syncHirePersonStartStatus(DynamicObject... signBills){
        long startTime = System.currentTimeMillis();
        LOGGER.info("syncHirePersonStartStatus begin");
        // 只处理新签且协议类型不为FS的单据
        List<Long> employeeIds = Stream.of(signBills).filter(signBill ->
                        HRStringUtils.equals(signBill.getString("businesstype"),
                                BusinessTypeEnum.NEW.getCombKey())).filter(signBill -> !ProtocolTypeEnum.FS.getCombKey()
                        .equals(signBill.getString("protocoltype")))
                .map(signBill -> {
            return signBill.getLong("employee.id");
        }).collect(Collectors.toList());
        // Only new-sign bills whose protocol type is not FS contribute ids. For example, three
        // bills where one is a renewal and one is FS leave one employee id. A bill with no
        // protocol type passes the FS check. With no ids left, nothing is queried or updated.
        if(employeeIds.isEmpty()){
            return;
        }
        // Narrows the refresh to these employees' existing records; nobody without a hired-person
        // record gets one here.
        QFilter filters = new QFilter("employee","in",employeeIds);
        modifyHirePersonStartStatus(Optional.of(filters));
        LOGGER.info("syncHirePersonStartStatus end,cost time:{}",System.currentTimeMillis()-startTime);
    }


    /**
     * 同步所有未归档待入职信息的状态
     */
    public void syncHirePersonStartStatus(){
        // With no extra filter, every hired-person record that is not archived is reloaded and
        // recomputed in one pass.
        modifyHirePersonStartStatus(Optional.empty());
    }

    /**
     * Loads hired-person records whose startstatus is not archive, joins the optional filter when
     * one is given, and passes them to modifyStartStatus. Only employee and startstatus are
     * selected, which are the only fields modifyStartStatus reads and writes.
     */
    private void modifyHirePersonStartStatus(Optional<QFilter> filterOptional){
        long startTime = System.currentTimeMillis();
        // 若为归档状态则不更新

        QFilter filter = new QFilter("startstatus", "!=", StartStatusEnum.ARCHIVE.getCombKey());
        // The optional condition is joined with and on the same filter object that is queried
        // next.
        filterOptional.ifPresent(filter::and);
        String selectProperties = "employee,startstatus";
        DynamicObject[] contractWarns = HLCMCommonRepository.queryDynamicObjects("hlcm_hiredperson",
                selectProperties, filter);
        LOGGER.info("modifyHirePersonStartStatus contractWarns.length：{},cost time:{}",contractWarns.length,System.currentTimeMillis()-startTime);
        modifyStartStatus(Lists.newArrayList(contractWarns));
    }

    /**
     * 更新审批流入职状态
     * @param contractWarns 待入职信息资源
     */
    private void modifyStartStatus(List<DynamicObject> contractWarns){
        long startTime = System.currentTimeMillis();
        LOGGER.info("modifyStartStatus begin");
        // An empty list returns before the sign-bill and contract queries run.
        if(CollectionUtils.isEmpty(contractWarns)){
            return;
        }
        // A set, so each person appears once in the in filters even when several records share an
        // employee.
        Set<Long> employeeIds = contractWarns.stream().map(con -> con.getLong("employee.id"))
                .collect(Collectors.toSet());
        // 查找相应的新签签约单据，按开始日期排序，同一人员取最后一条的审批状态
        QFilter filters = new QFilter("employee","in",employeeIds);
        // Only new-sign bills count, and they are ordered by startdate so later bills come later
        // in the array.
        filters.and("businesstype","=",BusinessTypeEnum.NEW.getCombKey());
        DynamicObject[] signBills = HLCMCommonRepository.queryDynamicObjects("hlcm_contractapplybase",
                String.join(",", "handlestatus","employee"),"startdate",
                filters);
        LOGGER.info("modifyStartStatus signBills.length：{},cost time :{}",signBills.length,System.currentTimeMillis()-startTime);
        // 若存在合同则标识已归档
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        // Contracts reuse the same employee and new-sign filter plus iscurrentversion = 1; anyone
        // with such a contract is archived whatever their bill says.
        DynamicObject[] contracts = HLCMCommonRepository.queryDynamicObjects("hlcm_contract",String.join(",",
                        "handlestatus","employee"),filters,versionFilter);
        LOGGER.info("modifyStartStatus contracts.length：{},cost time:{}",contracts.length,System.currentTimeMillis()-startTime);
        Set<Long> existContractPersonSets =  Stream.of(contracts).map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
        // The merge (v1, v2) -> v2 keeps the later entry. With bills ordered by start date, an
        // earlier bill with status A and a later one with status B give B.
        Map<Long,String> personStartStatusMap =
                Stream.of(signBills).collect(Collectors.toMap(signBill -> {
            return signBill.getLong("employee.id");
        }, signBill -> {
            return signBill.getString("handlestatus");
        }, (v1, v2) -> v2));
        contractWarns.forEach(contractWarn -> {
            long employeeId = contractWarn.getLong("employee.id");
            LOGGER.info("modifyStartStatus contractWarn.employeeId：{}",employeeId);
            // A current contract takes priority over any bill. Otherwise the latest bill's
            // handlestatus is stored directly as the start status, and a person with no new-sign
            // bill becomes TOINITIATED.
            if(existContractPersonSets.contains(employeeId)){
                contractWarn.set("startstatus", StartStatusEnum.ARCHIVE.getCombKey());
            }else{
                contractWarn.set("startstatus",
                        Optional.ofNullable(personStartStatusMap.get(employeeId))
                        .orElseGet(StartStatusEnum.TOINITIATED::getCombKey));
            }
        });
        LOGGER.info("modifyStartStatus contractWarn package costtime {}",System.currentTimeMillis()-startTime);
        // Every loaded record is written back in one update, including those whose status did not
        // change.
        HLCMCommonRepository.updateDynamicObjects("hlcm_hiredperson"
                ,contractWarns.toArray(new DynamicObject[0]));
        LOGGER.info("modifyStartStatus end,cost time:{}",System.currentTimeMillis()-startTime);
    }

    /**
     * 删除指定人员的预警信息和待入职信息
     * @param employeeId 人员id
     */
    public void deletePreWarn(Long employeeId){
        try {
            // Deletes the hired-person rows first, then the pre-warning rows. A failure in either
            // delete is logged and rethrown as a system error, and this method does not undo the
            // first delete if the second one fails.
            QFilter employeeFilter = new QFilter("employee","=",employeeId);
            HRBaseServiceHelper hiredPersonHelper = new HRBaseServiceHelper("hlcm_hiredperson");
            HRBaseServiceHelper preWarnHelper = new HRBaseServiceHelper("hlcm_prewarn");
            hiredPersonHelper.deleteByFilter(new QFilter[]{employeeFilter});
            preWarnHelper.deleteByFilter(new QFilter[]{employeeFilter});
        } catch (Exception exp) {
            LOGGER.error("deletePreWarn error", exp);
            throw new KDException(exp, BosErrorCode.systemError);
        }
    }

    /**
     * 批量删除指定人员的预警信息和待入职信息
     *
     * @param employeeIds 人员id列表
     */
    public void batchDeletePreWarn(List<Long> employeeIds) {
        try {
            // Same as deletePreWarn but with an in filter, so every employee in the list has both
            // kinds of rows removed in one delete per entity.
            QFilter employeeFilter = new QFilter("employee","in",employeeIds);
            HRBaseServiceHelper hiredPersonHelper = new HRBaseServiceHelper("hlcm_hiredperson");
            HRBaseServiceHelper preWarnHelper = new HRBaseServiceHelper("hlcm_prewarn");
            hiredPersonHelper.deleteByFilter(new QFilter[]{employeeFilter});
            preWarnHelper.deleteByFilter(new QFilter[]{employeeFilter});
        } catch (Exception exp) {
            LOGGER.error("batchDeletePreWarn error", exp);
            throw new KDException(exp, BosErrorCode.systemError);
        }
    }


    /**
     * 签约状态同步预警状态
     *
     * @param contract    签约信息
     * @param preWarnType 预警类型
     * @return 新的状态
     */
    public String calPreWarnStartStatus(DynamicObject contract, PreWarnTypeEnum preWarnType) {
        String protocolType = contract.getString("protocoltype");
        Date startDate = contract.getDate("startdate");
        // Employee and position type come from the contract's *_id fields; only bills starting
        // strictly after the contract's start date count as follow-ups.
        QFilter employeeFilter = new QFilter("employee", "=", contract.getLong(String.format(Locale.ROOT, "%s_id", "employee")));
        QFilter posTypeFilter = new QFilter("postype", "=", contract.getLong(String.format(Locale.ROOT, "%s_id", "postype")));
        QFilter startDateFilter = new QFilter("startdate", ">", startDate);
        HRBaseServiceHelper signBillHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        // Expiry warnings look for a later CON renewal bill, and company-change warnings look for
        // a later CON change bill. Non-CON protocols go to getYGSignBillStatus. When several bills
        // match, "id desc" makes queryOne take the one with the highest id.
        if (preWarnType == PreWarnTypeEnum.EXPIRED || preWarnType == PreWarnTypeEnum.SOON_EXPIRE) {
            if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey())) {
                QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
                QFilter businessTypeFilter = new QFilter("businesstype", "=", BusinessTypeEnum.RENEW.getCombKey());
                DynamicObject signBill = signBillHelper.queryOne("handlestatus",
                        new QFilter[] {employeeFilter, posTypeFilter, startDateFilter, protocolTypeFilter, businessTypeFilter
                        }, "id desc");
                return getStartStatusFromSignBill(signBill);
            } else {
                return getYGSignBillStatus(protocolType, employeeFilter, posTypeFilter, startDateFilter, signBillHelper);
            }

        } else if (preWarnType == PreWarnTypeEnum.SIGN_COMPANY_CHANGE) {
            if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey())) {
                QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
                QFilter businessTypeFilter = new QFilter("businesstype", "=", BusinessTypeEnum.CHANGE.getCombKey());
                DynamicObject signBill = signBillHelper.queryOne("handlestatus",
                        new QFilter[] {employeeFilter, posTypeFilter, startDateFilter, protocolTypeFilter, businessTypeFilter
                        }, "id desc");
                return getStartStatusFromSignBill(signBill);
            } else {
                return getYGSignBillStatus(protocolType, employeeFilter, posTypeFilter, startDateFilter, signBillHelper);

            }
        }
        // Warning types other than expired, soon-expire and company-change return "0", the same
        // value used when no matching bill exists.
        return "0";

    }

    /**
     * 异步同步签约状态到预警状态
     *
     * @param signBills 签约信息
     */
    public void syncSignBillHandleStatusToPreWarn(DynamicObject[] signBills) {
        // The bills are processed once on a pool thread, so this returns before any pre-warning is
        // updated, and failures there never reach the caller. The lambda captures the array itself
        // and reads it only when the task runs.
        ThreadPools.executeOnce("syncSignBillHandleStatusToPreWarn", () -> {
            Stream.of(signBills).forEach(this::syncSignBillHandleStatusToPreWarn);
        });
    }

    public void syncSignBillHandleStatusToPreWarn(DynamicObject signBill) {
        syncSignBillHandleStatusToPreWarn(signBill, false);
    }

    public void deleteSignBillToPreWarn(DynamicObject[] signBills) {
        // Reuses the sync path on a pool thread, but supplies a fixed "0" as the status instead of
        // reading each bill's handlestatus.
        ThreadPools.executeOnce("deleteSignBillToPreWarn", () -> {
            Stream.of(signBills).forEach(signBill -> {
                syncSignBillHandleStatusToPreWarn(signBill, true);
            });
        });
    }

    /**
     * 同步签约状态标识到预警
     *
     * @param signBill 签约信息
     * @param isDelete 是否为删除签约单据
     */
    private void syncSignBillHandleStatusToPreWarn(DynamicObject signBill, boolean isDelete) {
        if (isDelete) {
            syncBillToPreWarn(signBill, dy -> "0");
        } else {
            syncBillToPreWarn(signBill, this::getStartStatusFromSignBill);
        }
    }

    /**
     * Matches pre-warnings on the bill's protocol type, employee and contract position type, then
     * narrows them by bill kind. CON renewals touch expired and soon-expire warnings, and CON
     * changes touch company-change warnings. YG new signings touch every YG warning for that
     * person and position type. Any other combination changes nothing.
     */
    private void syncBillToPreWarn(DynamicObject signBill, Function<DynamicObject, String> startStatusFunction) {
        String protocolType = signBill.getString("protocoltype");
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", protocolType);
        QFilter employeeFilter = new QFilter("employee", "=", signBill.getLong(String.format(Locale.ROOT, "%s_id", "employee")));
        long posTypeId = signBill.getLong(String.format(Locale.ROOT, "%s_id", "postype"));
        // Pre-warnings hold the position type on their linked contract, so the filter goes through
        // contract.postype rather than a postype field of their own.
        String contractPosType = String.format(Locale.ROOT, "%s.%s", "contract", "postype");
        QFilter posTypeFilter = new QFilter(contractPosType, "=", posTypeId);
        HRBaseServiceHelper preWarnHelper = new HRBaseServiceHelper("hlcm_prewarn");
        String businessType = signBill.getString("businesstype");
        // The status is computed before branching, so the function runs even for bill kinds that
        // match no branch.
        String startStatus = startStatusFunction.apply(signBill);
        if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey()) && HRStringUtils.equals(
                businessType, BusinessTypeEnum.RENEW.getCombKey())) {
            QFilter preWarnTypeFilter =
                    new QFilter("warntype", "in",
                            new String[] {PreWarnTypeEnum.EXPIRED.getCombKey(), PreWarnTypeEnum.SOON_EXPIRE.getCombKey()});
            QFilter[] filters = {protocolTypeFilter, employeeFilter, posTypeFilter, preWarnTypeFilter};
            handlePreWarn(preWarnHelper, startStatus, filters);
        } else if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey()) && HRStringUtils.equals(
                businessType, BusinessTypeEnum.CHANGE.getCombKey())) {
            QFilter preWarnTypeFilter =
                    new QFilter("warntype", "=", PreWarnTypeEnum.SIGN_COMPANY_CHANGE.getCombKey());
            QFilter[] filters = {protocolTypeFilter, employeeFilter, posTypeFilter, preWarnTypeFilter};
            handlePreWarn(preWarnHelper, startStatus, filters);

        } else if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.YG.getCombKey()) && HRStringUtils.equals(
                businessType, BusinessTypeEnum.NEW.getCombKey())) {
            QFilter[] filters = {protocolTypeFilter, employeeFilter, posTypeFilter};
            handlePreWarn(preWarnHelper, startStatus, filters);
        }
    }

    private void handlePreWarn(HRBaseServiceHelper preWarnHelper, String startStatus, QFilter[] filters) {
        // An archive status removes the matching pre-warnings outright. Any other status is
        // written onto each match and saved, and when nothing matches, update receives an empty
        // array.
        if (HRStringUtils.equals(startStatus, StartStatusEnum.ARCHIVE.getCombKey())) {
            preWarnHelper.deleteByFilter(filters);
        } else {
            DynamicObject[] preWarns = preWarnHelper.query("startstatus", filters);
            Stream.of(preWarns).forEach(preWarn -> preWarn.set("startstatus", startStatus));
            preWarnHelper.update(preWarns);
        }
    }

    /**
     * Fallback for non-CON contracts: only the YG protocol looks for a later YG new-sign bill, and
     * any other protocol type returns "0".
     */
    private String getYGSignBillStatus(String protocolType, QFilter employeeFilter, QFilter posTypeFilter,
            QFilter startDateFilter, HRBaseServiceHelper signBillHelper) {
        if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.YG.getCombKey())) {
            QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.YG.getCombKey());
            QFilter businessTypeFilter = new QFilter("businesstype", "=", BusinessTypeEnum.NEW.getCombKey());
            DynamicObject signBill =
                    signBillHelper.queryOne("handlestatus", new QFilter[] {employeeFilter, posTypeFilter, startDateFilter, protocolTypeFilter, businessTypeFilter
                    }, "id desc");
            return getStartStatusFromSignBill(signBill);
        }
        return "0";
    }

    /**
     * A null bill, meaning no follow-up bill was found, yields "0", the same default the callers
     * return for unmatched cases.
     */
    private String getStartStatusFromSignBill(DynamicObject signBill) {
        return Optional.ofNullable(signBill).map(bill -> bill.getString("handlestatus"))
                .orElse("0");

    }
}
