/*
 * Reads and writes the records behind labour-contract handling: apply bills, their activities,
 * contract files, contract templates and their history, hired persons, assignments,
 * position-organisation relations, change records, employee stages, and signing companies and
 * contract types. Each method builds a fresh HRBaseServiceHelper for one entity, passes it a fixed
 * set of QFilter conditions, and returns the matching rows; a few methods write rows back through
 * update or save. The class holds no state, so the methods can be called in any order. Query
 * methods return plain rows limited to the listed fields, while the load methods return full
 * objects that the update and save methods here can write back.
 */
package kd.hr.hlcm.business.domian.helper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.StartStatusEnum;
import kd.hr.hpfs.business.infrastructure.client.hrpi.CommonRepository;
import kd.hrmp.hrpi.common.enums.AssignmentStatusEnum;
import kd.sdk.hr.hlcm.common.enums.BillStatusEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * Stateless holder of static queries; the constants below give the entity keys the helpers are
 * built with, while a few entity keys are written inline in the method that uses them.
 */
public class ContractFileHelper {
    /**
     * 合同申请单
     */
    private static final String PAGE_CONTRACT_APPLY_BASE = "hlcm_contractapplybase";
    /**
     * 合同经办活动
     */
    private static final String PAGE_ACTIVITY = "hlcm_activity";
    /**
     * 合同档案管理实体
     */
    private static final String PAGE_CONTRACT_SOURCE = "hlcm_contractsource";
    /**
     * 合同模板管理
     */
    private static final String PAGE_CONTRACT_TEMPLATE = "hlcm_contracttemplate";
    /**
     * 合同模板管理历史版本
     */
    private static final String PAGE_CONTRACT_TEMPLATE_HIS = "hlcm_contracttemplatehis";
    /**
     * 待入职人员
     */
    private static final String PAGE_HIRED_PERSON = "hlcm_hiredperson";
    /**
     * 任职经历
     */
    private static final String PAGE_ASSIGNMENT = "hrpi_assignment";
    /**
     * 任职经历视图
     */
    private static final String PAGE_ASSIGNMENT_MAG = "hrpi_assignmentmag";
    /**
     * 员工
     */
    private static final String PAGE_EMPLOYEE = "hrpi_employee";
    /**
     * 合同信息
     */
    private static final String PAGE_CONTRACT_INFO = "hrpi_contractinfo";
    /**
     * 签约法人企业历史
     */
    private static final String PAGE_SIGN_COMPANY_HIS = "hbss_signcompanyhis";
    /**
     * 任职经历调配记录
     */
    private static final String PAGE_EMP_POSITION_ORG_REL = "hrpi_empposorgrel";
    /**
     * 调配信息
     */
    private static final String PAGE_CHG_RECORD = "hpfs_chgrecord";


    /**
     * 查询当前有效且已入职的员工企业关系
     * @param queryEmployeeIdList 员工ID列表
     * @return 员工企业关系
     */
    public static DynamicObject[] queryEmpEntRelToFilterHiredEmployee(List<Long> queryEmployeeIdList) {
        // One instant is taken and used for both bounds, so a relation matches only when its start
        // date is at or before now and its end date is at or after now; both ends are inclusive.
        Date today = new Date();
        HRBaseServiceHelper empEntRelHelper = new HRBaseServiceHelper("hrpi_empentrel");
        // Only the employee field is selected, so callers get back the subset of the given
        // employees that have a current relation with ishired set to "1".
        return empEntRelHelper.queryOriginalArray("employee", new QFilter[]{
                new QFilter("employee", QCP.in ,queryEmployeeIdList),
                new QFilter("startdate", QCP.less_equals, today), new QFilter("enddate", QCP.large_equals, today),
                new QFilter("ishired", QCP.equals, "1")
        });
    }

    /**
     * 校验员工身份下是否存在指定合同类型分组的合同信息
     *
     * @param empStageId 员工身份ID
     * @param groupIdList   合同类型分组
     * @return true：存在，false：不存在
     */
    public static boolean existContractInfo(Long empStageId, List<Long> groupIdList) {
        // A query on the contract-info entity serves as a yes/no check that fetches no rows.
        HRBaseServiceHelper contractInfoHelper = new HRBaseServiceHelper(PAGE_CONTRACT_INFO);
        // All three conditions must hold together; rows whose contractid is 0 are excluded even
        // when their type group and employee stage match.
        return contractInfoHelper.isExists(
                new QFilter[]{
                        // 合同类型分组
                        new QFilter("contracttype.group", QCP.in, groupIdList),
                        // 合同编号
                        new QFilter("contractid", QCP.not_equals, 0L),
                        // 员工身份
                        new QFilter("empstage", QCP.equals, empStageId)
                }
        );
    }

    /**
     *
     * @param empStageIdList 员工身份ID
     * @param groupIdList   合同类型分组
     * @return 合同信息
     */
    public static DynamicObject[] queryContractInfo(List<Long> empStageIdList, List<Long> groupIdList) {
        HRBaseServiceHelper contractInfoHelper = new HRBaseServiceHelper(PAGE_CONTRACT_INFO);
        // This is the batch form of existContractInfo, with the same three conditions but an
        // in-list of stages; only empstage is selected, so each returned row tells the caller
        // which stage has a matching contract.
        return contractInfoHelper.queryOriginalArray(
                "empstage",
                new QFilter[]{
                        // 合同类型分组
                        new QFilter("contracttype.group", QCP.in, groupIdList),
                        // 合同编号
                        new QFilter("contractid", QCP.not_equals, 0L),
                        // 员工身份
                        new QFilter("empstage", QCP.in, empStageIdList)
                }
        );
    }

    /**
     * 根据合同ID查询合同信息
     *
     * @param contractId 合同ID
     * @return 合同信息
     */
    public static DynamicObject queryContractInfoByContractId(Long contractId) {
        HRBaseServiceHelper contractInfoHelper = new HRBaseServiceHelper(PAGE_CONTRACT_INFO);
        // Only empstage is read back, so this maps a contract id to its employee stage; if several
        // rows share the id, queryOriginalOne returns a single one of them.
        return contractInfoHelper.queryOriginalOne(
                "empstage",
                new QFilter[]{
                        new QFilter("contractid", QCP.equals, contractId)
                }
        );
    }

    /**
     * 查询“在途”的申请单
     *
     * @param employeeIdSet 员工ID
     * @param billIdSet     需排除的申请单ID
     * @return 申请单
     */
    public static DynamicObject[] queryInTransitBillByEmployeeAndNumber(Set<Long> employeeIdSet, Set<Long> billIdSet) {
        // A bill counts as in transit only when it passes every filter below: it belongs to one of
        // the employees, has a YG or CON protocol type, has one of four bill statuses, has a
        // handle status of to-submit or in-process, and is not among the excluded ids.
        HRBaseServiceHelper applyHelper = new HRBaseServiceHelper(ContractFileHelper.PAGE_CONTRACT_APPLY_BASE);
        // The selected fields (bill number, business type, employee id and name, protocol type)
        // are enough for a caller to say which bill blocks which employee.
        return applyHelper.queryOriginalArray(
                "id, billno, businesstype, employee.id, employee.name, protocoltype",
                new QFilter[]{
                        new QFilter("employee", QCP.in, employeeIdSet),
                        new QFilter("protocoltype", QCP.in, Arrays.asList(
                                ProtocolTypeEnum.YG.getCombKey(), ProtocolTypeEnum.CON.getCombKey()
                        )),
                        new QFilter("billstatus", QCP.in, Arrays.asList(
                                BillStatusEnum.STATUS_STAGING.getCode(), BillStatusEnum.STATUS_RESUBMIT.getCode(),
                                BillStatusEnum.STATUS_SUBMITED.getCode(), BillStatusEnum.STATUS_APPROVED.getCode()
                        )),
                        new QFilter("handlestatus", QCP.in, Arrays.asList(
                                HandleStatusEnum.TOSUBMIT.getCombKey(), HandleStatusEnum.PROCESSIN.getCombKey()
                        )),
                        new QFilter("id", QCP.not_in, billIdSet)
                }
        );
    }

    /**
     * 加载申请单
     *
     * @param assignmentIdList 任职经历ID
     * @return 申请单
     */
    public static DynamicObject[] loadContractApplyArray(List<Long> assignmentIdList) {
        HRBaseServiceHelper contractApplyHelper = new HRBaseServiceHelper(PAGE_CONTRACT_APPLY_BASE);
        // These rows come from load rather than a plain query, and they carry the company,
        // department, position, job and organisation references together with orgrelseq and
        // handlestatus, so a caller can change those fields and pass the rows to
        // updateContractApplyArray.
        return contractApplyHelper.load(
                "signedcompanyhis.id,departmenthis.id,postionhis.id,job.id,employee.id,postype.id," +
                        "curcompany.id,curdept.id,curpostion.id,curjob.id," +
                        "assignment,org.id,ermanorg.id,adminororg.id,ermanperorg.id,orgrelseq,handlestatus",
                new QFilter[]{
                        new QFilter("assignment", QCP.in, assignmentIdList),
                        new QFilter("businessstatus", QCP.in, new String[]{
                                " ", BusinessStatusEnum.BEGIN.getCombKey(), BusinessStatusEnum.CONFIRM.getCombKey(),
                                BusinessStatusEnum.PSIGN.getCombKey(), BusinessStatusEnum.CSIGN.getCombKey(),
                                BusinessStatusEnum.CHECK.getCombKey(), BusinessStatusEnum.COMP.getCombKey()
                        }),
                }
        );
    }

    /**
     * 根据ID查询申请单
     *
     * @param billIdList 申请单ID
     * @return 申请单信息
     */
    public static DynamicObject[] queryBillByIdList(List<Long> billIdList) {
        HRBaseServiceHelper contractApplyHelper = new HRBaseServiceHelper(PAGE_CONTRACT_APPLY_BASE);
        // Only assignment and handlestatus are selected, so the caller can see the handling state
        // of each bill's assignment.
        return contractApplyHelper.queryOriginalArray(
                "assignment, handlestatus",
                new QFilter[]{
                        new QFilter("id", QCP.in, billIdList),
                        new QFilter("protocoltype", QCP.not_equals, ProtocolTypeEnum.FS.getCombKey())
                }
        );
    }

    /**
     * 根据任职经历查询申请单
     *
     * @param assignmentIdList 任职经历ID
     * @param handleStatusList 经办状态
     * @param protocolTypeList 协议类型
     * @return 申请单信息
     */
    public static DynamicObject[] queryBill(List<Long> assignmentIdList, List<String> handleStatusList, List<String> protocolTypeList) {
        HRBaseServiceHelper contractApplyHelper = new HRBaseServiceHelper(PAGE_CONTRACT_APPLY_BASE);
        // The three in-lists are combined, so a bill must match an assignment, a handle status and
        // a protocol type at the same time; the caller sets all three lists.
        return contractApplyHelper.queryOriginalArray(
                "assignment, handlestatus",
                new QFilter[]{
                        new QFilter("assignment", QCP.in, assignmentIdList),
                        new QFilter("handlestatus", QCP.in, handleStatusList),
                        new QFilter("protocoltype", QCP.in, protocolTypeList)
                }
        );
    }

    /**
     * Writes back apply bills, which are normally the ones loaded by loadContractApplyArray and
     * then changed; the array is handed to the helper's update in one call.
     */
    public static void updateContractApplyArray(DynamicObject[] contractApplyArray) {
        HRBaseServiceHelper contractApplyHelper = new HRBaseServiceHelper(PAGE_CONTRACT_APPLY_BASE);
        contractApplyHelper.update(contractApplyArray);
    }

    /**
     * Loads every activity whose signapply field points at one of the given apply bills; no status
     * filter is applied, so all activities of those bills come back.
     */
    public static DynamicObject[] loadActivityArray(List<Long> contractApplyIdList) {
        HRBaseServiceHelper activityHelper = new HRBaseServiceHelper(PAGE_ACTIVITY);
        return activityHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("signapply", QCP.in, contractApplyIdList)
        });
    }

    /**
     * Loads the contract files for the given assignments, and only the versions flagged as
     * current, so each assignment's superseded file versions are not returned.
     */
    public static DynamicObject[] loadContractFileArray(List<Long> assignmentIdList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_CONTRACT_SOURCE);
        // Because this uses loadDynamicObjectArray with no field list, the rows are full objects
        // rather than the trimmed field lists the query methods here return.
        return helper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("assignment", QCP.in, assignmentIdList),
                new QFilter("iscurrentversion", QCP.equals, "1")
        });
    }

    /**
     * 查询员工生效中或待生效的档案
     *
     * @param employeeIdSet List<Long>
     * @return 合同档案
     */
    public static DynamicObject[] queryEffectiveFile(List<Long> employeeIdSet) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_CONTRACT_SOURCE);
        // Only employee is selected, so the result answers which of the given employees already
        // has a current-version CON or YG file that is in effect or pending.
        return helper.queryOriginalArray(
                "employee",
                new QFilter[]{
                        new QFilter("employee", QCP.in, employeeIdSet),
                        new QFilter("iscurrentversion", QCP.equals, "1"),
                        new QFilter("contractstatus", QCP.in, Arrays.asList(
                                ContractStatusEnum.STATUS_IN_EFFECT.getCode(), ContractStatusEnum.STATUS_PENDING.getCode()
                        )),
                        new QFilter("protocoltype", QCP.in, Arrays.asList(
                                ProtocolTypeEnum.CON.getCombKey(), ProtocolTypeEnum.YG.getCombKey()
                        ))
                });
    }

    /**
     * 根据员工、协议类型和合同状态查询合同档案
     *
     * @param employeeIdSet      员工ID
     * @param protocolTypeSet    协议类型
     * @param contractStatusSet  合同状态
     * @return 档案数组
     */
    public static DynamicObject[] queryFileByProtocolTypeAndContractStatus(Set<Long> employeeIdSet,
                                                                           List<String> protocolTypeSet,
                                                                           List<String> contractStatusSet) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_CONTRACT_SOURCE);
        // This is the general form of queryEffectiveFile: the caller chooses the protocol types
        // and contract statuses, while the current-version flag stays fixed; the selected fields
        // let the caller tell which status and type matched for each employee.
        return helper.queryOriginalArray(
                "employee, protocoltype, businesstype, contractstatus",
                new QFilter[]{
                        new QFilter("employee", QCP.in, employeeIdSet),
                        new QFilter("iscurrentversion", QCP.equals, "1"),
                        new QFilter("contractstatus", QCP.in, contractStatusSet),
                        new QFilter("protocoltype", QCP.in, protocolTypeSet)
                }
        );
    }


    /**
     * 根据合同开始日期获取实际“签约法人企业历史”数据
     *
     * @param id                - 签约法人企业ID(vId)
     * @param contractStartDate - 合同开始日期
     * @return 签约法人企业历史
     */
    public static DynamicObject getActualSignCompanyHis(Long id, Date contractStartDate){
        // 合同开始日期加一天作为修改时间的上限
        Date startDateAddOneDay = HRDateTimeUtils.addDays(1, contractStartDate);
        // The history row is looked up by vid, the id shared by every version of one signing
        // company, and not by the history row's own id.
        HRBaseServiceHelper signCompanyHisHelper = new HRBaseServiceHelper(PAGE_SIGN_COMPANY_HIS);
        // Rows are sorted by modifytime descending and loadOne takes the first, so the result is
        // the newest version changed no later than one day after the contract start; for a start
        // at midnight of day D the bound is midnight of D+1, so an edit made during day D still
        // counts and one made on D+1 does not.
        return signCompanyHisHelper.loadOne("id",
                new QFilter[]{
                        new QFilter("vid", QCP.equals, id),
                        new QFilter("modifytime", QCP.less_equals, startDateAddOneDay)
                }, "modifytime desc");
    }

    /**
     * 查询任职经历的最新主任职信息
     *
     * @param assignmentId 任职经历ID
     * @return 最新主任职信息
     */
    public static DynamicObject loadLastPrimaryEmpPosOrgRel(Long assignmentId) {

        // Looks up the record for one assignment; the same six flags are used in the list and
        // employee-based variants below and must stay in step with them.
        HRBaseServiceHelper empPosOrgRelHelper = new HRBaseServiceHelper(PAGE_EMP_POSITION_ORG_REL);
        // A record counts only if it is not a quit assignment, is primary, is the latest in its
        // sequence, is current data and is not deleted.
        return empPosOrgRelHelper.loadDynamicObject(new QFilter[]{
                new QFilter("assignment", QCP.equals, assignmentId),
                new QFilter("isquitassignment", QCP.equals, "0"),
                new QFilter("isprimary", QCP.equals, "1"),
                new QFilter("isseqlatestrecord", QCP.equals, "1"),
                new QFilter("iscurrentdata", QCP.equals, "1"),
                new QFilter("isdeleted", QCP.equals, "0")
        });

    }

    /**
     * 查询任职经历的最新主任职信息
     *
     * @param assignmentIdList 任职经历ID
     * @return 最新主任职信息
     */
    public static DynamicObject[] loadLastPrimaryEmpPosOrgRel(List<Long> assignmentIdList) {
        HRBaseServiceHelper empPosOrgRelHelper = new HRBaseServiceHelper(PAGE_EMP_POSITION_ORG_REL);
        // This is the batch form of the single-assignment lookup: the filters are identical except
        // that assignment is matched with an in-list, so the result can hold up to one record for
        // each assignment.
        return empPosOrgRelHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("assignment", QCP.in, assignmentIdList),
                new QFilter("isquitassignment", QCP.equals, "0"),
                new QFilter("isprimary", QCP.equals, "1"),
                new QFilter("isseqlatestrecord", QCP.equals, "1"),
                new QFilter("iscurrentdata", QCP.equals, "1"),
                new QFilter("isdeleted", QCP.equals, "0")
        });
    }

    /**
     * 查询任职经历的最新主任职信息
     *
     * @param employeeId 员工ID
     * @return 最新主任职信息
     */
    public static DynamicObject loadLastPrimaryEmpPosOrgRelByEmployee(Long employeeId) {
        HRBaseServiceHelper empPosOrgRelHelper = new HRBaseServiceHelper(PAGE_EMP_POSITION_ORG_REL);
        // Keyed by employee instead of assignment, with the same six flags, so it finds the
        // employee's primary relation without the caller having to know the assignment id.
        return empPosOrgRelHelper.loadDynamicObject(new QFilter[]{
                new QFilter("employee", QCP.equals, employeeId),
                new QFilter("isquitassignment", QCP.equals, "0"),
                new QFilter("isprimary", QCP.equals, "1"),
                new QFilter("isseqlatestrecord", QCP.equals, "1"),
                new QFilter("iscurrentdata", QCP.equals, "1"),
                new QFilter("isdeleted", QCP.equals, "0")
        });

    }

    /**
     * 查询任职经历的最新主任职信息
     *
     * @param employeeIdList 员工ID
     * @return 最新主任职信息
     */
    public static DynamicObject[] loadLastPrimaryEmpPosOrgRelByEmployeeList(List<Long> employeeIdList) {
        HRBaseServiceHelper empPosOrgRelHelper = new HRBaseServiceHelper(PAGE_EMP_POSITION_ORG_REL);
        // This is the batch employee form; every matching row comes back, and rows are not grouped
        // per employee, so callers must map them by the employee field themselves.
        return empPosOrgRelHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee", QCP.in, employeeIdList),
                new QFilter("isquitassignment", QCP.equals, "0"),
                new QFilter("isprimary", QCP.equals, "1"),
                // 是序时最新
                new QFilter("isseqlatestrecord", QCP.equals, "1"),
                // 是当前数据
                new QFilter("iscurrentdata", QCP.equals, "1"),
                // 未删除
                new QFilter("isdeleted", QCP.equals, "0")
        });
    }

    /**
     * 根据ID查询对象信息
     *
     * @param entityName      实体
     * @param selectProperties     选择字段
     * @param ids             ID列表
     * @return 对象信息
     */
    public static DynamicObject[] queryByIds(String entityName, String selectProperties, List<Long> ids) {
        // This is a generic lookup by id for any entity key, so the caller must pass an entity
        // that has an id field.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        QFilter[] filters = {new QFilter("id", QCP.in, ids)};
        // When selectProperties is null or empty the full objects are loaded; otherwise only the
        // named fields are queried, so the same call can give either full or trimmed rows.
        return HRStringUtils.isEmpty(selectProperties) ? serviceHelper.loadDynamicObjectArray(filters) : serviceHelper.query(selectProperties, filters);
    }


    /**
     * 获取主任职调配信息（有效状态）
     * @param idList 任职经历调配记录ID集合
     * @return 主任职调配数据
     */
    public static DynamicObject[] getActivePrimaryEmpPosOrgRel(List<Long> idList) {
        // Checks records that are already known by id, and, unlike the latest-record lookups
        // above, it does not require the sequence-latest or current-data flags.
        HRBaseServiceHelper empPosOrgRelHelper = new HRBaseServiceHelper(PAGE_EMP_POSITION_ORG_REL);
        // A record from idList is returned only if it is primary, not a quit assignment and not
        // deleted; ids that fail any of these are dropped without notice.
        return empPosOrgRelHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id"              , QCP.in     ,idList),
                // 是主任职
                new QFilter("isprimary"       , QCP.equals ,"1"),
                // 非离职任职
                new QFilter("isquitassignment", QCP.equals ,"0"),
                // 未删除
                new QFilter("isdeleted"         , QCP.equals ,"0")
        });
    }


    /**
     * 查询发生了调配业务的调配信息
     *
     * @param idList 最新主任职信息ID
     * @return 调配信息
     */
    public static DynamicObject[] loadChgEventChgRecord(List<Long> idList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_CHG_RECORD);
        // Besides the id list, a record must have a change category whose chgevent equals 1020 and
        // a datastatus of "1"; the other records in idList are left out.
        return helper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", QCP.in, idList),
                new QFilter("chgcategory.chgevent", QCP.equals, 1020L),
                new QFilter("datastatus", QCP.equals, "1")
        });
    }

    /**
     * 查询当前主任职任职经历视图
     *
     * @param contractDy 合同档案
     * @return 任职经历
     */
    public static DynamicObject getAssignmentMag(DynamicObject contractDy) {
        // The match goes through employee.empnumber read from the passed file, so contractDy must
        // carry an empnumber value.
        HRBaseServiceHelper assignmentMagHelper = new HRBaseServiceHelper(PAGE_ASSIGNMENT_MAG);
        // The order is start date, then creation time, then modification time, all descending, and
        // loadOne keeps the first row, so the primary assignment with the latest start wins and
        // the timestamps only break ties.
        return assignmentMagHelper.loadOne("assignment, employee", new QFilter[]{
                new QFilter("employee.empnumber", QCP.equals, contractDy.getString("empnumber")),
                new QFilter("isprimary", QCP.equals, "1")
        }, "startdate desc, createtime desc, modifytime desc");
    }
    
    /**
     * 查询当前主任职任职经历视图
     *
     * @param empNumber 员工工号
     * @return 任职经历
     */
    public static DynamicObject queryAssignmentMag(String empNumber) {
        HRBaseServiceHelper assignmentMagHelper = new HRBaseServiceHelper(PAGE_ASSIGNMENT_MAG);
        // Same filter and order as getAssignmentMag, but it takes the employee number directly and
        // returns a plain query row instead of a loaded object.
        return assignmentMagHelper.queryOriginalOne("assignment, employee", new QFilter[]{
                new QFilter("employee.empnumber", QCP.equals, empNumber),
                new QFilter("isprimary", QCP.equals, "1")
        }, "startdate desc, createtime desc, modifytime desc");
    }

    /**
     * 查询有效的任职经历信息
     *
     * @param employeeList List<Long>
     * @return 任职经历数据
     */
    public static DynamicObject[] getEffectiveAssignments(List<Long> employeeList) {
        HRBaseServiceHelper assignmentMagHelper = new HRBaseServiceHelper(PAGE_ASSIGNMENT);
        // Returns the employees' assignments that have the EFFECT status, are primary and are not
        // deleted; an employee with no such assignment simply has no row in the result.
        return assignmentMagHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee", QCP.in, employeeList),
                new QFilter("assignmentstatus", QCP.equals, AssignmentStatusEnum.EFFECT.getValue()),
                new QFilter("isprimary", QCP.equals, "1"),
                new QFilter("isdeleted", QCP.equals, "0")
        });
    }

    /**
     * 查询有效的任职经历信息
     *
     * @param assignmentIdList List<Long>
     * @return 任职经历数据
     */
    public static DynamicObject[] getEffectiveAssignmentsByIdList(List<Long> assignmentIdList) {
        HRBaseServiceHelper assignmentMagHelper = new HRBaseServiceHelper(PAGE_ASSIGNMENT);
        // Same conditions as getEffectiveAssignments but keyed by assignment id, so it can confirm
        // that known assignments are still effective and primary.
        return assignmentMagHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", QCP.in, assignmentIdList),
                new QFilter("assignmentstatus", QCP.equals, AssignmentStatusEnum.EFFECT.getValue()),
                new QFilter("isprimary", QCP.equals, "1"),
                new QFilter("isdeleted", QCP.equals, "0")
        });
    }

    /**
     * 查询所有有效任职经历数据
     * <pre>
     *     * id > id
     *     * id <= endId
     *     * 生效的
     *     * 主任职
     *     * 未被删除的
     * </pre>
     *
     * @param id  起始任职经历ID（不含）
     * @param endId      结束任职经历ID（含）
     * @return 任职经历数组
     */
    public static DynamicObject[] loadAllEffectiveAssignments(long id, long endId) {
        HRBaseServiceHelper assignmentHelper = new HRBaseServiceHelper(PAGE_ASSIGNMENT);
        // The range is open at the start and closed at the end, so calls with bounds (0, 1000) and
        // then (1000, 2000) cover ids 1 to 2000 with no id read twice; passing the last id of one
        // batch as the next start keeps this true.
        return assignmentHelper.queryOriginalArray(
                "id, employee.id, empstage.id, employee.name, employee.empnumber, org.id, adminorg.id, persongroup.id",
                new QFilter[]{
                        new QFilter("id", QCP.large_than, id),
                        new QFilter("id", QCP.less_equals, endId),
                        new QFilter("assignmentstatus", QCP.equals, AssignmentStatusEnum.EFFECT.getValue()),
                        new QFilter("isprimary", QCP.equals, "1"),
                        new QFilter("isdeleted", QCP.equals, "0")
                }
        );
    }

    /**
     * 查询有效的任职经历信息
     * @param assignmentIdList List<Long>
     * @return 当前生效的任职经历数据
     */
    public static DynamicObject[] filterEffectiveAssignments(List<Long> assignmentIdList) {
        // This goes through CommonRepository instead of HRBaseServiceHelper and filters only on id
        // and the EFFECT status; isprimary and isdeleted are selected but not filtered, so a
        // caller that needs them must check those fields itself.
        return CommonRepository.query(PAGE_ASSIGNMENT,
                "id,org,adminorg,persongroup,employee,isprimary,isdeleted,assignmentstatus",
                new QFilter[]{
                        new QFilter("id", QCP.in, assignmentIdList),
                        new QFilter("assignmentstatus", QCP.equals, AssignmentStatusEnum.EFFECT.getValue())
                }
        );
    }


    /**
     * 查询未审核或已禁用的合同模板
     *
     * @param templateIdList ID集合
     * @return 合同模板
     */
    public static DynamicObject[] queryTemplateByIds(Collection<Long> templateIdList) {
        // Returns the templates that fail the check, so an empty result means every given template
        // passes.
        HRBaseServiceHelper templateHelper = new HRBaseServiceHelper(PAGE_CONTRACT_TEMPLATE);
        return templateHelper.queryOriginalArray(
                "id, name",
                new QFilter[]{
                        new QFilter("id", QCP.in, templateIdList),
                        new QFilter("status", QCP.not_equals, "C").or(new QFilter("enable", QCP.not_equals, "1"))
                }
        );
    }

    /**
     * Reads the iscurrentversion flag of the history row that belongs to the given template.
     */
    public static DynamicObject loadTemplateHis(DynamicObject templateDy) {
        HRBaseServiceHelper templateHisHelper = new HRBaseServiceHelper(PAGE_CONTRACT_TEMPLATE_HIS);
        return templateHisHelper.loadOne(
                "iscurrentversion",
                new QFilter[]{
                        new QFilter("id", QCP.equals, templateDy.getLong("vid")),
                        new QFilter("vid", QCP.equals, templateDy.getLong("id"))
                }
        );
    }

    /**
     * Despite the parameter name, the values are matched against the history row's id field, the
     * same field loadTemplateHis compares with the template's vid.
     */
    public static DynamicObject[] queryTemplateHisByVidSet(Set<Long> templateVidSet) {
        HRBaseServiceHelper templateHisHelper = new HRBaseServiceHelper(PAGE_CONTRACT_TEMPLATE_HIS);
        return templateHisHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", QCP.in, templateVidSet)
        });
    }

    /**
     * Saves one history row, usually one read through loadTemplateHis or queryTemplateHisByVidSet
     * and then changed.
     */
    public static void saveTemplateHis(DynamicObject templateDyHis) {
        HRBaseServiceHelper templateHisHelper = new HRBaseServiceHelper(PAGE_CONTRACT_TEMPLATE_HIS);
        templateHisHelper.saveOne(templateDyHis);
    }

    /**
     * 加载待入职人员
     *
     * @param assignmentIdList 待入职人员的任职经历集合
     * @return 待入职人员信息
     */
    public static DynamicObject[] loadHiredPersonList(List<Long> assignmentIdList) {
        HRBaseServiceHelper hiredPersonHelper = new HRBaseServiceHelper(PAGE_HIRED_PERSON);
        // No status filter is applied here, so archived hired persons are included, unlike the two
        // methods that follow.
        return hiredPersonHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("assignment", QCP.in, assignmentIdList)
        });
    }

    /**
     * 加载待入职人员未归档的数据（过滤是归档状态的数据）
     *
     * @return 待入职人员信息
     */
    public static DynamicObject[] loadAllNoArchiveHiredPersonList() {
        HRBaseServiceHelper hiredPersonHelper = new HRBaseServiceHelper(PAGE_HIRED_PERSON);
        // The only filter drops the ARCHIVE start status, so every other hired person in the
        // entity is loaded and the result grows with the table.
        return hiredPersonHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("startstatus", QCP.not_equals, StartStatusEnum.ARCHIVE.getCombKey())
        });
    }

    /**
     * 加载待入职人员未归档按照任职经历
     *
     * @param assignmentIds 任职经历ID
     * @return 待入职人员信息
     */
    public static DynamicObject[] loadNoArchiveHiredPersonByAssignments(List<Long> assignmentIds) {
        HRBaseServiceHelper hiredPersonHelper = new HRBaseServiceHelper(PAGE_HIRED_PERSON);
        // Same archive exclusion as the method above, limited to the given assignments.
        return hiredPersonHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("assignment", QCP.in,assignmentIds),
                new QFilter("startstatus", QCP.not_equals, StartStatusEnum.ARCHIVE.getCombKey())
        });
    }


    /**
     * 更新待入职人员信息
     *
     * @param hiredPersonDyArray 待入职人员信息
     */
    public static void updateHiredPersonArray(DynamicObject[] hiredPersonDyArray) {
        // Writes back hired-person rows, normally full objects taken from one of the load methods
        // above.
        HRBaseServiceHelper hiredPersonHelper = new HRBaseServiceHelper(PAGE_HIRED_PERSON);
        hiredPersonHelper.update(hiredPersonDyArray);
    }


    /**
     * 根据员工ID查询员工身份
     *
     * @param employeeId 员工ID
     * @return 员工身份
     */
    public static DynamicObject queryEmpStage(Long employeeId) {
        // The stage must cover the present moment: entrydate at or before now and enddate at or
        // after now, both ends inclusive.
        Date today = new Date();
        HRBaseServiceHelper empEntRelHelper = new HRBaseServiceHelper("hrpi_empstage");
        // Only id is selected, and queryOriginalOne yields a single row, so a caller gets one
        // current stage id for the employee.
        return empEntRelHelper.queryOriginalOne("id", new QFilter[]{
                new QFilter("employee", QCP.equals, employeeId),
                new QFilter("entrydate", QCP.less_equals, today),
                new QFilter("enddate", QCP.large_equals, today)
        });
    }

    /**
     * 根据员工ID查询员工信息
     *
     * @param employeeId 员工ID
     * @return 员工信息
     */
    public static DynamicObject queryEmployee(Long employeeId) {
        HRBaseServiceHelper empHelper = new HRBaseServiceHelper(PAGE_EMPLOYEE);
        // Only the employee's assignment field is read, which gives the caller the assignment
        // reference without loading the rest of the employee.
        return empHelper.queryOriginalOne("assignment", new QFilter[]{
                new QFilter("id", QCP.equals, employeeId)
        });
    }

    /**
     * 查询未审核或已禁用的签约法人公司信息
     *
     * @param signCompanyIdList 法人公司ID
     * @return 法人公司信息
     */
    public static DynamicObject[] querySignCompanyByIds(List<Long> signCompanyIdList) {
        HRBaseServiceHelper signCompanyHelper = new HRBaseServiceHelper("hbss_signcompany");
        // Uses the same either-or test as queryTemplateByIds: a signing company is returned if its
        // status is not "C" or its enable flag is not "1", so an empty result means all given
        // companies pass.
        return signCompanyHelper.queryOriginalArray(
                "id, name",
                new QFilter[]{
                        new QFilter("id", QCP.in, signCompanyIdList),
                        new QFilter("status", QCP.not_equals, "C").or(new QFilter("enable", QCP.not_equals, "1"))
                }
        );
    }

    /**
     * 查询已禁用的合同类型信息
     *
     * @param contractTypeIdList 合同类型ID
     * @return 合同类型信息
     */
    public static DynamicObject[] queryContractTypeByIds(List<Long> contractTypeIdList) {
        HRBaseServiceHelper contractTypesHelper = new HRBaseServiceHelper("hbss_contracttypes");
        // Only the enable flag is tested here, with no status condition, so a contract type is
        // returned exactly when enable is not "1".
        return contractTypesHelper.queryOriginalArray(
                "id, name",
                new QFilter[]{
                        new QFilter("id", QCP.in, contractTypeIdList),
                        new QFilter("enable", QCP.not_equals, "1")
                }
        );
    }
}
