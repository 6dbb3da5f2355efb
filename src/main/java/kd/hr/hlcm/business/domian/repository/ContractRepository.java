/*
 * Reads and maintains labour contract files, which are versioned rows where only the current
 * version (iscurrentversion = 1) is treated as live. Most lookups go through one shared helper
 * bound to hlcm_contractsource; a few create their own helper or call CommonRepository for other
 * entities. The longest path finds overdue unsigned contracts: it queries not-yet-effective
 * current contracts, drops any whose employee, business role and protocol type already have a
 * pending or effective contract, keeps the latest per group, and then filters by hire state,
 * assignment validity and entry stage. Other members check contract templates against protocol
 * types, check term fields, copy revisions and attachments back onto a previous record, and
 * restrict F7 pickers.
 */
package kd.hr.hlcm.business.domian.repository;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.helper.ContractFileHelper;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.infrastructure.client.PermissionService;
import kd.hr.hlcm.business.infrastructure.client.hbpm.IHbpmService;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * @Description 劳动合同：合同资源库
 */
public class ContractRepository {
  /**
   * Shared logger; the overdue-contract and employment-relation queries log their intermediate id
   * and number lists through it.
   */
  private static final Log logger = LogFactory.getLog(ContractRepository.class);

  /**
   * Helper bound to hlcm_contractsource that most query, exists, load and save calls go through.
   * It is built once with the singleton and never reassigned.
   */
  private HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_contractsource");

  /**
   * Eager singleton created when the class loads; getInstance always returns this same object.
   */
  private static final ContractRepository CONTRACT_REPOSITORY = new ContractRepository();

  /**
   * Fields read from hlcm_contract when looking up the employment agreement to cancel; they cover
   * company, type, dates, term and ID-card and contact data.
   */
  private static final String SELECTFIELDS_CONTRACTFILE =
      "id,number,employee,iscurrentversion,actualsigncompany,actualsigncompanyhis,cancelreason,"
          + "contracttype,startdate,planenddate,signeddate,period,periodtype,periodunit,"
          + "cardtype,cardnumber,householdregister,residentialaddress,empphone";

  /**
   * Private so callers must go through getInstance.
   */
  private ContractRepository() {}

  public static ContractRepository getInstance() {
    return CONTRACT_REPOSITORY;
  }

  /**
   * @Description 逾期未签合同数据查询
   * @return kd.bos.dataentity.entity.DynamicObject[]
   **/
  public DynamicObject[] getExpiredUnsignedContract() {
    // Every query here is limited to the current version of each contract so that older revisions
    // never count twice.
    QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
    DynamicObject[] effectContracts = getEffectContractPersonIds();
    QFilter noEffectStatusFilter =
        new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
    QFilter protocolTypeFilter =
        new QFilter("protocoltype", "not in", ProtocolTypeEnum.FS.getCombKey());
    HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("hlcm_contractsource");

    DynamicObject[] tempContracts =
        fileHelper.query(
            "employee,protocoltype,empnumber,orgrelseq,assignment.id,postype.id,signstatus,startdate,ermanorg,adminororg,ermanperorg, id,number,name",
            new QFilter[] {currentVersionFilter, noEffectStatusFilter, protocolTypeFilter});

    // 同一个员工、同一个业务角色、同一个类型(劳动合同or用工协议)，取最新的合同
    Function<DynamicObject, String> calKeyFun =
        effectContract ->
            String.format(
                Locale.ROOT,
                "%s_%d_%d",
                effectContract.getString("protocoltype"),
                effectContract.getLong(String.format("%s_id", "employee")),
                effectContract.getLong(String.format("%s_id", "postype")));
    // Keys look like "protocoltype_employeeId_postypeId"; for example protocol type "1", employee
    // 1001 and role 5 give "1_1001_5". Any unsigned contract whose key also appears among the
    // pending or effective contracts is dropped, because that group is already covered.
    DynamicObject[] differContract = differ(tempContracts, effectContracts, calKeyFun);
    // Collects one contract per key group, namely the one that wins the comparison below.
    List<DynamicObject> contracts = new ArrayList<>(100);
    // 逾期未签合同取最大的合同
    Map<String, List<DynamicObject>> collect =
        Arrays.stream(differContract).collect(Collectors.groupingBy(calKeyFun));
    // Latest start date wins. When start dates are equal the larger id breaks the tie, so for ids
    // 10 and 12 on the same day, 12 is kept.
    Comparator<DynamicObject> comparingStartDate =
        Comparator.comparing(dy -> dy.getDate("startdate"));
    Comparator<DynamicObject> comparingId = Comparator.comparingLong(dy -> dy.getLong("id"));
    // groupingBy never produces empty lists, so max is always present and exactly one contract is
    // added per group.
    collect
        .values()
        .forEach(
            dys ->
                dys.stream()
                    .max(comparingStartDate.thenComparing(comparingId))
                    .ifPresent(contracts::add));

    // 只查询在职
    Long[] employeeIds =
        contracts.stream()
            .map(dynamicObject -> dynamicObject.getLong("employee_id"))
            .distinct()
            .toArray(Long[]::new);
    // Employee ids are de-duplicated first, and only ids returned here as hired are kept further
    // down.
    List<Long> emps = EmployeeRepository.isHiredEmps(Lists.newArrayList(employeeIds));
    // 只查询任职有效的合同
    List<Long> assignmentIdList =
        contracts.stream()
            .map(file -> file.getLong("assignment.id"))
            .distinct()
            .collect(Collectors.toList());
    // Assignments that are no longer effective are excluded. The de-duplicated effective ids act
    // as a whitelist for the filter below.
    DynamicObject[] assignmentDyArrays =
        ContractFileHelper.filterEffectiveAssignments(assignmentIdList);
    List<Long> effectiveAssignmentIdList =
        Arrays.stream(assignmentDyArrays)
            .map(assignment -> assignment.getLong("id"))
            .distinct()
            .collect(Collectors.toList());
    // A contract has to pass both the hired-employee check and the effective-assignment check to
    // stay a warning candidate.
    DynamicObject[] needPreWarnContractArrays =
        contracts.stream()
            .filter(contract -> emps.contains(contract.getLong("employee.id")))
            .filter(contract -> effectiveAssignmentIdList.contains(contract.getLong("assignment.id")))
            .toArray(DynamicObject[]::new);
    // 合同信息中的入职阶段与员工当前入职阶段不一致时，过滤该数据
    logger.info("ContractRepository.getExpiredUnsignedContract start");
    // Two lists are collected only for logging: every candidate number, and the numbers removed
    // because of an entry-stage mismatch.
    ArrayList<String> contractNumberLogList = new ArrayList<>(needPreWarnContractArrays.length);
    ArrayList<String> filterContractNumberLogList = new ArrayList<>(needPreWarnContractArrays.length);
    // Removal works on a set copy, so the array being iterated is never modified inside the loop.
    Set<DynamicObject> needPreWarnContractSet = new HashSet<>(Arrays.asList(needPreWarnContractArrays));
    // Each candidate causes up to two lookups, the contract info and the employee's current entry
    // stage, so cost grows linearly with the candidate count.
    for (DynamicObject needPreWarnContract : needPreWarnContractArrays) {

      contractNumberLogList.add(needPreWarnContract.getString("number"));

      // When there is no contract info, or no current stage record, the contract is kept. It is
      // dropped only when both exist and their stage ids differ.
      DynamicObject contractInfo = ContractFileHelper.queryContractInfoByContractId(needPreWarnContract.getLong("id"));
      if (contractInfo != null) {
        DynamicObject empEntRel = ContractFileHelper.queryEmpStage(needPreWarnContract.getLong("employee_id"));
        if (empEntRel != null && !HRObjectUtils.equals(contractInfo.getLong("empstage"),
            empEntRel.getLong("id"))) {
          filterContractNumberLogList.add(needPreWarnContract.getString("number"));
          needPreWarnContractSet.remove(needPreWarnContract);
        }
      }
    }

    logger.info("ContractRepository.getExpiredUnsignedContract contractNumberLogList:{}", contractNumberLogList);
    logger.info("ContractRepository.getExpiredUnsignedContract filterContractNumberLogList:{}", filterContractNumberLogList);

    // The result comes from a HashSet, so its order is not the grouping order.
    return new ArrayList<>(needPreWarnContractSet).toArray(new DynamicObject[0]);
  }

  /**
   * Keeps the temp contracts whose key is not produced by any effect contract. The keys of the
   * effect contracts go into a set first, so each temp contract costs one lookup.
   */
  private DynamicObject[] differ(
      DynamicObject[] tempContracts,
      DynamicObject[] effectContracts,
      Function<DynamicObject, String> calKeyFun) {
    Set<String> existSet =
        Stream.of(effectContracts).map(calKeyFun).collect(Collectors.toSet());
    return Stream.of(tempContracts)
        .filter(contract -> !existSet.contains(calKeyFun.apply(contract)))
        .toArray(DynamicObject[]::new);
  }

  /**
   * Returns the current-version contracts that are pending or in effect, excluding the FS protocol
   * type, for use as the exclusion list in the overdue search.
   */
  private DynamicObject[] getEffectContractPersonIds() {
    QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
    List<String> contractEffectStatusList =
        Lists.newArrayList(
            ContractStatusEnum.STATUS_PENDING.getCode(),
            ContractStatusEnum.STATUS_IN_EFFECT.getCode());
    QFilter effectStatusFilter =
        new QFilter("contractstatus", "in", contractEffectStatusList);
    QFilter protocolTypeFilter =
        new QFilter("protocoltype", "not in", ProtocolTypeEnum.FS.getCombKey());
    // Only the fields that the key function reads are selected.
    String selectProperties = String.join(",", "employee.id", "postype", "protocoltype");
    HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("hlcm_contractsource");
    return fileHelper.query(
        selectProperties,
        new QFilter[] {currentVersionFilter, effectStatusFilter, protocolTypeFilter});
  }

  /**
   * True if a current-version contract with status code "0" exists for this exact employee,
   * business role and protocol type.
   */
  public boolean existWaitEffect(long employeeId, long posTypeId, String protocolType) {
    QFilter employeeFilter = new QFilter("employee", "=", employeeId);
    QFilter posTypeFilter = new QFilter("postype", "=", posTypeId);
    QFilter protocolTypeFilter = new QFilter("protocoltype", "=", protocolType);
    QFilter statusFilter = new QFilter("contractstatus", "=", "0");
    QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
    return SERVICE_HELPER.isExists(
        new QFilter[] {
            employeeFilter, posTypeFilter, protocolTypeFilter, statusFilter, versionFilter
        });
  }

  /**
   * True when no current-version contract for this employee, role and protocol type has status
   * code "1" or "0". It is the negation of one exists query, so a combination with no rows at all
   * also returns true.
   */
  public boolean isAllInvalid(long employeeId, long posTypeId, String protocolType) {
    QFilter employeeFilter = new QFilter("employee", "=", employeeId);
    QFilter posTypeFilter = new QFilter("postype", "=", posTypeId);
    QFilter protocolTypeFilter = new QFilter("protocoltype", "=", protocolType);
    QFilter statusFilter = new QFilter("contractstatus", "in", new String[] {"1", "0"});
    QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
    return !SERVICE_HELPER.isExists(
        new QFilter[] {
            employeeFilter, posTypeFilter, protocolTypeFilter, statusFilter, versionFilter
        });
  }

  /**
   * 获取当前要被终止的用工协议
   *
   * @param employeeId 员工id
   * @param posTypeId  业务角色
   */
  public DynamicObject[] getEmploymentAgreementToBeCancel(long employeeId, long posTypeId) {
    // A zero employee or role id returns an empty array without querying.
    if (employeeId == 0 || posTypeId == 0) {
      return new DynamicObject[0];
    }
    //获取生效中的用工协议
    QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
    QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.YG.getCombKey());
    QFilter posTypeFilter = new QFilter("postype", "=", posTypeId);
    QFilter contractStatusFilter = new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
    QFilter employeeFilter = new QFilter("employee_id", "=", employeeId);
    // Queries hlcm_contract rather than the shared helper's entity, sorted by id descending with a
    // limit of 1. The result is at most one row, the newest effective YG agreement for this
    // employee and role.
    return CommonRepository.queryDynamicObjectByFilters("hlcm_contract", SELECTFIELDS_CONTRACTFILE,
            new QFilter[]{protocolTypeFilter, posTypeFilter, contractStatusFilter, employeeFilter, isCurrentVersionFilter},
            "id desc", 1);

  }

  /**
   * Reads employee and role ids from the model's data entity and, if an effective employment
   * agreement exists, copies its cancel-party A/B information into the model.
   */
  public void setEmploymentAgreementToBeTerminatedValue(IDataModel model) {
    DynamicObject dataEntity = model.getDataEntity();
    long employeeId = dataEntity.getLong(String.format(Locale.ROOT, "%s_id", "employee"));
    long posTypeId = dataEntity.getLong(String.format(Locale.ROOT, "%s_id", "postype"));
    DynamicObject[] dynamicObjects =
        ContractRepository.getInstance().getEmploymentAgreementToBeCancel(employeeId, posTypeId);
    // No agreement found means the model is left untouched.
    if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length <= 0) {
      return;
    }
    // The lookup is limited to one row, so index 0 is the newest match.
    DynamicObject oldContract = dynamicObjects[0];
    ContractSignUtils.setCancelPartyABInfo(oldContract, model);
  }

  /**
   * 通过某个字段获取合同档案集合
   *
   * @param fieldSet 字段值集合
   * @param key      字段
   */
  public DynamicObject[] findContractsByField(Set<String> fieldSet, String key) {
    // The selected fields cover assignment, the three date fields, employee, sign status and the
    // old contract's number.
    String selProp =
        new StringBuilder()
            .append("assignment")
            .append(',')
            .append("startdate")
            .append(',')
            .append("planenddate")
            .append(',')
            .append("enddate")
            .append(',')
            .append("employee")
            .append(',')
            .append("signstatus")
            .append(',')
            .append("oldcontract.number")
            .toString();
    // The key is used directly as the filter field name, so it must be a valid field of
    // hlcm_contractsource. The set is matched with "in".
    QFilter filter = new QFilter(key, "in", fieldSet);
    QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
    return SERVICE_HELPER.query(selProp, new QFilter[] {filter, versionFilter});
  }

  /**
   * 通过某个字段获取合同档案集合，按开始日期排序
   *
   * @param fieldSet 字段值集合
   * @param key      字段
   * @param type     协议类型集合
   */
  public DynamicObject[] findContractsByErmanId(
      Set<Long> fieldSet, String key, Set<String> type) {
    String selProp =
        new StringBuilder()
            .append("assignment")
            .append(',')
            .append("startdate")
            .append(',')
            .append("enddate")
            .append(',')
            .append("planenddate")
            .toString();
    // Both conditions are combined into a single filter: the key's values and the allowed protocol
    // types.
    QFilter filter = new QFilter(key, "in", fieldSet).and("protocoltype", "in", type);
    QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
    // Sorted by startdate, so callers receive contracts in start-date order.
    return SERVICE_HELPER.query(selProp, new QFilter[] {filter, versionFilter}, "startdate");
  }

  /**
   * 通过某个字段获取原合同档案集合
   *
   * @param orgNumSet 查询的原合同编号集合
   * @param type      查询类型：当合同类型为其他附属协议时，只可以查询用工协议和劳动合同
   */
  public DynamicObject[] findOriContractsByField(Set<String> orgNumSet, String type) {
    QFilter filter = new QFilter("number", "in", orgNumSet);
    // Only the literal "othertype" restricts results to the YG and CON protocol types; any other
    // value searches numbers of every type.
    if (HRStringUtils.equals("othertype", type)) {
      Set<String> proType = new HashSet<>(2);
      proType.add(ProtocolTypeEnum.YG.getCombKey());
      proType.add(ProtocolTypeEnum.CON.getCombKey());
      filter.and("protocoltype", "in", proType);
    }
    String selProp =
        new StringBuilder()
            .append("number")
            .append(",")
            .append("maincontract")
            .append(",")
            .append("assignment")
            .toString();
    QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
    return SERVICE_HELPER.query(selProp, new QFilter[] {filter, versionFilter});
  }

  /**
   * 查询并给指定DATAENTITY字段赋历史值
   */
  public void findAndSetHisId(
      Map<Long, DynamicObject> filterMap,
      List<Long> departIds,
      List<Long> positionIds,
      List<Long> jobIds,
      List<Long> companyIds) {

    // Four lookups map current ids to history ids. Departments and companies both use the
    // admin-org history lookup.
    Map<Long, Long> adminOrgHisMap = IHbpmService.getInstance().getAdminOrgHis(departIds);
    Map<Long, Long> hisPosMap = IHbpmService.getInstance().getPosHis(positionIds);
    Map<Long, Long> jobHisMap = IHbpmService.getInstance().getJobHis(jobIds);
    Map<Long, Long> companyHisMap = IHbpmService.getInstance().getAdminOrgHis(companyIds);

    // Only the map values are changed. Each DynamicObject has its four reference ids rewritten in
    // place.
    for (Map.Entry<Long, DynamicObject> entry : filterMap.entrySet()) {
      DynamicObject value = entry.getValue();
      setHisId(adminOrgHisMap, value, "department_id");
      setHisId(hisPosMap, value, "position_id");
      setHisId(jobHisMap, value, "job_id");
      setHisId(companyHisMap, value, "signedcompany_id");
    }
  }

  /**
   * Replaces value[key] with hisMap.get(id) when the id is non-zero and the map is non-empty. If
   * the map has no entry for that id, the field receives whatever get returns, which for a
   * standard Map is null. A zero id or an empty map leaves the field unchanged.
   */
  public void setHisId(Map<Long, Long> hisMap, DynamicObject value, String key) {
    Long id = value.getLong(key);
    // This check keeps unset references (id 0) and failed history lookups (empty map) from
    // overwriting data.
    if (id != 0 && !CollectionUtils.isEmpty(hisMap)) {
      value.set(key, hisMap.get(id));
    }
  }

  /**
   * 通过签约单加载合同档案，一般用于查询旧合同
   */
  public DynamicObject[] loadBySignBills(DynamicObject[] signBills, String selectProperties) {
    // A null or empty input returns an empty array without querying.
    if (signBills == null || signBills.length < 1) {
      return new DynamicObject[0];
    }

    List<String> contractNumbers = new ArrayList<>(signBills.length);
    List<Long> oldContractIds = new ArrayList<>(signBills.length);
    // Each bill goes into exactly one list. CANCEL and STOP bills refer to their old contract by
    // id; all other bill types refer to it by contract number.
    Arrays.stream(signBills)
        .forEach(
            (signBill) -> {
              // 非作废、停用的单据根据合同号查询
              if (!BusinessTypeEnum.CANCEL
                      .getCombKey()
                      .equals(signBill.getString("businesstype"))
                  && !BusinessTypeEnum.STOP
                      .getCombKey()
                      .equals(signBill.getString("businesstype"))) {
                contractNumbers.add(signBill.getString("contractnumber"));
              } else {
                // 作废、停用根据原合同id查询
                oldContractIds.add(signBill.getLong("oldcontract.id"));
              }
            });

    QFilter contractFilter = null;
    // The three branches cover numbers only, ids only, and both. With both, the two conditions are
    // ORed, so a contract matching either one is returned.
    if (contractNumbers.size() > 0 && oldContractIds.size() == 0) {
      contractFilter = new QFilter("number", "in", contractNumbers);
    }

    if (oldContractIds.size() > 0 && contractNumbers.size() == 0) {
      contractFilter = new QFilter("id", "in", oldContractIds);
    }

    if (contractNumbers.size() > 0 && oldContractIds.size() > 0) {
      contractFilter =
          new QFilter("number", "in", contractNumbers).or(new QFilter("id", "in", oldContractIds));
    }

    // The version condition is ANDed with whichever condition was chosen above.
    QFilter[] filters = {contractFilter, new QFilter("iscurrentversion", "=", "1")};
    // An empty selectProperties loads complete objects; otherwise only the listed fields are
    // queried.
    DynamicObject[] eitherDy =
        HRStringUtils.isEmpty(selectProperties)
            ? SERVICE_HELPER.loadDynamicObjectArray(filters)
            : SERVICE_HELPER.query(selectProperties, filters); // 加载旧合同
    return eitherDy;
  }

  /**
   * 通过合同编码加载合同档案
   */
  public DynamicObject[] loadByNumbers(Set<String> numbers, String selectProperties) {
    // Same rule as above: an empty property list loads full objects, and only current versions are
    // returned.
    QFilter[] filters = {new QFilter("number", "in", numbers), new QFilter("iscurrentversion", "=", "1")};
    return HRStringUtils.isEmpty(selectProperties)
            ? SERVICE_HELPER.loadDynamicObjectArray(filters)
            : SERVICE_HELPER.query(selectProperties, filters);
  }

  /**
   * 将合同编码数组中的编码集合拼接成字符串
   *
   * @param fileList 合同档案集合
   */
  private String assembleNumber(List<DynamicObject> fileList) {
    // Duplicates are removed through a HashSet, so ["A","B","A"] becomes "A、B" or "B、A"; the join
    // order is not fixed.
    Set<String> numberSet = new HashSet<>();
    fileList.forEach(
        file -> {
          numberSet.add(file.getString("number"));
        });
    java.util.ArrayList<String> numberList = Lists.newArrayList(numberSet);
    return String.join("、", numberList);
  }

  /**
   * 附件修订
   */
  public void reviseAttach(
      DynamicObject dataEntity, String entityId, DynamicObject preDy) {
    // preId is the id of the previous record that receives the copies; pkId is the id of the
    // record the attachments are read from.
    String preId = preDy.getString("id");
    String pkId = dataEntity.getString("id");
    HRBaseServiceHelper attachmentService = new HRBaseServiceHelper("bos_attachment");
    // 用于查询bos_attachment关联的合同附件实物附件
    QFilter[] paperFilters = {
        new QFilter("fbilltype", "=", entityId), new QFilter("finterid", "=", pkId)
    };
    // Reads the attachment rows that bos_attachment links to the current record through fbilltype
    // = entityId and finterid = pkId.
    DynamicObject[] queryAtt = attachmentService.loadDynamicObjectArray(paperFilters);
    ArrayList<DynamicObject> papreAttachments = new ArrayList<>();
    for (DynamicObject att : queryAtt) {
      // Each copy is a new empty object with every field copied from the source, then repointed to
      // preId and given a fresh FNUMBER, so source and copy do not share a number.
      DynamicObject dynamicObject = attachmentService.generateEmptyDynamicObject();
      HRDynamicObjectUtils.copy(att, dynamicObject, new HashSet<String>());
      dynamicObject.set("finterid", preId);
      dynamicObject.set("FNUMBER", BosAttachmentRepository.getInstance().getAttUid(att.getString("FNUMBER")));
      papreAttachments.add(dynamicObject);
    }
    // If the current record has no attachments, the previous record's attachments are left as they
    // are.
    if (papreAttachments.size() > 0) {
      QFilter idFilter = new QFilter("finterid", "=", preId);
      String entityName = dataEntity.getDataEntityType().getName();
      QFilter typeFilter = new QFilter("fbilltype", "=", entityName);
      // The old attachments are deleted before the copies are saved, so the previous record ends
      // up with exactly the copied set. This delete matches fbilltype on the data entity's type
      // name, not on the entityId parameter.
      attachmentService.deleteByFilter(new QFilter[]{idFilter, typeFilter});
      attachmentService.save(papreAttachments.toArray(new DynamicObject[0]));
    }
  }

  /**
   * 将修订说明、修改人和修改时间写回原数据并更新
   */
  public void reviseData(DynamicObject dataEntity, DynamicObject preDy) {

    // Only dataEntity is checked for null; preDy must not be null.
    if (dataEntity == null) {
      logger.error("dataEntity is null");
      return;
    }
    // Copies the change description, modifier and modify time onto the previous record and
    // persists it through the entity type of dataEntity.
    preDy.set("changedescription", dataEntity.getString("changedescription"));
    preDy.set("modifier", dataEntity.get("modifier"));
    preDy.set("modifytime", dataEntity.get("modifytime"));
    String entityName = dataEntity.getDataEntityType().getName();
    CommonRepository.updateOne(entityName, preDy);
  }

  /**
   * 校验模板的合同类型
   *
   * @return 错误提示
   */
  public String tplConTypeValid(DynamicObject dynamicObject) {
    // Returns "" when the entry collection is empty, when no template breaks the rule, or when the
    // protocol type has no message.
    DynamicObjectCollection dys = dynamicObject.getDynamicObjectCollection("entryentity");
    if (!CollectionUtils.isEmpty(dys)) {
      List<String> nums = new ArrayList<>(dys.size());
      String protocolType = dynamicObject.getString("protocoltype");
      // The protocol type is resolved once per bill and checked against every template row.
      ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
      for (DynamicObject dy : dys) {
        DynamicObject templateDy = dy.getDynamicObject("contracttemplate");
        if (templateDy == null) {
          continue;
        }
        String num = templateDy.getString("number");
        Long id = templateDy.getLong("contracttype.id");
        //根据合同类型获取合同类型组
        DynamicObject groupObject =
            CommonRepository.queryById("hbss_contracttypes", "group.number", id);
        // group_id is the category of the template's contract type. It is compared with the
        // ContractTypeCatEnum ids in the two checks below.
        long contractTypeId = groupObject.getLong("group_id");
        // The two checks together flag a template if its category does not fit the bill's protocol
        // type. Flagged template numbers are collected, and the message lists them joined with
        // "、".
        if (checkContractType(protocolTypeEnum, contractTypeId)
            || checkOtherContract(protocolTypeEnum, contractTypeId)) {
          nums.add(num);
          continue;
        }
        //其他的都合法
      }
      // Rows without a template are skipped above, so if every row lacked a template, nums stays
      // empty and "".
      if (!CollectionUtils.isEmpty(nums)) {
        String protocolMsg = getProtocolMsg(protocolTypeEnum);
        if (HRStringUtils.isNotEmpty(protocolMsg)) {
          return String.format(protocolMsg, String.join("、", nums));
        }
      }
    }
    return "";
  }

  /**
   * 批量校验模板的合同类型
   *
   * @return 单据id与错误提示的映射
   */
  public Map<Long, String> tplConTypeValidBatch(List<DynamicObject> dynamicObjectList) {
    // Batch form of tplConTypeValid. It reads all contract-type groups in one query instead of one
    // query per row, and maps each bill id with a failure to its message. Bills that pass are
    // absent from the map.
    Map<Long, String> resultMap = new HashMap<>(16);
    List<Long> teplateDyContractTypeIdList = new ArrayList<>();
    // First pass: gathers every template's contract type id so that only a single queryByIds call
    // is needed.
    dynamicObjectList.forEach(dynamicObject -> {
      DynamicObjectCollection dys = dynamicObject.getDynamicObjectCollection("entryentity");
      if (CollectionUtils.isEmpty(dys)) {
        return;
      }
      for (DynamicObject dy : dys) {
        DynamicObject templateDy = dy.getDynamicObject("contracttemplate");
        if (templateDy == null) {
          continue;
        }
        Long id = templateDy.getLong("contracttype.id");
        teplateDyContractTypeIdList.add(id);
      }
    });
    //从数据库获取合同类型组数据
    DynamicObject[] groupObjectArr =
        CommonRepository.queryByIds("hbss_contracttypes", "id,group.number",teplateDyContractTypeIdList);
    // Id-to-row map used to look up each row's group in the second pass.
    Map<Long, DynamicObject> idAndGroupObjectMap = Arrays.stream(groupObjectArr).collect(Collectors.
        toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject));
    // Second pass: applies the same per-bill checks and message format as tplConTypeValid, using
    // the prefetched map instead of a query per row.
    dynamicObjectList.forEach(dynamicObject -> {
      DynamicObjectCollection dys = dynamicObject.getDynamicObjectCollection("entryentity");
      if (!CollectionUtils.isEmpty(dys)) {
        List<String> nums = new ArrayList<>(dys.size());
        String protocolType = dynamicObject.getString("protocoltype");
        ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
        for (DynamicObject dy : dys) {
          DynamicObject templateDy = dy.getDynamicObject("contracttemplate");
          if (templateDy == null) {
            continue;
          }
          String num = templateDy.getString("number");
          Long id = templateDy.getLong("contracttype.id");
          DynamicObject groupObject = idAndGroupObjectMap.get(id);
          long contractTypeId = groupObject.getLong("group_id");
          if (checkContractType(protocolTypeEnum, contractTypeId)
              || checkOtherContract(protocolTypeEnum, contractTypeId)) {
            nums.add(num);
            continue;
          }
          //其他的都合法
        }
        if (!CollectionUtils.isEmpty(nums)) {
          String protocolMsg = getProtocolMsg(protocolTypeEnum);
          if (HRStringUtils.isNotEmpty(protocolMsg)) {
            String errMsg = String.format(protocolMsg, String.join("、", nums));
            // Keyed by the bill's own id, so a caller can attach each message to its bill.
            resultMap.put(dynamicObject.getLong("id"), errMsg);
          }
        }
      }
    });
    return resultMap;
  }

  /**
   * 校验其他协议
   */
  private boolean checkOtherContract(ProtocolTypeEnum protocolTypeEnum, long contractTypeId) {
    // True means the template is invalid: an FS protocol only accepts the OTHER category.
    return ProtocolTypeEnum.FS == protocolTypeEnum
        && !Objects.equals(ContractTypeCatEnum.OTHER.getPkId(), contractTypeId);
  }

  /**
   * 合规性检查
   *
   * @return 是否存在非法性
   */
  private boolean checkContractType(ProtocolTypeEnum protocolTypeEnum, long contractTypeId) {
    // CON accepts the CON and OTHER categories; YG accepts the EMP and OTHER categories. Any other
    // protocol type always returns false here.
    Set<Long> conSets =
        Sets.newHashSet(ContractTypeCatEnum.CON.getPkId(), ContractTypeCatEnum.OTHER.getPkId());
    Set<Long> ygSets =
        Sets.newHashSet(ContractTypeCatEnum.EMP.getPkId(), ContractTypeCatEnum.OTHER.getPkId());
    // True means the template is invalid. For example, a CON bill whose template is in the EMP
    // category is flagged.
    return (ProtocolTypeEnum.CON == protocolTypeEnum && !conSets.contains(contractTypeId))
        || (ProtocolTypeEnum.YG == protocolTypeEnum && !ygSets.contains(contractTypeId));
  }

  /**
   * Returns a localized message with one %s placeholder for the joined template numbers, or "" for
   * protocol types other than CON, YG and FS.
   */
  public String getProtocolMsg(ProtocolTypeEnum protocolTypeEnum) {
    if (ProtocolTypeEnum.CON == protocolTypeEnum) {
      return ResManager.loadKDString(
          "合同模板“%s”中的合同类型所属合同大类不是劳动合同或者其他附属协议，请修改。",
          "ContractRepository_0", "hr-hlcm-business", new Object[] {});
    } else if (ProtocolTypeEnum.YG == protocolTypeEnum) {
      return ResManager.loadKDString(
          "合同模板“%s”中的合同类型所属合同大类不是用工协议或者其他附属协议，请修改。",
          "ContractRepository_1", "hr-hlcm-business", new Object[] {});
    } else if (ProtocolTypeEnum.FS == protocolTypeEnum) {
      return ResManager.loadKDString(
          "合同模板“%s”中的合同类型所属合同大类不是其他附属协议，请修改。",
          "ContractRepository_2", "hr-hlcm-business", new Object[]{});
    }
    return "";
  }

  /**
   * 补充协议校验合同期限信息
   */
  public String checkCompTaskValid(DynamicObject signDy) {
    // Checks term fields only for bills whose period type is COMPTASK and whose business type is
    // NEW, RENEW or CHANGE. Every other combination returns "".
    DynamicObject periodTypeDy = signDy.getDynamicObject("periodtype");
    String periodUnit = signDy.getString("periodunit");
    BigDecimal period = signDy.getBigDecimal("period");
    Date endDate = signDy.getDate("enddate");
    // A missing period type skips all checks.
    if (HRObjectUtils.isEmpty(periodTypeDy)) {
      return "";
    }
    long pkId = periodTypeDy.getLong("id");
    Set<String> types =
        Sets.newHashSet(
            BusinessTypeEnum.NEW.getCombKey(),
            BusinessTypeEnum.RENEW.getCombKey(),
            BusinessTypeEnum.CHANGE.getCombKey());
    if (ContractPeriodTypeEnum.COMPTASK.getPkId() == pkId) {
      String businessType = signDy.getString("businesstype");
      if (types.contains(businessType)) {
        // The branches run in order. A period of 12 with an empty unit or unit "0" returns the
        // unit message. A missing or zero period with an end date set returns the pairing message.
        // A period of 12 with no end date also returns the pairing message.
        if (!HRObjectUtils.isEmpty(period)
            && period.compareTo(BigDecimal.ZERO) != 0
            && (HRStringUtils.isEmpty(periodUnit) || periodUnit.equals("0"))) {
          // The unit check comes first, so a non-zero period with no unit and no end date reports
          // the unit problem rather than the pairing problem.
          return ResManager.loadKDString(
              "合同期限单位不能为空。",
              "ContractRepository_5",
              "hr-hlcm-business",
              new Object[] {});
        } else if ((HRObjectUtils.isEmpty(period) || period.compareTo(BigDecimal.ZERO) == 0)
            && endDate != null) {
          return ResManager.loadKDString(
              "合同期限与合同结束日期需同时有值或无值，请检查。",
              "ContractRepository_6",
              "hr-hlcm-business",
              new Object[] {});
        } else if (!HRObjectUtils.isEmpty(period)
            && period.compareTo(BigDecimal.ZERO) != 0
            && endDate == null) {
          return ResManager.loadKDString(
              "合同期限与合同结束日期需同时有值或无值，请检查。",
              "ContractRepository_6",
              "hr-hlcm-business",
              new Object[] {});
        }
      }
    }
    return "";
  }

  /**
   * Adds permission and enabled-status filters to the F7 pickers for actual signing company and
   * cancel reason type. Other fields are left unfiltered.
   */
  public void signCompanyAndReasonFilter(BeforeFilterF7SelectEvent args, IFormView view) {
    String fieldName = args.getFieldName();
    Set<String> fieldNames =
        Sets.newHashSet(
            "actualsigncompany.name", "cancelreasontype.name", "oldcontract.actualsigncompany.name");
    if (fieldNames.contains(fieldName)) {
      QFilter filter = null;
      // Both company fields, including the one on the old contract, use the hbss_signcompany
      // permission filter.
      if ("actualsigncompany.name".equals(fieldName)
          || "oldcontract.actualsigncompany.name".equals(fieldName)) {
        filter = PermissionService.getBaseDataFilterByOrg("hbss_signcompany", true);
      } else {
        // For the reason field the view is cast to ListView, so this branch requires a list view.
        // The list's bill form id is passed to the picker as the islistfilter custom parameter.
        Map<String, Object> customParams = args.getCustomParams();
        customParams.put("islistfilter", ((ListView) view).getBillFormId());
        args.setCustomParams(customParams);
        filter = PermissionService.getBaseDataFilterByOrg("hlcm_contractreason", true);
      }
      // Status "C" is added together with the permission filter; both are appended to the picker's
      // existing filters.
      if (filter != null) {
        List<QFilter> qFilterList = args.getQfilters();
        QFilter enableFilter = new QFilter("status", "=", "C");
        qFilterList.add(filter);
        qFilterList.add(enableFilter);
        args.setQfilters(qFilterList);
      }
    }
  }

  public String checkOldContractStatus(
      DynamicObject applyBill, List<DynamicObject> contractObjects, DynamicObject erManFile) {
    // Looks for any contract that is in effect, is the current version, and is a CON or YG
    // protocol.
    Optional<DynamicObject> any = contractObjects.stream()
        .filter(contract -> {
          boolean protocolType = ProtocolTypeEnum.CON.getCombKey().equals(contract.getString("protocoltype"))
              || ProtocolTypeEnum.YG.getCombKey().equals(contract.getString("protocoltype"));
          boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_IN_EFFECT.getCode(), contract.getString("contractstatus"));
          boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            return contractstatus
              && iscurrentversion
              && protocolType;
        }).findAny();

    // When none is found, the message depends on the application's protocol type, CON or YG, and
    // is filled with the employee name and the business type's localized name. Other protocol
    // types return "".
    if (!any.isPresent()) {
      String personName = erManFile.getString("employee.name");
      String businessTypeLocaleName =
          ComboUtils.getComboOptionLocaleName(applyBill, "businesstype");
      if (HRStringUtils.equals(
          ProtocolTypeEnum.CON.getCombKey(), applyBill.getString("protocoltype"))) {
        return String.format(
            Locale.ROOT,
            ResManager.loadKDString(
                "检测到%1$s无生效中的劳动合同档案，不可发起劳动合同%2$s申请。",
                "ContractRepository_7",
                "hr-hlcm-business",
                new Object[] {}),
            personName,
            businessTypeLocaleName);
      } else if (HRStringUtils.equals(
          ProtocolTypeEnum.YG.getCombKey(), applyBill.getString("protocoltype"))) {
        return String.format(
            Locale.ROOT,
            ResManager.loadKDString(
                "检测到%1$s无生效中的用工协议记录，不可发起用工协议%2$s申请。",
                "ContractRepository_8",
                "hr-hlcm-business",
                new Object[] {}),
            personName,
            businessTypeLocaleName);
      }
    }

    return "";
  }

  /**
   * Reads only id and empphone for the given contract id.
   */
  public DynamicObject queryById(long oldcontractId) {
    String properties = "id, empphone";
    return SERVICE_HELPER.queryOriginalOne(properties,
        new QFilter("id", "=", oldcontractId));
  }

  /**
   * 同一个员工、同一个业务角色下是否存在开始日期更晚的用工协议或劳动合同
   */
  public boolean existMoreNew(DynamicObject contract) {
    // True if another current-version, non-FS contract for the same employee and business role
    // starts strictly later than this one.
    long employeeId = contract.getLong("employee.id");
    DynamicObject posTypeDy = contract.getDynamicObject("postype");
    // A missing role or start date is logged and returns false without querying.
    if (HRObjectUtils.isEmpty(posTypeDy)) {
      logger.warn("posTypeDy is null");
      return false;
    }

    Date startDate = contract.getDate("startdate");
    if (Objects.isNull(startDate)) {
      logger.warn("startDate is null");
      return false;
    }
    long posTypeId = posTypeDy.getLong("id");
    long contractId = contract.getLong("id");
    logger.info("employeeId|{},startDate|{},posTypeId|{},contractId|{}",
        employeeId, startDate, posTypeId, contractId);
    // Starting strictly after, rather than on or after, means a contract that starts on the same
    // day does not count as newer. The id condition keeps the contract from matching itself.
    return SERVICE_HELPER.isExists(
        new QFilter[] {
            new QFilter("employee", "=", employeeId),
            new QFilter("startdate", ">", startDate),
            new QFilter("postype", "=", posTypeId),
            new QFilter("iscurrentversion", "=", "1"),
            new QFilter("protocoltype", "not in", ProtocolTypeEnum.FS.getCombKey()),
            // 排除本合同
            new QFilter("id", "!=", contractId)
        });
  }

  /**
   * Thin pass-through to the shared helper, for callers that build their own filters.
   */
  public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
    return this.SERVICE_HELPER.loadDynamicObjectArray(filters);
  }

  /**
   * Returns an unsaved empty object of the helper's entity.
   */
  public DynamicObject generate() {
    return this.SERVICE_HELPER.generateEmptyDynamicObject();
  }

  /**
   * Matches on the contract number in the entry entity rather than on the header number.
   * loadDynamicObject returns one object.
   */
  public DynamicObject queryByContractNo(String contractNo) {
    return this.SERVICE_HELPER.loadDynamicObject(
        new QFilter[] {
            new QFilter("entryentity.contractno", "=", contractNo)
        });
  }

  /**
   * Reads only inquerystatus for the given ids.
   */
  public DynamicObject[] queryByPkValue(List<Object> pkValues) {
    QFilter qFilter = new QFilter("id", "in", pkValues);
    return this.SERVICE_HELPER.query("inquerystatus", new QFilter[] {qFilter});
  }

  /**
   * Saves through the shared helper.
   */
  public void save(DynamicObject[] contracts) {
    this.SERVICE_HELPER.save(contracts);
  }

  /**
   * 根据员工编号、组织、岗位和职位编号查询任职经历
   */
  public DynamicObject[] getAllEmporgRelByInitParams(Set<String> numbers, Set<String> orgNums,
                                                    Set<String> positionNums, Set<String> jobNums) {
    // Looks up current employment relations in hrpi_empposorgrel by employee number and admin org.
    // When positions or jobs are given they are also required; otherwise each employee's primary
    // assignment is used.
    logger.info("getAllErmanFileIdByEmporgRel#numbers={}",
        CollectionUtils.isEmpty(numbers)?"null":numbers.toString());
    QFilter currentQfilter = new QFilter("iscurrentdata", "=", "1");
    QFilter numberQfilter = new QFilter("employee.empnumber", "in", numbers);
    QFilter orgQfilter = new QFilter("adminorg.number", "in", orgNums);
    // Positions and jobs are ORed, so a relation matching either set qualifies. With both sets
    // empty the filter stays null and the primary-assignment branch runs.
    QFilter positionQfilter = null;
    if (!positionNums.isEmpty()) {
      positionQfilter = new QFilter("position.number", "in", positionNums);
    }
    if (!jobNums.isEmpty()) {
      QFilter qFilter = new QFilter("job.number", "in", jobNums);
      // 兼容上一个条件
      positionQfilter = positionQfilter == null ? qFilter : positionQfilter.or(qFilter);
    }
    try {
      DynamicObject[] dys;
      // The explicit branch combines the current-data, number, org and position/job filters.
      if (positionQfilter != null) {
        dys = CommonRepository.query("hrpi_empposorgrel",
            "id,employee,assignment,company,adminorg,position,job,postype,startdate,enddate",
            new QFilter[]{currentQfilter, numberQfilter, orgQfilter, positionQfilter});
        logger.info("getAllErmanFileIdByEmporgRel#positionQfilter={}", positionQfilter);
      } else {
        // 未指定岗位和职位时，按员工的主任职查询
        List<Long> assignmentIdList = numbers.stream()
            .map(number -> {
                // Each employee number causes its own assignment lookup. A number with no result
                // contributes 0L to the list.
                DynamicObject assignmentMag = ContractFileHelper.queryAssignmentMag(number);
                if (assignmentMag == null) {
                  return 0L;
                }
                return assignmentMag.getLong("assignment");
              }
            ).collect(Collectors.toList());
        // This branch does not apply the org filter. It returns the primary, latest-in-sequence,
        // current and undeleted relation of each assignment.
        dys = CommonRepository.query("hrpi_empposorgrel",
            "id,employee,assignment,company,adminorg,position,job,postype,startdate,enddate",
            new QFilter[]{new QFilter("assignment", "in", assignmentIdList),
                new QFilter("isprimary","=", "1"),
                new QFilter("isseqlatestrecord","=", "1"),
                new QFilter("iscurrentdata", "=", "1"),
                new QFilter("isdeleted","=", "0")});
        logger.info("getAllErmanFileIdByEmporgRel#assignmentIdList={}", assignmentIdList);
      }
      logger.info("getAllErmanFileIdByEmporgRel#result={}",ArrayUtils.isNotEmpty(dys)?dys.length:"0");
      return dys;
    } catch (Exception ext) {
      // Any failure in either branch is logged and rethrown as a KDBizException carrying only the
      // original message.
      logger.error("getAllErmanFileIdByEmporgRel#error:", ext);
      throw new KDBizException(ext.getMessage());
    }
  }

  /**
   * 员工是否存在已签合同
   *
   * @param employeeId 员工id
   * @return 是否存在
   */
  public boolean existSignedContract(Long employeeId) {
    // True if a current-version contract of protocol type "1" or "2" exists for the employee with
    // a status other than "-1".
    QFilter employeeIdFilter = new QFilter("employee.id", "=", employeeId);
    QFilter contractStatus = new QFilter("contractstatus", "!=", "-1");
    QFilter protocolTypeFilter = new QFilter("protocoltype", "in", new String[] {"1", "2"});
    QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");

    return SERVICE_HELPER.isExists(
        new QFilter[] {
            employeeIdFilter,
            contractStatus,
            protocolTypeFilter,
            isCurrentVersionFilter
        }
    );
  }
}
