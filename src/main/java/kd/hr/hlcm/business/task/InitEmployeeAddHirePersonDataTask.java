/*
 * Creates missing hire person records for employees who hold an effective primary assignment and
 * have an onboarding relation, yet have no non-archived hire person, no contract on that
 * employment stage and no effective file. execute wraps the whole run in one required transaction.
 * initEmployeeAddHirePersonData loads the existing non-archived hire persons once and then pages
 * through assignments in id ranges sized by a batch of 2000. For each page, addHirePersonData
 * filters the assignments, builds the new records from relation and bill maps and saves them. A
 * failed save throws, which rolls back every batch saved in the same run.
 */
package kd.hr.hlcm.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.helper.ContractFileHelper;
import kd.hr.hlcm.business.utils.HLCMCommonBusUtils;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hrmp.hrpi.common.enums.AssignmentStatusEnum;

public class InitEmployeeAddHirePersonDataTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(InitEmployeeAddHirePersonDataTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
        // All batches share this transaction; any exception marks it for rollback and is rethrown
        // as a KDBizException carrying only the original message.
        try (TXHandle required = TX.required()) {
            try {
                initEmployeeAddHirePersonData();
            } catch (Exception e) {
                required.markRollback();
                throw new KDBizException(e.getMessage());
            }
        }
    }

    public void initEmployeeAddHirePersonData() {
        // 查询所有未归档拟入职人员
        DynamicObject[] allNoArchiveHiredPersonList = ContractFileHelper.loadAllNoArchiveHiredPersonList();
        // Built once before paging and checked against every batch, so assignments that already
        // have a non-archived hire person are never added twice.
        List<Long> allNoArchiveHiredPersonAssignmentIdList = Arrays.stream(allNoArchiveHiredPersonList).map(hiredPerson -> hiredPerson.getLong("assignment_id")).collect(Collectors.toList());
        HRBaseServiceHelper assignmentHelper = new HRBaseServiceHelper("hrpi_assignment");
        long id = 0;
        int batch = 2000;
        while (true) {
            // The next range ends at endId, looked up from id and batch under the effective,
            // primary, not-deleted filter; the page itself is then loaded between id and endId.
            long endId = HLCMCommonBusUtils.queryBatchEndId(assignmentHelper, InitEmployeeAddHirePersonDataTask.class.getSimpleName(), new QFilter[]{
                    new QFilter("id", ">", id),
                    new QFilter("assignmentstatus", "=", AssignmentStatusEnum.EFFECT.getValue()),
                    new QFilter("isprimary", "=", "1"),
                    new QFilter("isdeleted", "=", "0")}, id, batch);
            // 分批查询生效的任职记录
            DynamicObject[] allEffectiveAssignments = ContractFileHelper.loadAllEffectiveAssignments(id, endId);
            // An empty page ends the whole run, which is the normal exit once the ids are
            // exhausted.
            if (allEffectiveAssignments == null || allEffectiveAssignments.length == 0) {
                logger.info("InitEmployeeAddHirePersonDataTask.initEmployeeAddHirePersonData allEffectiveAssignments is null or empty");
                return;
            }
            // id is advanced before the check below, so the continue moves on to the next range
            // instead of reloading this one.
            id = endId;
            // 查询人员是否存在入职相关异动数据
            List<Long> employeeIdList = Arrays.stream(allEffectiveAssignments).map(assignment -> assignment.getLong("employee.id")).collect(Collectors.toList());
            DynamicObject[] hiredEmployeeList = ContractFileHelper.queryEmpEntRelToFilterHiredEmployee(employeeIdList);
            if (hiredEmployeeList == null || hiredEmployeeList.length == 0) {
                logger.info("InitEmployeeAddHirePersonDataTask.initEmployeeAddHirePersonData hiredEmployeeList is null or empty");
                continue;
            }
            addHirePersonData(allEffectiveAssignments, hiredEmployeeList, allNoArchiveHiredPersonAssignmentIdList);
            // A page shorter than batch, for example 1500 rows with batch 2000, is taken as the
            // last one.
            if (allEffectiveAssignments.length < batch) {
                break;
            }
        }
    }

    /**
     * 补拟入职人员数据
     */
    private void addHirePersonData(DynamicObject[] allEffectiveAssignments, DynamicObject[] hiredEmployeeList, List<Long> allNoArchiveHiredPersonAssignmentIdList) {
        // hiredEmployeeList holds only employees with an onboarding relation, so assignments of
        // other employees are dropped before any further query.
        Set<Long> hiredEmployeeIdSet = Arrays.stream(hiredEmployeeList).map(hiredEmployee -> hiredEmployee.getLong("employee")).collect(Collectors.toSet());
        // 过滤出存在入职异动人员的任职
        List<DynamicObject> allEffectAssignmentList = Arrays.stream(allEffectiveAssignments)
                .filter(assignment -> hiredEmployeeIdSet.contains(assignment.getLong("employee.id"))).collect(Collectors.toList());

        // 查询任职所在雇佣阶段的合同信息
        Set<Long> allEffectEmpStageIdSet = new HashSet<>(allEffectAssignmentList.size());
        for (DynamicObject assignment : allEffectAssignmentList) {
            allEffectEmpStageIdSet.add(assignment.getLong("empstage.id"));
        }
        // Only contracts of the CON and EMP type categories count; a stage holding any of them
        // excludes every assignment on that stage.
        DynamicObject[] existContractInfo = ContractFileHelper.queryContractInfo(new ArrayList<>(allEffectEmpStageIdSet), Arrays.asList(ContractTypeCatEnum.CON.getPkId(), ContractTypeCatEnum.EMP.getPkId()));
        Set<Long> existContractEmpStageIdSet = Arrays.stream(existContractInfo).map(existContract -> existContract.getLong("empstage")).collect(Collectors.toSet());

        // 查询人员的生效档案
        DynamicObject[] effectiveFile = ContractFileHelper.queryEffectiveFile(new ArrayList<>(hiredEmployeeIdSet));
        Set<Long> effectiveFileEmployeeIdSet = Arrays.stream(effectiveFile).map(effective -> effective.getLong("employee")).collect(Collectors.toSet());

        ArrayList<Long> assignmentIdLogList = new ArrayList<>(10);
        ArrayList<Long> employeeIdLogList = new ArrayList<>(10);

        ArrayList<DynamicObject> needSaveHiredPersonsAssignmentList = new ArrayList<>(10);
        for (DynamicObject assignment : allEffectAssignmentList) {
            long assignmentId = assignment.getLong("id");
            long empStageId = assignment.getLong("empstage.id");
            long employeeId = assignment.getLong("employee.id");

            // Zero ids are skipped here so they never reach the contains checks or the record
            // builders.
            if(assignmentId == 0 || empStageId == 0 || employeeId == 0) {
                continue;
            }

            boolean hiredPersonNoExistBoolean = !allNoArchiveHiredPersonAssignmentIdList.contains(assignmentId);
            boolean contractInfoOnThisEmpStageNoExistBoolean = !existContractEmpStageIdSet.contains(empStageId);
            boolean effectiveFileEmployeeIdNoExistBoolean = !effectiveFileEmployeeIdSet.contains(employeeId);
            // All three checks must pass. For example, assignment 101 of employee 7 on stage 55 is
            // added only if 101 has no non-archived hire person, stage 55 has no CON or EMP
            // contract and employee 7 has no effective file.
            if (hiredPersonNoExistBoolean && contractInfoOnThisEmpStageNoExistBoolean && effectiveFileEmployeeIdNoExistBoolean) {
                // 当前任职没有对应的未归档拟入职人员、合同信息和生效档案
                needSaveHiredPersonsAssignmentList.add(assignment);
                // The two id lists also serve as the keys for building the relation and bill maps
                // below, not just for logging.
                assignmentIdLogList.add(assignment.getLong("id"));
                employeeIdLogList.add(assignment.getLong("employee.id"));
            }
        }

        List<DynamicObject> hiredPersonsList = new ArrayList<>();
        // 按任职id映射
        Map<Long, DynamicObject> assignmentEmpPosOrgRelMap = HLCMCommonBusUtils.buildAssignmentEmpPosOrgRelMap(assignmentIdLogList);
        // 按人员id映射
        Map<Long, DynamicObject> employeeEmpEntRelMap = HLCMCommonBusUtils.buildEmployeeEmpEntRelMap(employeeIdLogList);
        // 待处理/处理中的单据，按任职id映射
        Map<Long, DynamicObject> assignmentPendingOrProcessingBillMap = HLCMCommonBusUtils.buildAssignmentPendingOrProcessingBillMap(assignmentIdLogList);

        for (DynamicObject assignment : needSaveHiredPersonsAssignmentList) {
            // Each new record is assembled from the assignment plus whatever the three maps hold
            // for its assignment id and employee id.
            DynamicObject hirePersonDy = HLCMCommonBusUtils.buildHirePersonDy(assignment, assignmentEmpPosOrgRelMap, employeeEmpEntRelMap, assignmentPendingOrProcessingBillMap);
            hiredPersonsList.add(hirePersonDy);
        }
        logger.info("InitEmployeeAddHirePersonDataTask.initEmployeeAddHirePersonData hiredPersonsList size: {}, assignmentIdLogList: {}", hiredPersonsList.size(), assignmentIdLogList);
        OperationServiceImpl operationService = new OperationServiceImpl();
        // The records are saved through a local save operation with the options from buildOption;
        // a failed result throws, which makes execute roll back the transaction.
        OperationResult operationResult = operationService.localInvokeOperation("save", hiredPersonsList.toArray(new DynamicObject[0]), HLCMCommonBusUtils.buildOption());
        if(!operationResult.isSuccess()) {
            //  如果单据保存失败，抛出异常
            String message = operationResult.getMessage();
            throw new KDBizException(message);
        }
    }
}
