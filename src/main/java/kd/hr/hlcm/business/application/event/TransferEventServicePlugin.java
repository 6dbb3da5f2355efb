/*
 * Reacts to a business event that carries change-record ids, and brings contract data in line with
 * an employee's latest primary position relation. It loads each change record with its change
 * event. For entries on hrpi_empposorgrel whose chgmode is not "2", it collects the assignment
 * ids. It then updates the contract source files, contract application bills, activities tied to
 * those bills, and hired-person rows found by those ids. For each change record the three updates
 * share one transaction. Fields are written only when their value changes, so the dirty state
 * decides which rows are revised or saved.
 */
package kd.hr.hlcm.business.application.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.helper.ContractFileHelper;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.infrastructure.client.hbpm.IHbpmService;
import kd.hr.hlcm.common.entity.FiveHisFieldsVO;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

public class TransferEventServicePlugin implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(TransferEventServicePlugin.class);

    @Override
    public Object handleEvent(final KDBizEvent kdBizEvent) {
        try {
            // The cast expects an EntityEvent; any other event type fails here and goes through
            // the catch block below.
            final EntityEvent entityEvent = (EntityEvent)kdBizEvent;
            // 获取到 变动记录 ids
            if(entityEvent.getBusinesskeys().size() == 0){
                LOG.warn("TransferEventServicePlugin businesskeys is empty, nothing to process.");
                return null;
            }
            // Business keys arrive as strings and are parsed with Long.valueOf, so a non-numeric
            // key throws NumberFormatException and aborts the whole event.
            final List<Long> idList = entityEvent.getBusinesskeys().stream().map(Long::valueOf).collect(Collectors.toList());
            // 根据 变动记录 获取到 变动记录 和 变动事件
            final DynamicObject[] chgEventChgRecordArray = ContractFileHelper.loadChgEventChgRecord(idList);
            if(HRArrayUtils.isEmpty(chgEventChgRecordArray)){
                LOG.warn("TransferEventServicePlugin is empty, nothing to process.");
                return null;
            }
            // 遍历 变动记录 和 变动事件 关联的数据
            Arrays.stream(chgEventChgRecordArray)
                    .forEach(this::syncPersonInfo);
        } catch (Exception e) {
            LOG.error("TransferEventServicePlugin Error processing KDBizEvent: {}", e.getMessage(), e);
            throw e;
        }
        return null;
    }

    /**
     * Works on a single change record: picks the affected assignments, resolves the employee's
     * latest primary relation, then applies the three document updates.
     */
    public void syncPersonInfo(DynamicObject chgEventChgRecordDY){
        DynamicObjectCollection chgRecordEntry = chgEventChgRecordDY.getDynamicObjectCollection("entryentity");
        // 获取到 变动记录entry 里面的 任职经历的分配id (assignment)
        List<Long> assignmentIdList = chgRecordEntry.stream()
                .filter(entry -> {
                    // 任职经历
                    boolean empPosOrgRelFilter = HRStringUtils.equals(entry.getString("chgentity.number"), "hrpi_empposorgrel");
                    // 过滤掉变动方式为删除的变动记录
                    boolean chgModeDelete = HRStringUtils.equals(entry.getString("chgmode"), "2");
                    // For example, an hrpi_empposorgrel entry with chgmode "1" is kept, the same
                    // entry with chgmode "2" is dropped, and entries for any other entity are
                    // always dropped.
                    return empPosOrgRelFilter && !chgModeDelete;
                })
                .map(entry -> entry.getLong("assignment"))
                .collect(Collectors.toList());
        if(CollectionUtils.isEmpty(assignmentIdList)){
            LOG.warn("TransferEventServicePlugin assignmentIdList is empty, nothing to process.");
            return;
        }
        LOG.info("TransferEventServicePlugin assignmentIdList={}", assignmentIdList);
        // 获取到人员基本信息
        final DynamicObject employee = ContractFileHelper.queryEmployee(chgEventChgRecordDY.getLong("employee_id"));
        if(employee == null || employee.get("assignment") == null){
            LOG.warn("TransferEventServicePlugin employee or assignment is empty, nothing to process.");
            return;
        }
        // 获取到人员最后一段任职经历
        final DynamicObject lastPrimaryEmpPosOrgRel = ContractFileHelper.loadLastPrimaryEmpPosOrgRel(employee.getLong("assignment"));
        if(lastPrimaryEmpPosOrgRel == null){
            LOG.warn("TransferEventServicePlugin lastPrimaryEmpPosOrgRel is empty, nothing to process.");
            return;
        }

        // The source-file revision, bill save and hired-person save run in one required
        // transaction, so a later step failing also undoes the earlier ones.
        try(final TXHandle required = TX.required()){
            try {
                // 更新 合同源文件
                updateContractFile(lastPrimaryEmpPosOrgRel, assignmentIdList);
                // 更新 合同申请单
                updateContractApplyBill(lastPrimaryEmpPosOrgRel, assignmentIdList);
                // 更新 入职信息表呢
                updateHiredPersonList(lastPrimaryEmpPosOrgRel, assignmentIdList);
            } catch (Exception e) {
                // Marking rollback before rethrowing makes the try-with-resources close roll the
                // work back instead of committing it.
                required.markRollback();
                LOG.error("TransferEventServicePlugin#syncPersonInfo error: {}", e.getMessage());
                throw e;
            }
        }
        LOG.info("TransferEventServicePlugin syncPersonInfo end.");
    }

    // 更新 入职信息表呢
    private void updateHiredPersonList(DynamicObject lastPrimaryEmpPosOrgRel, List<Long> assignmentIdList){
        // Hired-person rows are selected by the filtered assignment ids, but they receive the data
        // of the latest assignment.
        final DynamicObject[] hiredPersonList = ContractFileHelper.loadHiredPersonList(assignmentIdList);
        if(hiredPersonList == null || hiredPersonList.length == 0){
            LOG.info("TransferEventServicePlugin hiredPersonList is empty, nothing to process.");
            return;
        }
        final DynamicObject lastAssignment = lastPrimaryEmpPosOrgRel.getDynamicObject("assignment");
        Arrays.stream(hiredPersonList).forEach(hiredPerson -> {
            // 更新分配信息
            updateAssignmentInfo(hiredPerson, lastAssignment);
            // The empposrel reference is pointed at the latest primary relation itself.
            setLongValue(lastPrimaryEmpPosOrgRel.getLong("id"), "empposrel", hiredPerson);
        });
        // Only rows that setLongValue actually changed are written; when nothing differs, no save
        // happens.
        final DynamicObject[] reviseDirties = Stream.of(hiredPersonList).filter(dy -> dy.getDataEntityState().getDataEntityDirty()).toArray(DynamicObject[]::new);
        if(reviseDirties.length != 0){
            ContractFileHelper.updateHiredPersonArray(reviseDirties);
        }
    }

    // 更新 合同申请单
    private void updateContractApplyBill(DynamicObject lastPrimaryEmpPosOrgRel, List<Long> assignmentIdList){
        final DynamicObject[] contractApplyArray = ContractFileHelper.loadContractApplyArray(assignmentIdList);
        if(contractApplyArray == null || contractApplyArray.length == 0){
            LOG.info("TransferEventServicePlugin contractApplyArray is empty, nothing to process.");
            return;
        }
        // 分配信息
        final DynamicObject lastAssignment = lastPrimaryEmpPosOrgRel.getDynamicObject("assignment");
        final ArrayList<Long> contractApplyIdList = new ArrayList<>();
        Arrays.stream(contractApplyArray).forEach(contractApply -> {
            // 更新分配信息
            if (lastAssignment != null) {
                // Bills carry the assignment's org_id twice: in org here and in ermanorg through
                // updateAssignmentInfo.
                setLongValue(lastAssignment.getLong("org_id"),"org", contractApply);
                updateAssignmentInfo(contractApply, lastAssignment);
            }
            final String handleStatus = contractApply.getString("handlestatus");
            // Only bills still awaiting submission get their current company, department, position
            // and job, plus history versions, replaced. Bills in other states keep those and
            // receive only the assignment data.
            if (HandleStatusEnum.TOSUBMIT.getCombKey().equals(handleStatus)) {
                // 替换掉申请单上的 任职经历信息
                updateEmpPosOrgRelInfo(contractApply, lastPrimaryEmpPosOrgRel);
                // 更新历史字段
                FiveHisFieldsVO hisFieldsVO = getHisFieldsVO(lastPrimaryEmpPosOrgRel);
                updateHisFieldInfo(contractApply, hisFieldsVO);
            }
            contractApplyIdList.add(contractApply.getLong("id"));
        });
        // Every loaded bill is saved here, changed or not, unlike the dirty filtering in the other
        // two updates.
        ContractFileHelper.updateContractApplyArray(contractApplyArray);
        // 更新合同活动
        updateActivity(contractApplyIdList, lastPrimaryEmpPosOrgRel);
    }

    // 更新历史字段
    private void updateHisFieldInfo(DynamicObject toBeUpdateDy, FiveHisFieldsVO fiveHisFieldsVO){
        // A null VO leaves the four history fields untouched; each id inside the VO is also
        // skipped when null by setLongValue.
        if(fiveHisFieldsVO != null){
            setLongValue(fiveHisFieldsVO.getCompanyVid(), "signedcompanyhis", toBeUpdateDy);
            setLongValue(fiveHisFieldsVO.getDeptVid(), "departmenthis", toBeUpdateDy);
            setLongValue(fiveHisFieldsVO.getPositionVid(), "postionhis", toBeUpdateDy);
            // The job field receives the job history id, while curjob in updateEmpPosOrgRelInfo
            // holds the job id itself.
            setLongValue(fiveHisFieldsVO.getJobVid(), "job", toBeUpdateDy);
        }
    }

    // 更新 合同活动
    private void updateActivity(List<Long> contractApplyIdList, DynamicObject lastPrimaryEmpPosOrgRel){
        final DynamicObject lastAssignment = lastPrimaryEmpPosOrgRel.getDynamicObject("assignment");
        final DynamicObject[] activityDys = ContractFileHelper.loadActivityArray(contractApplyIdList);
        // Having no activities for these bills is normal and returns without logging.
        if(activityDys == null || activityDys.length == 0){
            return;
        }
        Arrays.stream(activityDys).forEach(activityDy -> {
            // Activities get org, admin org and personnel group from the latest assignment, but no
            // assignment reference.
            setLongValue(lastAssignment.getLong("org_id"), "org", activityDy);
            setLongValue(lastAssignment.getLong("adminorg_id"), "adminororg", activityDy);
            setLongValue(lastAssignment.getLong("persongroup_id"), "ermanperorg", activityDy);
        });
        final String entityName = "hlcm_activity";
        // Activities are saved in full through the common repository, with no dirty filtering.
        HLCMCommonRepository.updateDynamicObjects(entityName, activityDys);
    }

    /**
     * Maps the relation's company, admin org, position and job ids to history version ids through
     * IHbpmService. The company id is resolved with getAdminOrgHis, the same call used for the
     * department.
     */
    private FiveHisFieldsVO getHisFieldsVO(DynamicObject lastPrimaryEmpPosOrgRel){
        FiveHisFieldsVO fiveHisFieldsVO = new FiveHisFieldsVO();
        final IHbpmService iHbpmService = IHbpmService.getInstance();
        Long companyHis = iHbpmService.getAdminOrgHis(lastPrimaryEmpPosOrgRel.getLong("company_id"));
        Long adminOrgHis = iHbpmService.getAdminOrgHis(lastPrimaryEmpPosOrgRel.getLong("adminorg_id"));
        Long posHis = iHbpmService.getPosHis(lastPrimaryEmpPosOrgRel.getLong("position_id"));
        Long jobHis = iHbpmService.getJobHis(lastPrimaryEmpPosOrgRel.getLong("job_id"));
        fiveHisFieldsVO.setCompanyVid(companyHis);
        fiveHisFieldsVO.setDeptVid(adminOrgHis);
        fiveHisFieldsVO.setPositionVid(posHis);
        fiveHisFieldsVO.setJobVid(jobHis);
        return fiveHisFieldsVO;
    }

    // 更新合同源文件
    private void updateContractFile(DynamicObject lastPrimaryEmpPosOrgRel, List<Long> assignmentIdList){
        final DynamicObject[] contractFileArray = ContractFileHelper.loadContractFileArray(assignmentIdList);
        if(contractFileArray == null || contractFileArray.length == 0){
            LOG.warn("TransferEventServicePlugin contractFileHistoryArray is empty, nothing to process.");
            return;
        }
        // 更新分配信息
        Arrays.stream(contractFileArray)
                .forEach(contractFile -> updateAssignmentInfo(contractFile, lastPrimaryEmpPosOrgRel.getDynamicObject("assignment")));
        // 过滤出来 dirty 的数据
        final DynamicObject[] needReviseContractFile = Arrays.stream(contractFileArray)
                .filter(dy -> dy.getDataEntityState().getDataEntityDirty()).toArray(DynamicObject[]::new);
        // Changed source files are not saved directly; they go through a version revision on
        // hlcm_contractsource, so history versions stay consistent.
        if(needReviseContractFile.length != 0){
            // 修订版本
            ContractHisHelper.getInstance().reviseVersion("hlcm_contractsource", needReviseContractFile);
        }

    }

    // 更新分配信息
    private void updateAssignmentInfo(DynamicObject toBeUpdateDy, DynamicObject lastAssignment){
        // Null means the relation has no assignment; the target is left unchanged and stays clean
        // unless other setters touch it.
        if (lastAssignment == null){
            LOG.warn("TransferEventServicePlugin#updateAssignmentInfo lastAssignment is null, nothing to process.");
            return;
        }
        setLongValue(lastAssignment.getLong("org_id"), "ermanorg", toBeUpdateDy);
        setLongValue(lastAssignment.getLong("adminorg_id"), "adminororg", toBeUpdateDy);
        setLongValue(lastAssignment.getLong("persongroup_id"), "ermanperorg", toBeUpdateDy);
        // Repoints the target at the latest assignment, so later loads by assignment id will match
        // the new assignment.
        setLongValue(lastAssignment.getLong("id"), "assignment", toBeUpdateDy);
    }

    // 更新任职经历信息
    private void updateEmpPosOrgRelInfo(DynamicObject toBeUpdateDy, DynamicObject lastPrimaryEmpPosOrgRel){
        // These curcompany, curdept, curpostion and curjob fields hold plain ids; the matching
        // history versions are set separately by updateHisFieldInfo.
        setLongValue(lastPrimaryEmpPosOrgRel.getLong("company_id"), "curcompany", toBeUpdateDy);
        setLongValue(lastPrimaryEmpPosOrgRel.getLong("adminorg_id"), "curdept", toBeUpdateDy);
        setLongValue(lastPrimaryEmpPosOrgRel.getLong("position_id"), "curpostion", toBeUpdateDy);
        setLongValue(lastPrimaryEmpPosOrgRel.getLong("job_id"), "curjob", toBeUpdateDy);
    }

    /**
     * Writes propertyName + "_id" only when the stored value differs, so unchanged rows stay
     * clean. For example, with org and 100, a row whose org_id is 100 is left alone. A row holding
     * 200 is set to 100 and becomes dirty.
     */
    private void setLongValue(Long value, String propertyName, DynamicObject dy) {
        if (value == null) {
            return;
        }
        String key = propertyName + "_id";
        if (!Objects.equals(dy.getLong(key), value)) {
            dy.set(key, value);
        }
    }
}
