/*
 * Static helpers for the contract (hlcm) module. They turn lists of assignment, employee and
 * template ids into lookup maps through ContractFileHelper and the hrpi repositories. They fill a
 * new hlcm_hiredperson object from an assignment plus those maps, and copy bill handle status back
 * onto stored hired-person records. They also provide operation options, error-text building,
 * id-batch paging, localized labels for protocol and contract status codes, and checks that sort
 * entity ids and bills by protocol and business type. No state is kept; each map builder returns
 * an empty mutable HashMap when its query finds nothing, so callers can call get without null
 * checks.
 */
package kd.hr.hlcm.business.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.helper.ContractFileHelper;
import kd.hr.hlcm.common.enums.PreWarnPersonStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

public class HLCMCommonBusUtils {
    private static final Log LOGGER = LogFactory.getLog(HLCMCommonBusUtils.class);

    /**
     * 更新拟入职人员信息
     * @param toBeUpdateDy 需要更新的对象
     * @param assignment 任职信息
     */
    public static void updateAssignmentInfo(DynamicObject toBeUpdateDy,DynamicObject assignment) {
        // A null target or assignment leaves the target untouched instead of throwing, so callers
        // may pass a lookup result that was not found.
        if (toBeUpdateDy == null || assignment == null) {
            return;
        }
        // Each reference is stored as a raw id read through the assignment's reference path, e.g.
        // org.id, not as the referenced object.
        toBeUpdateDy.set("ermanorg", assignment.getLong("org.id"));
        toBeUpdateDy.set("adminororg", assignment.getLong("adminorg.id"));
        toBeUpdateDy.set("ermanperorg", assignment.getLong("persongroup.id"));
        toBeUpdateDy.set("assignment",assignment.getLong("id"));
    }


    /**
     * 通过任职id 查询合同单
     * @param assignmentList 任职id列表
     * @return 合同单map
     */
    public static Map<Long, DynamicObject> buildAssignmentPendingOrProcessingBillMap(List<Long> assignmentList) {
        // Only bills whose handle status is to-submit or processing and whose protocol type is CON
        // or YG are fetched for the given assignments.
        DynamicObject[] pendingOrProcessingBill = ContractFileHelper.queryBill(assignmentList,
                Arrays.asList(HandleStatusEnum.TOSUBMIT.getCombKey(), HandleStatusEnum.PROCESSIN.getCombKey()),
                Arrays.asList(ProtocolTypeEnum.CON.getCombKey(),ProtocolTypeEnum.YG.getCombKey()));
        if (pendingOrProcessingBill == null || pendingOrProcessingBill.length == 0) {
            return new HashMap<>();
        }
        // Keyed by the bill's assignment id; when one assignment has several open bills the first
        // returned is kept and the others are dropped.
        return Arrays.stream(pendingOrProcessingBill).collect(Collectors.toMap(dy -> dy.getLong("assignment"), dy -> dy,(k1, k2) -> k1));
    }

    /**
     * 通过任职id 查询主任职组织关系
     * @param assignmentList 任职id列表
     * @return 任职id与任职组织关系map
     */
    public static Map<Long, DynamicObject> buildAssignmentEmpPosOrgRelMap(List<Long> assignmentList) {
        // Only the primary employee-position-org relation of each assignment is requested from the
        // hrpi assignment repository.
        DynamicObject[] empPosOrgRelArray = AssignmentRepository.getInstance().getPrimaryEmpposorgrel(assignmentList);
        if (empPosOrgRelArray == null || empPosOrgRelArray.length == 0) {
            return new HashMap<>();
        }
        // Keyed by assignment_id, the first relation wins on duplicates, which is the key
        // buildHirePersonDy looks up with the assignment id.
        return Arrays.stream(empPosOrgRelArray).collect(Collectors.toMap(dy -> dy.getLong("assignment_id"), dy -> dy,(k1, k2) -> k1));
    }

    /**
     * 通过员工id 查询员工入职关系信息
     * @param employeeList 员工id列表
     * @return 员工id与入职关系信息map
     */
    public static Map<Long, DynamicObject> buildEmployeeEmpEntRelMap(List<Long> employeeList) {
        // Entry relations are fetched per employee, not per assignment.
        DynamicObject[] empEntRelArray = EmployeeRepository.getInstance().getEmpentrels(employeeList);
        if (empEntRelArray == null || empEntRelArray.length == 0) {
            return new HashMap<>();
        }
        // Keyed by employee_id, keeping the first relation when an employee has several.
        return Arrays.stream(empEntRelArray).collect(Collectors.toMap(dy -> dy.getLong("employee_id"), dy -> dy,(k1, k2) -> k1));
    }

    /**
     * 构造任职id与任职信息map
     * @param assignmentList 任职id列表
     * @return 任职id与任职信息map
     */
    public static Map<Long, DynamicObject> buildIdAssignmentMap(List<Long> assignmentList) {
        // Only assignments that ContractFileHelper treats as effective are returned, so ids
        // missing from the map were not effective or not found.
        DynamicObject[] assignmentArray = ContractFileHelper.getEffectiveAssignmentsByIdList(assignmentList);
        if (assignmentArray == null || assignmentArray.length == 0){
            return new HashMap<>();
        }
        // No merge function is given here, so two returned assignments with the same id make
        // Collectors.toMap throw IllegalStateException.
        return Arrays.stream(assignmentArray)
                .collect(Collectors.toMap(assignment -> assignment.getLong("id"), assignment -> assignment));
    }


    /**
     * 根据模板vid构造map
     * @param templateVidSet 模板vid set
     * @return 模板vid map
     */
    public static Map<Long, DynamicObject> buildHisTemplateVidToDyMap(Set<Long> templateVidSet) {
        // The map key is the history record id, which getTemplateVidSet collects from the vid of
        // bill templates.
        DynamicObject[] templateHisArray = ContractFileHelper.queryTemplateHisByVidSet(templateVidSet);
        if (templateHisArray == null || templateHisArray.length == 0){
            return new HashMap<>();
        }
        return Arrays.stream(templateHisArray).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy,(k1, k2) -> k1));
    }

    /**
     * 根据员工id构造文件map
     * @param employeeIdSet 员工id set
     * @param protocolTypeList 协议类型列表
     * @param contractStatusList 合同状态列表
     * @return 员工id与文件map
     */
    public static Map<Long, List<DynamicObject>> buildEmployeeIdToFileMap(Set<Long> employeeIdSet, List<String> protocolTypeList,List<String> contractStatusList) {
        // The protocol type and contract status lists go straight to the query and act as filters
        // on the files returned for the employees.
        DynamicObject[] effectiveOrPendingFileArray = ContractFileHelper.queryFileByProtocolTypeAndContractStatus(employeeIdSet, protocolTypeList, contractStatusList);
        if (effectiveOrPendingFileArray == null || effectiveOrPendingFileArray.length == 0){
            return new HashMap<>();
        }
        // Files are grouped, not deduplicated: an employee with two matching files maps to a list
        // of two, and employees with none are absent.
        return Arrays.stream(effectiveOrPendingFileArray).collect(Collectors.groupingBy(dy -> dy.getLong("employee")));
    }

    /**
     * 构造拟入职人员
     * @param assignment 任职信息
     * @param empPosOrgRelMap 任职id与任职组织关系map
     * @param empEntRelMap 员工id与入职关系信息map
     * @param assignmentPendingOrProcessingBillMap 待提交与流转中任职id与合同map
     * @return 拟入职人员
     */
    public static DynamicObject buildHirePersonDy(DynamicObject assignment,
                                                  Map<Long, DynamicObject> empPosOrgRelMap,
                                                  Map<Long, DynamicObject> empEntRelMap,
                                                  Map<Long, DynamicObject> assignmentPendingOrProcessingBillMap ) {
        // A fresh, unsaved hlcm_hiredperson object is created on each call; saving it is left to
        // the caller.
        HRBaseServiceHelper hiredPersonHelper = new HRBaseServiceHelper("hlcm_hiredperson");
        DynamicObject hiredPerson = hiredPersonHelper.generateEmptyDynamicObject();
        HLCMCommonBusUtils.updateAssignmentInfo(hiredPerson, assignment);
        // The relation map is keyed by assignment id, so it must come from
        // buildAssignmentEmpPosOrgRelMap for the same assignments.
        DynamicObject empPosOrgRel = empPosOrgRelMap.get(assignment.getLong("id"));
        if (!HRObjectUtils.isEmpty(empPosOrgRel)) {
            hiredPerson.set("empposrel",empPosOrgRel.getPkValue());
        }
        // The entry relation map is keyed by employee id, so it must come from
        // buildEmployeeEmpEntRelMap; if absent, labour status, type and entry date stay unset.
        DynamicObject empEntRel = empEntRelMap.get(assignment.getLong("employee.id"));
        if (Objects.nonNull(empEntRel)) {
            hiredPerson.set("laborrelstatus", empEntRel.getLong("laborrelstatus_id"));
            hiredPerson.set("laborreltype", empEntRel.getLong("laborreltype_id"));
            hiredPerson.set("entrydate", empEntRel.getDate("entrydate"));
        }
        // Name and number are copied as values from the assignment's employee, while employee
        // itself is stored as an id.
        hiredPerson.set("personname",assignment.get("employee.name"));
        hiredPerson.set("empnumber",assignment.get("employee.empnumber"));
        hiredPerson.set("employee",assignment.getLong("employee.id"));

        // An open bill for this assignment, from buildAssignmentPendingOrProcessingBillMap, makes
        // the person's start status equal to that bill's handle status.
        DynamicObject pendingOrProcessingBill = assignmentPendingOrProcessingBillMap.get(assignment.getLong("id"));
        // 如果没有待提交或者流转中的单据，设置为未发起
        String startStatus = pendingOrProcessingBill == null ?
                PreWarnPersonStatusEnum.NOTSTART.getCombKey()
                : pendingOrProcessingBill.getString("handlestatus");
        hiredPerson.set("startstatus",startStatus);
        return hiredPerson;
    }

    /**
     * 同步合同状态变更时拟入职人员的状态字段
     * @param billList 合同列表
     */
    public static void syncHiredPersonWhenBillStatusChange(List<Long> billList) {
        // 根据billList 查询单据
        DynamicObject[] billArraysFilterFS = ContractFileHelper.queryBillByIdList(billList);
        // Nothing is queried or saved when no bills are found for the ids.
        if (billArraysFilterFS == null || billArraysFilterFS.length == 0){
            return;
        }
        // 根据单据查询拟入职人员
        // 单据有任职，但没有归档的情况
        Set<Long> assignmentIds = Arrays.stream(billArraysFilterFS)
                .map(bill -> bill.getLong("assignment"))
                .filter(id -> id != 0)
                .collect(Collectors.toSet());

        // Bills whose assignment id is 0 are filtered out, so if none carry an assignment there
        // are no hired persons to look up.
        if (assignmentIds.isEmpty()) {
            return;
        }

        // Only hired persons not yet archived are loaded, so archived ones keep their old start
        // status.
        DynamicObject[] hiredPersons = ContractFileHelper.loadNoArchiveHiredPersonByAssignments(new ArrayList<>(assignmentIds));
        if (hiredPersons == null || hiredPersons.length == 0) {
            return;
        }

        // Keyed by the hired person's assignment id, keeping the first person when two share an
        // assignment.
        Map<Long, DynamicObject> assignmentHiredPersonMap = Arrays.stream(hiredPersons)
                .collect(Collectors.toMap(hp -> hp.getLong("assignment.id"), hp -> hp,(k1, k2) -> k1));

        List<DynamicObject> toUpdate = new ArrayList<>();

        // Bills are walked in query order; if two bills share an assignment, the later bill's
        // handle status is the one left on the hired person.
        for (DynamicObject bill : billArraysFilterFS) {
            long assignmentId = bill.getLong("assignment");
            DynamicObject hiredPerson = assignmentHiredPersonMap.get(assignmentId);
            if (hiredPerson != null) {
                String handleStatus = bill.getString("handlestatus");
                hiredPerson.set("startstatus", handleStatus);
                toUpdate.add(hiredPerson);
            }
        }
        // The save call is skipped when no bill matched a loaded hired person.
        if (!toUpdate.isEmpty()) {
            ContractFileHelper.updateHiredPersonArray(toUpdate.toArray(new DynamicObject[0]));
        }
    }

   /**
    * Collects template vids from the bill header field contractemplate and from each entryentity
    * row's contracttemplate, skipping empty references; duplicates collapse in the set and null or
    * empty input gives an empty set.
    */
   public static Set<Long> getTemplateVidSet(DynamicObject[] billArray) {
        Set<Long> templateHisIdSet = new HashSet<>();
        if (billArray == null || billArray.length == 0) {
            return templateHisIdSet;
        }
        for (DynamicObject bill : billArray) {
            DynamicObject billTemplate = bill.getDynamicObject("contractemplate");
            if (billTemplate != null) {
                templateHisIdSet.add(billTemplate.getLong("vid"));
            }
            DynamicObjectCollection billEntry = bill.getDynamicObjectCollection("entryentity");
            if (billEntry != null && billEntry.size() != 0) {
                billEntry.forEach(entry -> {
                    DynamicObject entryTemplate = entry.getDynamicObject("contracttemplate");
                    if (entryTemplate != null) {
                        templateHisIdSet.add(entryTemplate.getLong("vid"));
                    }
                });
            }
        }
        return templateHisIdSet;
    }

    /**
     * Builds an option whose variables ishasright, skipCheckDataPermission and
     * skipCheckSpecialDataPermission are set to the string true, for operations run with it.
     */
    public static OperateOption buildOption() {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("skipCheckDataPermission", "true");
        option.setVariableValue("skipCheckSpecialDataPermission", "true");
        return option;
    }

    /**
     * Builds text from validation errors only; other failure information in the operation result
     * is not read, so an empty string means no validation errors.
     */
    public static String showErrorMessage(OperationResult operationResult) {
        StringBuilder errorMessage = new StringBuilder();
        List<ValidateResult> validateErrors = operationResult.getValidateResult().getValidateErrors();
        if (!validateErrors.isEmpty()) {
            // Within one validation result the messages are joined with the system line separator;
            // the joined text of each result is then appended in order.
            validateErrors.forEach(validateResult ->
                    errorMessage.append(
                            validateResult.getAllErrorInfo().stream()
                                    .map(OperateInfo::getMessage)
                                    .collect(Collectors.joining(System.lineSeparator()))
                    ));
        }
        return errorMessage.toString();
    }

    /**
     * 查询一批数据的id
     * @param helper queryDataSet要用
     * @param algoKey queryDataSet要用
     * @param qFilters queryDataSet要用
     * @param startId 批次开始
     * @param limit 批次大小
     * @return 批次结束id
     */
    public static long queryBatchEndId(HRBaseServiceHelper helper, String algoKey, QFilter[] qFilters, long startId, int limit) {
        // Reads up to limit ids sorted by id under the given filters; startId is not passed to the
        // query, so the lower bound of a batch must be inside qFilters.
        try(DataSet ds = helper.queryDataSet(algoKey, "id", qFilters, "id", limit)){
            // With no rows the start id is returned unchanged, which callers can use to detect
            // that paging is finished.
            if (ds == null || ds.isEmpty()) {
                return startId;
            }
            long endId = startId;
            // The last row holds the highest id because rows are ordered by id; e.g. rows 101, 102
            // and 105 with limit 3 return 105.
            while (ds.hasNext()) {
                endId = ds.next().getLong("id");
            }
            return endId;

        }

    }

    /**
     * Maps protocol code 1, 2 or 3 to its localized name; any other code gives an empty string,
     * and a null code makes the switch throw NullPointerException.
     */
    public static String getProtocolTypeTips(String protocolType){
        String protocolMsg = "";
        switch (protocolType) {
            case "1":
                protocolMsg =ResManager.loadKDString("劳动合同","HLCMCommonBusUtils_0","hr-hlcm-business", new Object[0]);
                break;
            case "2":
                protocolMsg =ResManager.loadKDString("用工协议","HLCMCommonBusUtils_1","hr-hlcm-business", new Object[0]);
                break;
            case "3":
                protocolMsg =ResManager.loadKDString("其他附属协议","HLCMCommonBusUtils_2","hr-hlcm-business", new Object[0]);
                break;
        }
        return protocolMsg;
    }

    /**
     * 获取协议类型与业务类型的名称拼接
     * @param protocolType 协议类型
     * @param businessType 业务类型
     * @return 协议类型名称与业务类型名称拼接后的文本
     */
    public static String getProtocolTypeAndBusinessTypeTips(String protocolType, String businessType) {
        // The protocol type name and the business type name are joined with no separator between
        // them.
        return ProtocolTypeEnum.loadKDStringByKey(protocolType).concat(BusinessTypeEnum.getValueByKey(businessType));
    }

    /**
     * Same codes as getProtocolTypeTips, but the labels name the archive or record of each
     * protocol type; unknown codes give an empty string.
     */
    public static String getProtocolTypeFileTips(String protocolType){
        String protocolMsg = "";
        switch (protocolType) {
            case "1":
                protocolMsg =ResManager.loadKDString("劳动合同档案","HLCMCommonBusUtils_6","hr-hlcm-business", new Object[0]);
                break;
            case "2":
                protocolMsg =ResManager.loadKDString("用工协议记录","HLCMCommonBusUtils_7","hr-hlcm-business", new Object[0]);
                break;
            case "3":
                protocolMsg =ResManager.loadKDString("其他附属协议记录","HLCMCommonBusUtils_8","hr-hlcm-business", new Object[0]);
                break;
        }
        return protocolMsg;
    }

    /**
     * Maps contract status code 0, 1 or 2 to a localized label; other codes give an empty string
     * and null throws in the switch.
     */
    public static String getContractStatusTips(String contractStatus){
        String contractStatusTip = "";
        switch (contractStatus) {
            case "0":
                contractStatusTip =ResManager.loadKDString("待生效","HLCMCommonBusUtils_3","hr-hlcm-business", new Object[0]);
                break;
            case "1":
                contractStatusTip =ResManager.loadKDString("生效中","HLCMCommonBusUtils_4","hr-hlcm-business", new Object[0]);
                break;
            case "2":
                contractStatusTip =ResManager.loadKDString("已失效","HLCMCommonBusUtils_5","hr-hlcm-business", new Object[0]);
                break;
        }
        return contractStatusTip;
    }

    /**
     * True for the four contract bill entity ids listed; the comparisons put the constant first,
     * so a null entity id yields false.
     */
    public static boolean conNRCBoolean(String entityId) {
        return "hlcm_contractapplynew".equals(entityId) || "hlcm_contractapplyrenew".equals(entityId)
                || "hlcm_contractapplychange".equals(entityId) || "hlcm_billcontractinfo".equals(entityId);
    }

    /**
     * Each of these checks matches exactly one entity id and returns false for null.
     */
    public static boolean ygNBoolean(String entityId) {
        return "hlcm_empprotocolnew".equals(entityId);
    }

    public static boolean fsNBoolean(String entityId) {
        return "hlcm_otheragreements".equals(entityId);
    }

    public static boolean conDBoolean(String entityId) {
        return "hlcm_contractapplycancel".equals(entityId);
    }

    public static boolean ygDBoolean(String entityId) {
        return "hlcm_empprotocolrelieve".equals(entityId);
    }

    /**
     * Compares the bill's protocoltype string with the combined key of the enum constant; a null
     * bill throws.
     */
    public static boolean protocolTypeIsCon(DynamicObject bill) {
        return HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), bill.getString("protocoltype"));
    }

    public static boolean protocolTypeIsYG(DynamicObject bill) {
        return HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), bill.getString("protocoltype"));
    }

    /**
     * True only when the bill's businesstype equals the NEW combined key.
     */
    public static boolean businessTypeIsNew(DynamicObject bill) {
        return HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), bill.getString("businesstype"));
    }
}
