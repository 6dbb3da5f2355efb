/*
 * Prepares contract records for saving into the hlcm_contractsource history model, and leaves the
 * per-record differences to subclasses through getErManFileIdList, setValue, isNew and
 * getAbstractValidator. initData resolves each record's employee number, department, position and
 * job to an assignment id, loads card fields for those assignments, then looks up history versions
 * of the organisation, company, position and job ids found there, and loads credentials and
 * addresses by employee id. The results are held in instance maps, so one instance carries the
 * state of the batch it last prepared. setCommonValue fills default and derived fields on one
 * record, and its steps must run in the order written.
 */
package kd.hr.hlcm.business.domian.service.hismodel.contract;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hismodel.contract.valid.AbstractContractValidator;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.utils.HLCMImportUtils;
import kd.hr.hlcm.business.infrastructure.client.hbpm.IHbpmService;
import kd.hr.hlcm.business.infrastructure.client.hrpi.IHrpiService;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;

public abstract class AbstractContractService {

    private static final Log LOGGER = LogFactory.getLog(AbstractContractService.class);

    /**
     * 任职经历id -> 人员档案缓存
     */
    private Map<Long, Map<String, Object>> erManFileInfoMap;
    /**
     * Keyed by the query param built from each record; a rebuilt param finds its entry only when
     * ErManQueryParam compares by value. This map is never cleared, so a reused instance keeps
     * entries from earlier batches, and as a ConcurrentHashMap it rejects null keys and values.
     */
    private Map<ErManQueryParam, Long> erManQueryParamInfoMap = new ConcurrentHashMap<>(16);
    /**
     * This and the next four maps each hold an id mapped to its history version id, and initData
     * replaces them on every call.
     */
    private Map<Long, Long> adminOrgHisMap;
    private Map<Long, Long> hisPosMap;
    private Map<Long, Long> hisStdPosMap;
    private Map<Long, Long> jobHisMap;
    private Map<Long, Long> companyHisMap;
    /**
     * employee id -> PerCre map
     */
    private Map<Long, DynamicObject> perCreMap;
    /**
     * employee id -> PerAddress map
     */
    private Map<Long, List<DynamicObject>> perAddressMap;

    private Map<Long, String> noErManFileMap = new ConcurrentHashMap<>(16);

    /**
     * Subclasses query stored contracts through this helper, as ChangeContractService does to
     * compare assignments.
     */
    protected final HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
    /**
     * Sign status codes for which setActualEndDate moves an end date of today or later into
     * lastplanenddate.
     */
    private final List<String> signStatusList = Lists.newArrayList("4", "5");

    /**
     * initErManFile must run first, because the assignment ids read on the next line come from the
     * map it fills.
     */
    private void initData(List<DynamicObject> dyList) {

        // 初始化 人员信息 准备对象
        initErManFile(dyList);
        // Values may repeat when two records resolve to the same assignment; the list is passed on
        // as is.
        List<Long> assignmentIdList = Lists.newArrayList(erManQueryParamInfoMap.values());
        // 人员信息
        this.erManFileInfoMap = Maps.newHashMapWithExpectedSize(dyList.size());
        // The result is keyed by assignment id and is copied into erManFileInfoMap together with
        // the ids each entry refers to.
        Map<Long, Map<String, Object>> erManFileInfoList = IHrpiService.getInstance().getCardFieldsByAssignmentIds(assignmentIdList);

        /*获取需要的基础数据*/
        // 组织
        Set<Long> departIds = Sets.newHashSetWithExpectedSize(dyList.size());
        // 职位
        Set<Long> positionIds = Sets.newHashSetWithExpectedSize(dyList.size());
        // 职务
        Set<Long> jobIds = Sets.newHashSetWithExpectedSize(dyList.size());
        // 法人
        Set<Long> companyIds = Sets.newHashSetWithExpectedSize(dyList.size());
        // 人员
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(dyList.size());
        // 填充ids
        erManFileInfoList.forEach((key,erManFileInfo)->{
            erManFileInfoMap.put(key,erManFileInfo);
            departIds.add((Long) erManFileInfo.get("adminorg_id"));
            companyIds.add((Long) erManFileInfo.get("company_id"));
            positionIds.add((Long) erManFileInfo.get("position_id"));
            jobIds.add((Long) erManFileInfo.get("job_id"));
            employeeIds.add((Long) erManFileInfo.get("employee_id"));

        });

        IHbpmService instance = IHbpmService.getInstance();
        adminOrgHisMap = instance.getAdminOrgHis(Lists.newArrayList(departIds));
        hisPosMap = instance.getPosHis(Lists.newArrayList(positionIds));
        jobHisMap = instance.getJobHis(Lists.newArrayList(jobIds));
        // Companies are resolved through the same admin-org history lookup as departments.
        companyHisMap = instance.getAdminOrgHis(Lists.newArrayList(companyIds));

        List<Long> personParamList = Lists.newArrayList(employeeIds);
        DynamicObject[] perCreDys = EmployeeRepository.getInstance().getPercres(personParamList);
        DynamicObject[] perAddressDys = EmployeeRepository.getInstance().getPeraddresss(personParamList);

        this.perCreMap = Maps.newHashMapWithExpectedSize(dyList.size());
        // When two credential rows share an employee id, the later one replaces the earlier.
        Arrays.stream(perCreDys).forEach((perCre)->{
            this.perCreMap.put((Long) perCre.get("employee_id"), perCre);
        });

        // All addresses of an employee are kept in array order, and groupingBy throws a
        // NullPointerException if any employee_id is null.
        this.perAddressMap = Arrays.stream(perAddressDys).collect(Collectors.groupingBy((perAddress)-> (Long) perAddress.get("employee_id")));
    }

    protected abstract List<Long> getErManFileIdList(List<DynamicObject> dyList);

    protected abstract void setValue(DynamicObject newDy);

    /**
     * 是否是新增
     * @return
     */
    protected boolean isNew() {
        return true;
    }

    protected abstract AbstractContractValidator getAbstractValidator(List<DynamicObject> dyList);

    private void initErManFile(List<DynamicObject> dyList) {
        // Builds the params for every record and queries them in one batch.
        List<ErManQueryParam> erManQueryParams = dyList.stream().map(this::buildErManQueryParam).collect(Collectors.toList());
        // 查询人员数据
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = HLCMImportUtils.queryInitParam(erManQueryParams);

        dyList.forEach((dy)->{
            // 构建人员信息查询参数
            ErManQueryParam erManQueryParam = this.buildErManQueryParam(dy);
            // 根据人员信息查询参数查询人员信息
            ErManQueryResult erManQueryResult = erManQueryParamErManQueryResultMap.get(erManQueryParam);
            // Records with no result or no assignment id are left out, so later steps find no card
            // fields for them.
            Optional.ofNullable(erManQueryResult).map(ErManQueryResult::getAssignmentId).ifPresent(assignmentId -> {
                // 存储查询到的人员信息
                erManQueryParamInfoMap.put(erManQueryParam, assignmentId);
            });
        });
    }

    /**
     * curdept is required, since reading its number throws on null; position and job stay null
     * when absent.
     */
    private ErManQueryParam buildErManQueryParam(DynamicObject dy) {
        String empNumber = dy.getString("empnumber");
        DynamicObject deptDy = dy.getDynamicObject("curdept");
        String departmentName = deptDy.getString("number");

        DynamicObject  positionDy = dy.getDynamicObject("curpostion");

        DynamicObject  jobDy = dy.getDynamicObject("curjob");

        String position = null;
        String job = null;

        if (!HRObjectUtils.isEmpty(positionDy)) {
            position = positionDy.getString("number");
        }

        if (!HRObjectUtils.isEmpty(jobDy)) {
            job = jobDy.getString("number");
        }

        return new ErManQueryParam(empNumber, departmentName, position, job);
    }

    /**
     * Keeps exactly one link: an FS protocol type clears oldcontract, and any other value,
     * including an empty one, clears maincontract.
     */
    private void setCommonRelatedValue(DynamicObject newDy) {

        String protocolType = newDy.getString("protocoltype");
        if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.FS.getCombKey())) {
            // 分属 置空原始劳动关系id
            newDy.set("oldcontract", null);
        } else {
            // 主从 置空新劳动关系id
            newDy.set("maincontract", null);
        }
    }

    /**
     * Stamps every template row that has a contract template with that template's version id, the
     * current user and the time; rows without a template are left untouched.
     */
    private void setEntryEntity(DynamicObject dy) {
        DynamicObjectCollection templates = dy.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(templates)) {
            return;
        }

        // A single Date is created, so every stamped row gets the same opdate.
        Date date = new Date();
        for (DynamicObject template : templates) {
            DynamicObject contractTemplate = template.getDynamicObject("contracttemplate");
            if (contractTemplate != null) {
                template.set("texthis", contractTemplate.getLong("vid"));
                template.set("opperson", RequestContext.get().getCurrUserId());
                template.set("opdate", date);
            }
        }
    }

    /**
     * setActualEndDate may fill or clear enddate, so it must run before enddate is read for the
     * contract status, which falls back to planenddate when no end date remains.
     */
    private void setCommonValue(DynamicObject newDy) {
        // 设置实际签约公司版本
        DynamicObject actualDy = newDy.getDynamicObject("actualsigncompany");
        if (actualDy != null) {
            newDy.set("actualsigncompanyhis", actualDy.get("vid"));
        }

        setEntryEntity(newDy);

        if (HRStringUtils.isEmpty(newDy.getString("changedescription"))) {
            // Blank change descriptions get the fixed text newData.
            newDy.set("changedescription", "newData");
        }

        // 默认填充
        setTemplateValue(newDy);
        // 根据开始日期与结束日期设置合同状态
        setActualEndDate(newDy);
        Date endDate = HRDateTimeUtils.truncateDate(newDy.getDate("enddate"));
        ContractHisHelper.getInstance().setContractStatus(
                HRDateTimeUtils.truncateDate(newDy.getDate("startdate")),
                endDate == null ? HRDateTimeUtils.truncateDate(newDy.getDate("planenddate")) : endDate, newDy);
    }

    /**
     * 填充默认值
     * @param dy
     */
    private void setTemplateValue(DynamicObject dy) {
        // status C, enable 1 and initdatasource 2 are written unconditionally and overwrite
        // whatever the record held.
        setBsed(dy);
        dy.set("status", "C");
        dy.set("enable", "1");
        dy.set("initdatasource", "2");
    }

    /**
     * bsed 取开始日期和当前日期的前者
     * @param dy
     */
    private void setBsed(DynamicObject dy) {
        // startdate must be set, because Date.before throws on null. A start ten days ahead yields
        // today, while a start already past is kept as it is.
        Date startDate = HRDateTimeUtils.truncateDate(dy.getDate("startdate"));
        Date today = HRDateTimeUtils.truncateDate(new Date());
        dy.set("bsed", today.before(startDate) ? today : startDate);
    }

    /**
     * Both rules read the end date captured before the first rule runs, so an end date filled by
     * the first rule is never moved by the second.
     */
    private void setActualEndDate(DynamicObject dy) {
        Date planEndDate = HRDateTimeUtils.truncateDate(dy.getDate("planenddate"));
        Date endDate = dy.getDate("enddate");
        Date today = HRDateTimeUtils.truncateDate(new Date());
        // 计划结束日期早于今天且无结束日期时，以计划结束日期作为结束日期
        if(planEndDate != null && endDate == null && planEndDate.before(today)) {
            dy.set("enddate", planEndDate);
        }

        String signStatus = dy.getString("signstatus");
        // endDate is not truncated, so an end time later today still counts as not before today
        // and is moved into lastplanenddate.
        if(signStatusList.contains(signStatus) && endDate != null && !endDate.before(today)) {
            dy.set("lastplanenddate", endDate);
            dy.set("enddate", null);
        }
    }

    /**
     * Validates the batch, prepares the records that pass and saves them into the history model,
     * as new business objects or as versions of stored ones; gives back the error text of each
     * rejected record by id.
     */
    public Map<Long, String> saveContracts(List<DynamicObject> dyList) {
        AbstractContractValidator validator = getAbstractValidator(dyList);
        validator.valid();
        Map<Long, String> result = validator.getResult();
        List<DynamicObject> validList = dyList.stream().filter(dy -> !result.containsKey(dy.getLong("id")))
                .collect(Collectors.toList());
        if (validList.isEmpty()) {
            return result;
        }
        initData(validList);
        validList.forEach(dy -> {
            setCommonRelatedValue(dy);
            setCommonValue(dy);
            setValue(dy);
        });
        OperationResult operationResult = new OperationServiceImpl().localInvokeOperation(isNew() ? "save" : "confirmchange",
                validList.toArray(new DynamicObject[0]), OperateOption.create());
        if (!operationResult.isSuccess()) {
            throw new KDBizException(operationResult.getMessage());
        }
        return result;
    }
}
