/*
 * Copies a person's current assignment, organisation, position-relation, labour-relation and
 * history-version ids onto contract apply bills, contract source records, their linked activities
 * and hired-person records, so those records match the personnel master data. Each entity is read
 * in pages of BATCH rows, ordered by id and keyed on the last id seen. Each page is turned into a
 * map from each record to its SyncPersonInfoVO, built from assignment, employment and
 * position-relation lookups. The map is then written back through setLongValue, which only touches
 * fields whose value differs. The transfer entry points first load the one current
 * hrpi_empposorgrel row and use it as the position source for every record on the page, instead of
 * matching each record to its own relation.
 */
package kd.hr.hlcm.business.domian.service.sync.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;
import kd.hr.hlcm.business.infrastructure.client.hbpm.IHbpmService;
import kd.hr.hlcm.common.entity.FiveHisFieldsVO;
import kd.hr.hlcm.common.entity.SyncPersonInfoVO;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.CommonRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;

public class SyncPersonInfoServiceImpl implements ISyncPersonInfoService {

    private static final Log LOGGER = LogFactory.getLog(SyncPersonInfoServiceImpl.class);
    /**
     * Page size for every paged query; a page shorter than this marks the last page.
     */
    private static final int BATCH = 1000;

    /**
     * Syncs hired-person records for a single transfer. It matches records by assignment plus the
     * incoming relation id, and takes position data from the current relation row for that
     * assignment and orgrelseq.
     */
    @Override
    public void syncHiredpersonWithTransfer(DynamicObject dynamicObject) {
        Long assignmentId = dynamicObject.getLong("assignment.id");
        Long empposId = dynamicObject.getLong("id");
        LOGGER.info("syncHiredpersonWithTransfer.assignmentId|{}，empposId|{} start sync",assignmentId,empposId);
        // Hired persons are matched on empposrel, the incoming row's own id, rather than on
        // orgrelseq.
        QFilter employeeFilter = new QFilter("assignment", "=", assignmentId).and(new QFilter("empposrel", "=", empposId));
        // The current relation row is the one with iscurrentdata "1" for the same assignment and
        // orgrelseq; it becomes currDy and switches the mapping to the transfer variant.
        DynamicObject currDy = CommonRepository.queryOne("hrpi_empposorgrel", "", new QFilter[] { new QFilter("assignment", "=", assignmentId),
                new QFilter("orgrelseq", "=", dynamicObject.getInt("orgrelseq")), new QFilter("iscurrentdata", "=", "1") });
        // Without a current relation row there is nothing to copy from, so nothing is synced and
        // the end log is not written.
        if (HRObjectUtils.isEmpty(currDy)){
            return;
        }
        // Passing a non-null currDy makes every page use mapPersonInfoVOWithTransfer.
        syncHiredperson(employeeFilter,currDy);
        LOGGER.info("syncHiredpersonWithTransfer.assignmentId|{}，empposId|{} end sync",assignmentId,empposId);
    }

    /**
     * Syncs apply bills and contract source records for a single transfer. Both are selected by
     * assignment and orgrelseq, and both take position data from the current relation row.
     */
    @Override
    public void syncPersonInfoWithTransfer(DynamicObject dynamicObject) {
        Long assignmentId = dynamicObject.getLong("assignment.id");
        int orgrelSeq = dynamicObject.getInt("orgrelseq");
        LOGGER.info("syncPersonInfoWithTransfer.assignmentId|{}，orgrelSeq|{} start sync",assignmentId,orgrelSeq);
        // Bills and contracts carry their own orgrelseq, so the filter matches on it instead of on
        // a relation id.
        QFilter employeeFilter = new QFilter("assignment", "=", assignmentId).and(new QFilter("orgrelseq", "=", orgrelSeq));
        DynamicObject currDy = CommonRepository.queryOne("hrpi_empposorgrel", "", new QFilter[] { new QFilter("assignment", "=", assignmentId),
                new QFilter("orgrelseq", "=", orgrelSeq), new QFilter("iscurrentdata", "=", "1") });
        if (HRObjectUtils.isEmpty(currDy)){
            return;
        }
        // Hired persons are not touched here; they are synced only through
        // syncHiredpersonWithTransfer or syncPersonInfoByFilter.
        syncPersonInfoByFilterWithTransfer(employeeFilter,currDy);
        LOGGER.info("syncPersonInfoWithTransfer.assignmentId|{}，orgrelSeq|{} end sync",assignmentId,orgrelSeq);
    }

    /**
     * Bills are synced before contracts, but the two steps share no data; each one queries and
     * maps its own records.
     */
    private void syncPersonInfoByFilterWithTransfer(QFilter filter, DynamicObject currDy) {
        syncBillField(filter,currDy);
        syncContractField(filter,currDy);
    }

    /**
     * Writes the mapped values onto one page of apply bills and saves them. It then copies the
     * three organisation ids onto the hlcm_activity rows that point at those bills.
     */
    private void saveSyncBillField(DynamicObject[] queryResult, Map<DynamicObject, SyncPersonInfoVO> personInfoMap) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        // Maps each bill id to the VO used for it, so activities, which only know their bill, can
        // find the same values.
        Map<Long, SyncPersonInfoVO> signBillIdMap = Maps.newHashMapWithExpectedSize(queryResult.length);
        for (DynamicObject dy : queryResult) {
            Long empId = dy.getLong("employee.id");
            SyncPersonInfoVO personInfoVO = personInfoMap.get(dy);
            // A bill whose employee has no VO, for example because none of the page's assignments
            // was found, is logged and left unchanged. It also never enters signBillIdMap, so its
            // activities are not updated.
            if (null == personInfoVO) {
                LOGGER.warn("can not find personInfoVO employeeId:{}", empId);
                continue;
            }
            setLongValue(personInfoVO.getAdminOrgId(), "org", dy);
            setLongValue(personInfoVO.getAdminOrgId(), "ermanorg", dy);
            setLongValue(personInfoVO.getAttachmentOrgId(), "adminororg", dy);
            setLongValue(personInfoVO.getGroupOrgId(), "ermanperorg", dy);
            setLongValue(personInfoVO.getAssignmentId(), "assignment", dy);
            setLongValue(personInfoVO.getCompanyId(), "curcompany", dy);
            setLongValue(personInfoVO.getDeptId(), "curdept", dy);
            setLongValue(personInfoVO.getPositionId(), "curpostion", dy);
            setLongValue(personInfoVO.getJobId(), "curjob", dy);
            FiveHisFieldsVO hisFieldsVO = personInfoVO.getHisFieldsVO();
            if (!HRObjectUtils.isEmpty(hisFieldsVO)) {
                setLongValue(hisFieldsVO.getCompanyVid(),"signedcompanyhis",dy);
                setLongValue(hisFieldsVO.getDeptVid(),"departmenthis", dy);
                setLongValue(hisFieldsVO.getPositionVid(),"postionhis",dy);
                setLongValue(hisFieldsVO.getJobVid(), "job", dy);
            }
            // Only bills that received a VO are keyed here, and only those keys drive the activity
            // query below.
            signBillIdMap.put(dy.getLong("id"), personInfoVO);
        }
        // The whole page is saved, including bills with no changes and bills that were skipped.
        serviceHelper.save(queryResult);
        Set<Long> signBillIdSet = signBillIdMap.keySet();
        // Only the fields that are written below are loaded, and activities are selected by their
        // signapply bill id.
        DynamicObject[] activityDys = HLCMCommonRepository.queryDynamicObjects("hlcm_activity", "org.id,adminororg.id,ermanperorg.id,signapply.id", new QFilter("signapply", "in", signBillIdSet));
        for (DynamicObject activityDy : activityDys) {
            long signBillId = activityDy.getLong("signapply.id");
            SyncPersonInfoVO syncPersonInfoVO = signBillIdMap.get(signBillId);
            setLongValue(syncPersonInfoVO.getAdminOrgId(), "org", activityDy);
            setLongValue(syncPersonInfoVO.getAttachmentOrgId(), "adminororg", activityDy);
            setLongValue(syncPersonInfoVO.getGroupOrgId(), "ermanperorg", activityDy);
        }
        // Activities get org, adminororg and ermanperorg only; the current company, department,
        // position and job fields stay on the bill.
        HLCMCommonRepository.updateDynamicObjects("hlcm_activity", activityDys);
    }


    /**
     * Builds the record to VO map for the transfer case. Company, department, position, job
     * and relation id come from the single currDy for every record; the organisation ids come from
     * each record's assignment, and the labour data from the employee's employment record.
     */
    private Map<DynamicObject, SyncPersonInfoVO> mapPersonInfoVOWithTransfer(DynamicObject[] queryResult, Boolean isSignBill, DynamicObject currDy) {
        List<Long> employeeIds = Stream.of(queryResult).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        List<Long> assignmentIds = Stream.of(queryResult).map(dy -> dy.getLong("assignment.id")).collect(Collectors.toList());
        DynamicObject[] assignments = CommonRepository.queryByIds("hrpi_assignment", "", assignmentIds);
        if (HRArrayUtils.isEmpty(assignments)) {
            return Maps.newHashMap();
        }
        // If an assignment id appears twice, the later row is kept; either way the row is the same
        // assignment.
        Map<Long, DynamicObject> assignmentMap = Arrays.stream(assignments).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (k1,k2)->k2));
        // 根据员工查员工任职
        DynamicObject[] empentrels = EmployeeRepository.getInstance().getEmpentrels(new ArrayList<>(employeeIds));
        // If an employee has several employment rows, the first one returned is kept.
        Map<Long, DynamicObject> getEmpentrelMap = Arrays.stream(empentrels).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy, (k1,k2)->k1));
        // 封装转岗的情况
        Map<DynamicObject, SyncPersonInfoVO> employeeInfoMap = Maps.newLinkedHashMapWithExpectedSize(queryResult.length);
        // The map is keyed by record, so two records of one employee each keep their own VO.
        Arrays.stream(queryResult).forEach(info -> {
            String entity = info.getDataEntityType().getName();
            Long employeeId = (Long) info.get("employee_id");
            DynamicObject empentrelDy = getEmpentrelMap.get(employeeId);
            Long assignmentId = (Long) info.get("assignment_id");
            DynamicObject assignmentDy = assignmentMap.get(assignmentId);
            SyncPersonInfoVO personInfoVO = new SyncPersonInfoVO();
            // Hired persons only take the relation id from currDy; bills and contracts also take
            // company, department, position and job.
            if (entity.equals("hlcm_hiredperson")) {
                setHireInfo(personInfoVO,currDy);
            } else {
                setBillAndContractInfo(personInfoVO, currDy);
            }
            personInfoVO.setEmployeeId(employeeId);
            // 查员工任职设置
            setEmpentrelInfo(empentrelDy, personInfoVO);
            // A record whose assignment was not found gets 0 for the four assignment-based ids,
            // and setLongValue will then write 0 over any different value.
            personInfoVO.setAdminOrgId(Objects.isNull(assignmentDy) ? 0L :assignmentDy.getLong("org_id"));
            personInfoVO.setAttachmentOrgId(Objects.isNull(assignmentDy) ? 0L :assignmentDy.getLong("adminorg_id"));
            personInfoVO.setGroupOrgId(Objects.isNull(assignmentDy) ? 0L :assignmentDy.getLong("persongroup_id"));
            personInfoVO.setAssignmentId(Objects.isNull(assignmentDy) ? 0L :assignmentDy.getLong("id"));
            employeeInfoMap.put(info, personInfoVO);
        });
        // History version ids are looked up only for apply bills; contracts and hired persons pass
        // FALSE.
        if (isSignBill) {
            // 设置历史字段 只有合同申请单有
            setHisFieldsForBill(employeeInfoMap);
        }
        if (employeeIds.size() == 1) {
            LOGGER.info("employeeInfoMap size equal one");
        }
        return employeeInfoMap;
    }

    /**
     * Copies labour relation status, type and entry date from the employment row. Without a row
     * the two ids become 0, and the entry date stays null.
     */
    private void setEmpentrelInfo(DynamicObject empentrelDy,SyncPersonInfoVO personInfoVO) {
        personInfoVO.setLaborrelstatusId(Objects.isNull(empentrelDy) ? 0L : empentrelDy.getLong("laborrelstatus_id"));
        personInfoVO.setLaborreltypeId(Objects.isNull(empentrelDy) ? 0L : empentrelDy.getLong("laborreltype_id"));
        if (!Objects.isNull(empentrelDy)) {
            personInfoVO.setEntrydate(empentrelDy.getDate("entrydate"));
        }
    }

    /**
     * Transfer variant for hired persons: only the relation id is taken from the current relation
     * row.
     */
    private void setHireInfo(SyncPersonInfoVO personInfoVO, DynamicObject currDy) {
        if (!HRObjectUtils.isEmpty(currDy)) {
            personInfoVO.setEmpPosRelId(currDy.getLong("id"));
        }
    }


    /**
     * Transfer variant for bills and contracts: company, department, position, job and relation id
     * all come from the current relation row, not from the record's own orgrelseq.
     */
    private void setBillAndContractInfo(SyncPersonInfoVO personInfoVO, DynamicObject currDy) {
        if (!HRObjectUtils.isEmpty(currDy)) {
            personInfoVO.setCompanyId(currDy.getLong("company_id"));
            personInfoVO.setDeptId(currDy.getLong("adminorg_id"));
            personInfoVO.setPositionId(currDy.getLong("position_id"));
            personInfoVO.setJobId(currDy.getLong("job_id"));
            personInfoVO.setEmpPosRelId(currDy.getLong("id"));
        }
    }

    /**
     * Full resync for everything the filter matches, in this order: apply bills, contracts, then
     * hired persons. A null filter leaves only the id paging condition, so every row of each
     * entity is scanned.
     */
    @Override
    public void syncPersonInfoByFilter(QFilter filter) {
        syncBillField(filter);
        syncContractField(filter);
        syncHiredperson(filter);
    }

    /**
     * Builds the record to VO map without a transfer row. Each record's position data comes
     * from the position relations of its own assignment, matched by orgrelseq for bills and
     * contracts, or by empposrel id for hired persons.
     */
    private Map<DynamicObject, SyncPersonInfoVO> mapPersonInfoVO(DynamicObject[] queryResult, Boolean isSignBill) {
        // 根据主体人员查岗位兼职
        List<Long> employeeIds = Stream.of(queryResult).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        List<Long> assignmentIds = Stream.of(queryResult).map(dy -> dy.getLong("assignment.id")).collect(Collectors.toList());
        DynamicObject[] assignments = CommonRepository.queryByIds("hrpi_assignment", "", assignmentIds);
        if (HRArrayUtils.isEmpty(assignments)) {
            return Maps.newHashMap();
        }
        // The map is sized from the number of assignments found, but it is keyed by record.
        Map<Long, DynamicObject> assignmentMap = Arrays.stream(assignments).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (k1,k2)->k2));
        Map<DynamicObject, SyncPersonInfoVO> employeeInfoMap = Maps.newLinkedHashMapWithExpectedSize(assignments.length);
        // All position relations of the page's assignments are loaded in one call, then grouped by
        // assignment id for lookup per record.
        DynamicObject[] ermanDys = AssignmentRepository.getInstance().getEmpposorgrelsWithAssignment(assignmentIds);
        // Each group can hold several relations for one assignment; the setters below pick the one
        // whose orgrelseq or id matches the record.
        Map<Long, List<DynamicObject>> ermanDyMap = Arrays.stream(ermanDys).collect(Collectors.groupingBy(dy->dy.getLong("assignment.id")));
        // 根据员工查员工任职
        DynamicObject[] empentrels = EmployeeRepository.getInstance().getEmpentrels(new ArrayList<>(employeeIds));
        Map<Long, DynamicObject> getEmpentrelMap = Arrays.stream(empentrels).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy, (k1,k2)->k1));
        Arrays.stream(queryResult).forEach(info -> {
            String entity = info.getDataEntityType().getName();
            Long employeeId = (Long) info.get("employee_id");
            Long assignmentId = (Long) info.get("assignment_id");
            DynamicObject assignmentDy = assignmentMap.get(assignmentId);
            DynamicObject empentrelDy = getEmpentrelMap.get(employeeId);
            SyncPersonInfoVO personInfoVO = new SyncPersonInfoVO();
            // A null list means the assignment has no relations, so the position fields of the VO
            // stay null and setLongValue leaves those record fields as they are.
            List<DynamicObject> ermanDysList = ermanDyMap.get(assignmentId);
            // The entity name decides which matcher runs; every entity other than hlcm_hiredperson
            // is treated as a bill or contract.
            if (entity.equals("hlcm_hiredperson")) {
                setHireInfo(info, personInfoVO, ermanDysList);
            } else {
                setBillAndContractInfo(info, personInfoVO, ermanDysList);
            }
            personInfoVO.setEmployeeId(employeeId);
            // 查员工任职设置
            setEmpentrelInfo(empentrelDy, personInfoVO);
            personInfoVO.setAdminOrgId(Objects.isNull(assignmentDy) ? 0L :assignmentDy.getLong("org_id"));
            personInfoVO.setAttachmentOrgId(Objects.isNull(assignmentDy) ? 0L :assignmentDy.getLong("adminorg_id"));
            personInfoVO.setGroupOrgId(Objects.isNull(assignmentDy) ? 0L :assignmentDy.getLong("persongroup_id"));
            personInfoVO.setAssignmentId(Objects.isNull(assignmentDy) ? 0L :assignmentDy.getLong("id"));
            employeeInfoMap.put(info, personInfoVO);
        });
        if (isSignBill) {
            // 设置历史字段 只有合同申请单有
            setHisFieldsForBill(employeeInfoMap);
        }
        if (employeeIds.size() == 1) {
            LOGGER.info("employeeInfoMap size equal one");
        }
        return employeeInfoMap;
    }


    /**
     * Takes company, department, position, job and relation id from the relation whose orgrelseq
     * equals the record's orgrelseq. If several relations match, the last one in the list wins; if
     * none matches, those VO fields stay null.
     */
    private void setBillAndContractInfo(DynamicObject info, SyncPersonInfoVO personInfoVO, List<DynamicObject> ermanDysList) {
        if (CollectionUtils.isNotEmpty(ermanDysList)){
            int orgrelseq = info.getInt("orgrelseq");
            if (CollectionUtils.isNotEmpty(ermanDysList)) {
                ermanDysList.forEach(dynamicObject -> {
                    int empOrgrelseq = dynamicObject.getInt("orgrelseq");
                    // Example: a record with orgrelseq 2 and relations with orgrelseq 1 and 2
                    // takes its values only from the second relation.
                    if (orgrelseq == empOrgrelseq){
                        personInfoVO.setCompanyId((Long)dynamicObject.get("company_id"));
                        personInfoVO.setDeptId((Long)dynamicObject.get("adminorg_id"));
                        personInfoVO.setPositionId((Long)dynamicObject.get("position_id"));
                        personInfoVO.setJobId((Long)dynamicObject.get("job_id"));
                        personInfoVO.setEmpPosRelId(dynamicObject.getLong("id"));
                    }
                });
            }
        }
    }

    /**
     * For hired persons only the relation id is set, and only when the record's own empposrel id
     * is found among its assignment's relations. Otherwise the id stays null and the record's
     * empposrel is not changed.
     */
    private void setHireInfo(DynamicObject info, SyncPersonInfoVO personInfoVO, List<DynamicObject> ermanDysList) {
        if (CollectionUtils.isNotEmpty(ermanDysList)){
            Long empposorgrelId = info.getLong("empposrel.id");
            // 这些字段以empposorgrel表为准
            if (CollectionUtils.isNotEmpty(ermanDysList)) {
                ermanDysList.forEach(dynamicObject -> {
                    Long oldempposorgrelId = dynamicObject.getLong("id");
                    // The record's empposrel id is unboxed into equals here, so a record with no
                    // empposrel makes this comparison throw.
                    if (empposorgrelId.equals(oldempposorgrelId)) {
                        personInfoVO.setEmpPosRelId(empposorgrelId);
                    }
                });
            }
        }
    }

    /**
     * Gives each VO a FiveHisFieldsVO. The distinct company, admin org, position and job ids are
     * collected first, then each kind is resolved with one service call, and each VO is filled
     * from the four resulting maps.
     */
    private void setHisFieldsForBill(Map<DynamicObject, SyncPersonInfoVO> employeeInfoMap) {
        Collection<SyncPersonInfoVO> personInfoVOS = employeeInfoMap.values();
        int size = personInfoVOS.size();
        // Sets remove duplicates, so ten bills in the same company produce a single company id in
        // the lookup.
        Set<Long> companyIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> adminOrgIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> positionIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> jobIdSet = Sets.newHashSetWithExpectedSize(size);
        for (SyncPersonInfoVO erManFileInfo : personInfoVOS) {
            companyIdSet.add(erManFileInfo.getCompanyId());
            adminOrgIdSet.add(erManFileInfo.getDeptId());
            positionIdSet.add(erManFileInfo.getPositionId());
            jobIdSet.add(erManFileInfo.getJobId());
        }
        IHbpmService instance = IHbpmService.getInstance();
        // Company ids are resolved through the same admin-org lookup as department ids.
        Map<Long, Long> companyIdMap = instance.getAdminOrgHis(Lists.newArrayList(companyIdSet));
        Map<Long, Long> adminOrgIdMap = instance.getAdminOrgHis(Lists.newArrayList(adminOrgIdSet));
        Map<Long, Long> positionIdMap = instance.getPosHis(Lists.newArrayList(positionIdSet));
        Map<Long, Long> jobIdMap = instance.getJobHis(Lists.newArrayList(jobIdSet));
        // Every VO gets a FiveHisFieldsVO. Any id missing from a result map gives a null version
        // id, which saveSyncBillField then skips through setLongValue.
        employeeInfoMap.forEach((key, value) -> {
            SyncPersonInfoVO syncPersonInfoVO = employeeInfoMap.get(key);
            FiveHisFieldsVO fiveHisFieldsVO = new FiveHisFieldsVO();
            // 任职经历所属公司
            Long companyId = value.getCompanyId();
            // The department version is looked up from getDeptId, the department that curdept
            // holds.
            fiveHisFieldsVO.setCompanyVid(companyIdMap.get(companyId));
            // 任职经历所属部门
            Long adminOrgId = value.getDeptId();
            // 行政组织才需要取历史版本id 业务组织不涉及几个历史字段
            fiveHisFieldsVO.setDeptVid(adminOrgIdMap.get(adminOrgId));
            // 任职经历所属岗位
            Long positionId = value.getPositionId();
            fiveHisFieldsVO.setPositionVid(positionIdMap.get(positionId));
            // 职位查职位历史字段
            Long jobId = value.getJobId();
            fiveHisFieldsVO.setJobVid(jobIdMap.get(jobId));
            syncPersonInfoVO.setHisFieldsVO(fiveHisFieldsVO);
        });

    }

    /**
     * Non-transfer entry for apply bills; the null currDy selects mapPersonInfoVO.
     */
    private void syncBillField(QFilter filter) {
        syncBillField(filter,null);
    }

    /**
     * Pages through apply bills with id greater than the last id seen. Each page is mapped and
     * saved before the next query, which starts after that page's highest id.
     */
    private void syncBillField(QFilter filter, DynamicObject currDy) {
        boolean isLast = false;
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        long start = 0L;
        // Example: 2,500 matching bills give pages of 1,000, 1,000 and 500. The short third page
        // sets isLast. With exactly 2,000 bills, a third query returns nothing and the method
        // returns.
        while (!isLast) {
            DynamicObject[] queryResult;
            QFilter idFilter = new QFilter("id", ">", start);
            if (Objects.nonNull(filter)) {
                idFilter.and(filter);
                // postype and businessstatus are only applied together with a non-null filter;
                // with a null filter every bill is paged through.
                idFilter.and(new QFilter("postype", "=", 1010L));
                // businessstatus must be a single space or the BEGIN combined key.
                idFilter.and(new QFilter("businessstatus", "in", new String[]{" ", BusinessStatusEnum.BEGIN.getCombKey()}));
            }
            queryResult = serviceHelper.query("signedcompanyhis.id,departmenthis.id,postionhis.id,job.id,employee.id,postype.id,curcompany.id,curdept.id,curpostion.id,curjob.id,assignment,org.id,ermanorg.id,adminororg.id,ermanperorg.id,orgrelseq", new QFilter[]{idFilter}, "id", BATCH);
            // An empty page ends the loop before any mapping is done.
            if (queryResult.length == 0) {
                return;
            }
            if (queryResult.length < BATCH) {
                isLast = true;
            }
            // The ids are sorted ascending, so the last row holds the highest id and is the
            // exclusive start of the next page.
            start = queryResult[queryResult.length - 1].getLong("id");
            // 封装员工任职信息
            Map<DynamicObject, SyncPersonInfoVO> personInfoMap;
            // A non-empty currDy means the transfer mapping; otherwise each bill is matched
            // against its own assignment's relations.
            if (!HRObjectUtils.isEmpty(currDy)){
                personInfoMap = mapPersonInfoVOWithTransfer(queryResult, Boolean.TRUE,currDy);
            }else {
                personInfoMap = mapPersonInfoVO(queryResult, Boolean.TRUE);
            }
            // Each page is saved before the next query runs, so a failure on a later page leaves
            // earlier pages already written.
            saveSyncBillField(queryResult, personInfoMap);

        }
    }

    /**
     * Non-transfer entry for contract source records.
     */
    @Override
    public void syncContractField(QFilter filter) {
        syncContractField(filter,null);
    }

    /**
     * Pages through contract source records that are not the current version and are either
     * waiting to take effect or match the in-effect filter. Changed records are passed to
     * reviseVersion instead of being saved directly.
     */
    public void syncContractField(QFilter filter, DynamicObject currDy) {
        boolean isLast = false;
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_contractsource");
        long start = 0L;
        while (!isLast) {
            DynamicObject[] queryIDResult;
            DynamicObject[] queryResult;
            QFilter idFilter = new QFilter("id", ">", start);
            if (Objects.nonNull(filter)) {
                idFilter.and(filter);
                idFilter.and(new QFilter("postype", "=", 1010L));
            }
            // The version and status filters are passed again when the full objects are loaded, so
            // only ids that still meet them are loaded.
            QFilter versionFilter = new QFilter("iscurrentversion", "!=", "1");
            // Status condition: TO_BE_EFFECT, or-ed with the in-effect filter from
            // ContractHisHelper.
            QFilter dataStatusFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.TO_BE_EFFECT.getStatus());
            dataStatusFilter.or(ContractHisHelper.getInstance().getInEffectQFilter());
            // Only ids are read at first; they drive the paging and select the full objects to
            // load.
            queryIDResult = serviceHelper.query("id", new QFilter[]{idFilter,versionFilter,dataStatusFilter}, "id", BATCH);
            List<Long> idList = Stream.of(queryIDResult).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            QFilter idListFilter = new QFilter("id", "in", idList);
            // Full objects are loaded so that setLongValue can change them and mark them dirty.
            queryResult = serviceHelper.loadDynamicObjectArray(new QFilter[]{idListFilter,versionFilter,dataStatusFilter});
            // Paging stops on an empty id page, or after a page shorter than BATCH.
            if (queryIDResult.length == 0) {
                return;
            }
            if (queryIDResult.length < BATCH) {
                isLast = true;
            }
            // 分页起点取自按id排序的查询结果
            start = queryIDResult[queryIDResult.length - 1].getLong("id");
            // Mapping and field copying run on the fully loaded objects, using currDy when one was
            // given.
            setContractField(queryResult, currDy);
            // Only objects that setLongValue changed are dirty, so unchanged contracts are not
            // sent to reviseVersion.
            DynamicObject[] reviseDirties = Stream.of(queryResult).filter(dy -> dy.getDataEntityState().getDataEntityDirty()).toArray(DynamicObject[]::new);
            if (reviseDirties.length != 0) {
                ContractHisHelper.getInstance().reviseVersion("hlcm_contractsource", reviseDirties);
            }
        }
    }

    /**
     * Picks the transfer or the non-transfer mapping based on currDy, then copies the values onto
     * the contracts. Contracts never get history version ids.
     */
    private void setContractField(DynamicObject[] contractDys, DynamicObject currDy) {
        Map<DynamicObject, SyncPersonInfoVO> personInfoMap;
        if (!HRObjectUtils.isEmpty(currDy)) {
            personInfoMap = mapPersonInfoVOWithTransfer(contractDys, Boolean.FALSE,currDy);
        } else {
            personInfoMap = mapPersonInfoVO(contractDys, Boolean.FALSE);
        }
        setContractFieldMap(contractDys, personInfoMap);
    }

    /**
     * Public entry that maps and sets fields on contracts the caller already holds, without paging
     * or saving.
     */
    @Override
    public void setContractField(DynamicObject[] contractDys) {
        setContractField(contractDys,null);
    }

    /**
     * Copies the assignment, organisation and current position ids onto each contract. Contracts
     * whose employee has no VO are logged and skipped.
     */
    private void setContractFieldMap(DynamicObject[] contractDys, Map<DynamicObject, SyncPersonInfoVO> personInfoMap) {
        for (DynamicObject dy : contractDys) {
            Long empId = dy.getLong("employee.id");
            SyncPersonInfoVO personInfoVO = personInfoMap.get(dy);
            // A missing VO happens when none of the page's assignments was found, because the map
            // is then empty.
            if (null == personInfoVO) {
                LOGGER.warn("can not find personInfoVO employee:{}", empId);
                continue;
            }
            setLongValue(personInfoVO.getAdminOrgId(), "ermanorg", dy);
            setLongValue(personInfoVO.getAttachmentOrgId(), "adminororg", dy);
            setLongValue(personInfoVO.getGroupOrgId(), "ermanperorg", dy);
            setLongValue(personInfoVO.getAssignmentId(), "assignment", dy);
            setLongValue(personInfoVO.getCompanyId(), "curcompany", dy);
            setLongValue(personInfoVO.getDeptId(), "curdept", dy);
            setLongValue(personInfoVO.getPositionId(), "curpostion", dy);
            setLongValue(personInfoVO.getJobId(), "curjob", dy);
        }
    }

    /**
     * Non-transfer entry for hired-person records.
     */
    @Override
    public void syncHiredperson(QFilter filter) {
        syncHiredperson(filter, null);
    }

    /**
     * Pages through hired persons by id in the same way as the bills. It copies organisation,
     * assignment, relation and labour data onto each record and saves only the records that
     * changed.
     */
    private void syncHiredperson(QFilter filter, DynamicObject currDy) {
        boolean isLast = false;
        long start = 0L;
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_hiredperson");
        while (!isLast) {
            DynamicObject[] queryResult;
            QFilter idFilter = new QFilter("id", ">", start);
            if (Objects.nonNull(filter)) {
                idFilter.and(filter);
            }
            // Paging and writing only need these fields; empnumber is read only for the warning
            // log.
            queryResult = serviceHelper.query("employee.id, empnumber, laborrelstatus.id,laborreltype.id, empposrel.id,ermanorg.id, adminororg.id, ermanperorg.id, assignment.id,entrydate", new QFilter[]{idFilter}, "id", BATCH);
            if (queryResult.length == 0) {
                return;
            }
            if (queryResult.length < BATCH) {
                isLast = true;
            }
            start = queryResult[queryResult.length - 1].getLong("id");
            // 封装员工任职信息
            Map<DynamicObject, SyncPersonInfoVO> employeeInfoMap;
            if (!HRObjectUtils.isEmpty(currDy)) {
                employeeInfoMap = mapPersonInfoVOWithTransfer(queryResult, Boolean.FALSE,currDy);
            } else {
                employeeInfoMap = mapPersonInfoVO(queryResult, Boolean.FALSE);
            }
            // Each record receives the VO built for it.
            for (DynamicObject dy : queryResult) {
                long employeeId = dy.getLong("employee.id");
                SyncPersonInfoVO personInfoVO = employeeInfoMap.get(dy);
                if (null == personInfoVO) {
                    LOGGER.warn("can not find employee number|{},employeeId|{}", dy.getString("empnumber"), employeeId);
                    continue;
                }
                setLongValue(personInfoVO.getAdminOrgId(), "ermanorg", dy);
                setLongValue(personInfoVO.getAttachmentOrgId(), "adminororg", dy);
                setLongValue(personInfoVO.getGroupOrgId(), "ermanperorg", dy);
                setLongValue(personInfoVO.getAssignmentId(), "assignment", dy);
                setLongValue(personInfoVO.getEmpPosRelId(), "empposrel", dy);
                setLongValue(personInfoVO.getLaborrelstatusId(),"laborrelstatus",dy);
                setLongValue(personInfoVO.getLaborreltypeId(),"laborreltype",dy);
                // entrydate is set directly, not through setLongValue, so a VO with no employment
                // row writes null over the record's entry date.
                dy.set("entrydate",personInfoVO.getEntrydate());
            }
            // Dirty tracking comes from setLongValue and the entrydate set, so an empty array
            // means nothing on the page changed.
            DynamicObject[] reviseDirties = Stream.of(queryResult).filter(dy -> dy.getDataEntityState().getDataEntityDirty()).toArray(DynamicObject[]::new);
            serviceHelper.save(reviseDirties);
        }
    }

    /**
     * Writes value to the record's "<propertyName>_id" field. A null value leaves the field
     * unchanged, and an equal value is not written, so the record's dirty state reflects real
     * changes only. Example: a current id of 5 with a value of 5 leaves the record clean, while a
     * value of 0 overwrites it.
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
