/*
 * Loads an employee's existing contract applications, current contract archive records, assignment
 * and entry-date data, and runs a set of checks on contract signing applications. Each check
 * returns a localized message, or an empty string when the check passes; batch variants return a
 * map from bill id to message and leave out bills that pass. The single-bill checks share one
 * five-argument signature that takes, in order, the bill and the four slots of the list built by
 * getInfoByEmp or getInfoListByEmp. The batch checks take maps pre-grouped by employee id and
 * assignment id instead. Other members cover date-order and probation-period checks, contract
 * number assignment and uniqueness, revoke checks, and cross-business checks through a remote HR
 * service whose answer is cached per employee.
 */
package kd.hr.hlcm.business.domian.repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.domian.utils.ProxyUtils;
import kd.hr.hlcm.common.entity.NoticeEntity;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.DateTimeUnitEnum;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.hr.hlcm.common.utils.DateUtil;
import kd.hr.hlcm.common.utils.IDCardUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.sdk.hr.hlcm.common.constants.HLCMContractApplyConstants;
import kd.sdk.hr.hlcm.common.enums.BillStatusEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * @description: 合同签订申请
 */
public class ContractSignApplyRepository {
    /**
     * Logger shared by every method; several checks log only the case where they return early
     * without a message.
     */
    private static final Log LOG = LogFactory.getLog(ContractSignApplyRepository.class);

    /**
     * 单据状态：暂存、重新提交、已提交、审批中
     */
    private static final Set<String> IN_BILL_STATUS = Collections.unmodifiableSet(
            new HashSet<>(
                    Arrays.asList(
                            BillStatusEnum.STATUS_STAGING.getCode(),
                            BillStatusEnum.STATUS_RESUBMIT.getCode(),
                            BillStatusEnum.STATUS_SUBMITED.getCode(),
                            BillStatusEnum.STATUS_APPROVED.getCode()
                    )
            )
    );

    /**
     * 处理状态：待提交、处理中
     */
    private static final Set<String> IN_HANDLE_STATUS = Collections.unmodifiableSet(
            new HashSet<>(
                    Arrays.asList(
                            HandleStatusEnum.TOSUBMIT.getCombKey(),
                            HandleStatusEnum.PROCESSIN.getCombKey()
                    )
            )
    );

    /**
     * Created eagerly when the class loads and handed out by getInstance. The instance has no
     * fields of its own, so all calls share only the static helpers and constants.
     */
    private static final ContractSignApplyRepository CONTRACT_SIGN_APPLY_REPOSITORY = new ContractSignApplyRepository();

    /**
     * 流程状态: 2 非终止
     */
    private static final String PROCESS_STATUS_NON_TERMINATE_FLAG = "2";

    /**
     * 签署状态: 7-已作废
     */
    private static final String SIGN_STATUS_CANCEL = "7";
    /**
     * Task status that the batch revoke check treats as finished.
     */
    private static final String COMPLETED = "COMPLETED";
    /**
     * Task status that both revoke checks treat as final: any activity in this state blocks the
     * revoke.
     */
    private static final String TERMINATED = "TERMINATED";

    /**
     * Private, so the only instance is the one held in CONTRACT_SIGN_APPLY_REPOSITORY.
     */
    private ContractSignApplyRepository() {
    }

    /**
     * 获取实例
     */
    public static ContractSignApplyRepository getInstance() {
        // Always returns the same eagerly built instance.
        return CONTRACT_SIGN_APPLY_REPOSITORY;
    }

    /**
     * Bound to the application entity hlcm_contractapplybase. Bill status reads, revoke checks,
     * contract-number uniqueness checks and lookup by contract number all go through it.
     */
    public static final HRBaseServiceHelper CONTRACT_APPLY_HELPER =
            new HRBaseServiceHelper("hlcm_contractapplybase");

    /**
     * Bound to the contract archive entity hlcm_contractsource; isContractCrossValidate queries
     * current-version archive rows through it.
     */
    public static final HRBaseServiceHelper CONTRACT_HELPER = new HRBaseServiceHelper("hlcm_contractsource");

    /**
     * A plain ArrayList filled once by the static block below, in insertion order. Unlike the
     * status sets above it is not wrapped as unmodifiable, so anything that adds to it changes it
     * for every reader.
     */
    public static final List<String> FIELD_KEYS = new ArrayList<>();

    static {
        //合同签订申请表
        FIELD_KEYS.add("billno"); //单据编号
        FIELD_KEYS.add("businesstype"); //业务类型
        FIELD_KEYS.add("signstatus"); //签署状态
        FIELD_KEYS.add("businessstatus");
        FIELD_KEYS.add("handlestatus");  //处理状态
        // Dotted keys such as activityins.id read a property through a referenced object rather
        // than a column of the bill itself.
        FIELD_KEYS.add("activityins.id");
        FIELD_KEYS.add("assignment");
        FIELD_KEYS.add("startdate");
        FIELD_KEYS.add("enddate");
        FIELD_KEYS.add("signeddate");
        FIELD_KEYS.add("oldcontract");
        FIELD_KEYS.add("protocoltype"); //协议类型
        FIELD_KEYS.add("empname");  //员工姓名
        FIELD_KEYS.add("empnumber");  //员工编号
        FIELD_KEYS.add("periodtype"); //合同期限类型
        FIELD_KEYS.add("number");
        FIELD_KEYS.add("period"); //合同期限
        FIELD_KEYS.add("probationperiod");
        FIELD_KEYS.add("probationunit");
        FIELD_KEYS.add("probationperiodunit");
        FIELD_KEYS.add("contractnumber"); //合同编号
        FIELD_KEYS.add("entrydate"); //入职日期
        FIELD_KEYS.add("postype"); //岗位类型
        FIELD_KEYS.add("periodunit"); //期限单位
        FIELD_KEYS.add("signway"); // 签署方式
        FIELD_KEYS.add("actualsigncompany"); //实际签署单位
        // Keys prefixed with entryentity address fields of the entry rows, not the bill header.
        FIELD_KEYS.add("entryentity.contracttemplate"); // 分录-合同模板
        FIELD_KEYS.add("entryentity.texthis");

    }

    /**
     * 查询员工的签订申请、合同档案、任职及档案信息
     *
     * @param dynamicObject 业务申请数据
     * @return 签订申请、合同档案、任职、档案信息
     */
    public List<Object> getInfoByEmp(DynamicObject dynamicObject) {
        // The result is positional: slot 0 holds all of the employee's applications, slot 1 their
        // current-version archive contracts, slot 2 the assignment, and slot 3 a map with
        // postype_id and startdate. Every five-argument validator reads these slots in exactly
        // this order.
        List<Object> resultData = new ArrayList<>();
        // Expects the bill to carry an assignment, because the employee id is read from it on the
        // next line.
        DynamicObject assignment = dynamicObject.getDynamicObject("assignment");
        // 员工
        long employeeId = assignment.getLong("employee.id");

        // Applications are filtered only by employee, across every bill and handle status; each
        // validator applies its own status and post-type conditions afterwards.
        QFilter personFilter = new QFilter("employee", "=", employeeId);
        // Only current-version archive rows are loaded, so a validator's own iscurrentversion test
        // always holds for these rows.
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");

        HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

        // Arrays.asList wraps the queried array in a fixed-size list, so a consumer cannot add to
        // or remove from it.
        final List<DynamicObject> applyObjects = Arrays.asList(
                applyHelper.query("ermanorg,billno,protocoltype,billstatus,handlestatus,postype,businesstype,employee.id", new QFilter[]{personFilter}));
        final List<DynamicObject> contractObjects = Arrays.asList(
                contractHelper.query("protocoltype,contractstatus,iscurrentversion,postype,signstatus,startdate,planenddate,enddate,lastplanenddate,number,businesstype,employee.id", new QFilter[]{personFilter, versionFilter}));

        Map<String, Object> erManFileInfo = new HashMap<>();
        // Post type comes from the primary assignment relation. It is an empty string when there
        // is none, and validators compare its String.valueOf form with each contract's postype.id.
        erManFileInfo.put("postype_id", getPostypeIdString(assignment.getLong("id")));
        // Entry date of the employee, or null when no entry relation exists.
        // isCheckContractUseStartDate reads this value back as the use start date.
        erManFileInfo.put("startdate", getEntryDate(employeeId));

        resultData.add(applyObjects);
        resultData.add(contractObjects);
        resultData.add(assignment);
        resultData.add(erManFileInfo);

        return resultData;
    }

    /**
     * Only the first primary relation returned is used; an empty or null array yields an empty
     * string instead of an id.
     */
    private String getPostypeIdString(long assignmentId) {
        DynamicObject[] empposorgrels = AssignmentRepository.getInstance().getPrimaryEmpposorgrel(Collections.singletonList(assignmentId));
        return HRArrayUtils.isEmpty(empposorgrels) ? "" : empposorgrels[0].getString("postype.id");
    }

    /**
     * Returns null rather than throwing when the employee has no entry relation, so callers must
     * accept a missing entry date.
     */
    private Date getEntryDate(long employeeId) {
        DynamicObject empentrel = EmployeeRepository.getInstance().getEmpentrel(employeeId);
        return Objects.isNull(empentrel) ? null : empentrel.getDate("entrydate");
    }

    /**
     * 批量查询员工的签订申请、合同档案、任职及档案信息
     *
     * @param dynamicObjects 业务申请数据
     * @return key：业务申请数据；val：签订申请、合同档案、任职、档案信息
     */
    public Map<DynamicObject, List<Object>> getInfoListByEmp(List<DynamicObject> dynamicObjects, OperateOption operateOption) {
        // The presence of the embed_parent_info variable, whatever its value, selects the
        // embedded-panel path. That path takes assignment, employee, post type and entry date from
        // JSON carried in the option instead of querying assignment relations.
        if (operateOption != null && operateOption.containsVariable("embed_parent_info")) {
            return getInfoListByEmbedPanel(dynamicObjects, operateOption);
        }
        return getInfoListByEmpOriginal(dynamicObjects);
    }

    /**
     * Batch form of getInfoByEmp: it runs one query per source for all bills, then splits the rows
     * per employee so each bill gets the same four-slot list.
     */
    private Map<DynamicObject, List<Object>> getInfoListByEmpOriginal(List<DynamicObject> dynamicObjects) {
        Map<DynamicObject, List<Object>> resultMap = new HashMap<>();
        // A Set, so an employee who appears on several bills is queried only once.
        Set<Long> personIds = dynamicObjects.stream().map(dy -> dy.getLong("assignment.employee.id")).collect(Collectors.toSet());

        // Assignment ids are kept as a list, duplicates included, and passed to the primary
        // relation lookup in one call.
        List<Long> idSet = dynamicObjects.stream().map(dy -> dy.getLong("assignment.id")).collect(Collectors.toList());

        QFilter personFilter = new QFilter("employee", "in", personIds);
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");

        HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

        final List<DynamicObject> applyObjects = Arrays.asList(
                applyHelper.query("billno,protocoltype,billstatus,handlestatus,postype,businesstype,empnumber,employee.id", new QFilter[]{personFilter}));
        // Grouping by employee id leaves no key for employees without applications; the assembly
        // step below turns that absence into an empty list.
        Map<Long, List<DynamicObject>> applyObjectMap =
                applyObjects.stream().collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));

        final List<DynamicObject> contractObjects = Arrays.asList(
                contractHelper.query("protocoltype,contractstatus,iscurrentversion,postype,signstatus,startdate,planenddate,enddate,lastplanenddate,number,businesstype,empnumber,employee.id", new QFilter[]{personFilter, versionFilter}));
        Map<Long, List<DynamicObject>> contractObjectMap =
                contractObjects.stream().collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));

        Map<Long, Map<String, Object>> erManFileInfoMap = new HashMap<>();
        DynamicObject[] emps = AssignmentRepository.getInstance().getPrimaryEmpposorgrel(idSet);
        // Keyed by assignment_id. When several relations share an assignment, the merge function
        // keeps the first one returned.
        Map<Long, DynamicObject> getEmpposorgrelMap = Arrays.stream(emps).collect(
                Collectors.toMap(dy -> dy.getLong("assignment_id"),
                                v -> v, (k1, k2) -> k1
                        )
                );
        // Entry relations for all employees are read in one call and then keyed by employee id,
        // with the first relation kept on duplicates.
        DynamicObject[] empentrels = EmployeeRepository.getInstance().getEmpentrels(new ArrayList<>(personIds));
        Map<Long, DynamicObject> getEmpentrelMap = Arrays.stream(empentrels).collect(
                Collectors.toMap(dy -> dy.getLong("employee.id"),
                        v -> v, (k1, k2) -> k1
                )
        );

        // Builds the slot-3 map for each bill, keyed by the bill's id. The lookups use the bill's
        // underscore-form properties assignment_id and employee_id; a missing relation yields an
        // empty post type and a null start date.
        dynamicObjects.forEach(dy -> {
            Map<String, Object> map = new HashMap<>();
            DynamicObject empposorgrel = getEmpposorgrelMap.get(dy.getLong("assignment_id"));
            DynamicObject empentrel = getEmpentrelMap.get(dy.getLong("employee_id"));
            map.put("postype_id", Objects.isNull(empposorgrel) ? "" : empposorgrel.getString("postype.id"));
            map.put("startdate", Objects.isNull(empentrel) ? null : empentrel.getDate("entrydate"));
            erManFileInfoMap.put(dy.getLong("id"), map);
        });

        // Optional.ofNullable(...).orElseGet gives every bill an empty list or map instead of
        // null, so validators can stream the slots without null checks.
        dynamicObjects.forEach(dy -> {
            List<Object> resultData = new ArrayList<>();
            long personId = dy.getLong("employee.id");
            resultData.add(Optional.ofNullable(applyObjectMap.get(personId)).orElseGet(ArrayList::new));
            resultData.add(Optional.ofNullable(contractObjectMap.get(personId)).orElseGet(ArrayList::new));
            DynamicObject assignment = dy.getDynamicObject("assignment");
            resultData.add(assignment);
            resultData.add(Optional.ofNullable(erManFileInfoMap.get(dy.getLong("id"))).orElseGet(HashMap::new));
            // Each bill object itself is the map key, so callers look results up with the same
            // instances they passed in.
            resultMap.put(dy, resultData);
        });

        return resultMap;
    }

    /**
     * Embedded-panel variant. The option variable holds a JSON object keyed by contract number,
     * and each value is an object whose fields assignment, employee, postype and entrydate replace
     * the data that getInfoListByEmpOriginal would query.
     */
    private Map<DynamicObject, List<Object>> getInfoListByEmbedPanel(List<DynamicObject> dynamicObjects, OperateOption operateOption) {
        Map<DynamicObject, List<Object>> resultMap = new HashMap<>();
        String embedParentInfoStr = operateOption.getVariableValue("embed_parent_info", "");
        // If the option variable does not parse to a JSON object, the loop below fails; no
        // fallback to the original path exists here.
        JSONObject embedParentInfoWrapper = JSONObject.parseObject(embedParentInfoStr);
        Map<String, JSONObject> parentInfoMap = Maps.newHashMapWithExpectedSize(dynamicObjects.size());
        for (Map.Entry<String, Object> entry : embedParentInfoWrapper.entrySet()) {
            // Each value is cast to JSONObject, so any entry whose value is not an object throws
            // ClassCastException.
            parentInfoMap.put(entry.getKey(), (JSONObject) entry.getValue());
        }

        // fastjson's getLongValue returns 0 for an absent key, so the non-zero test below skips
        // bills whose JSON lacks an assignment.
        Set<Object> assignmentIds = new HashSet<>();
        for (DynamicObject dy : dynamicObjects) {
            JSONObject parentInfo = parentInfoMap.get(dy.getString("contractnumber"));
            if (parentInfo != null) {
                long assignmentId = parentInfo.getLongValue("assignment");
                if (assignmentId != 0) {
                    assignmentIds.add(assignmentId);
                }
            }
        }
        if (!assignmentIds.isEmpty()) {
            // One cache load covers every referenced assignment, read through the
            // hrpi_assignmentf7query form.
            Map<Object, DynamicObject> assignmentCacheMap = BusinessDataServiceHelper
                    .loadFromCache(assignmentIds.toArray(), "hrpi_assignmentf7query");
            for (DynamicObject dy : dynamicObjects) {
                JSONObject parentInfo = parentInfoMap.get(dy.getString("contractnumber"));
                if (parentInfo != null) {
                    long assignmentId = parentInfo.getLongValue("assignment");
                    if (assignmentId != 0 && assignmentCacheMap != null) {
                        DynamicObject assignment = assignmentCacheMap.get(assignmentId);
                        if (assignment != null) {
                            // Replaces the bill's assignment with the cached object. This must
                            // happen before personIds is computed below, because that step reads
                            // assignment.employee.id through the replaced object.
                            dy.set("assignment", assignment);
                        }
                    }
                }
            }
        }

        // Same two-pass pattern as the assignments: first collect non-zero ids, then load them
        // once and write them back onto the bills.
        Set<Object> employeeIds = new HashSet<>();
        for (DynamicObject dy : dynamicObjects) {
            JSONObject parentInfo = parentInfoMap.get(dy.getString("contractnumber"));
            if (parentInfo != null) {
                long employeeId = parentInfo.getLongValue("employee");
                if (employeeId != 0) {
                    employeeIds.add(employeeId);
                }
            }
        }
        if (!employeeIds.isEmpty()) {
            Map<Object, DynamicObject> employeeCacheMap = BusinessDataServiceHelper
                    .loadFromCache(employeeIds.toArray(), "hrpi_employeenewf7query");
            for (DynamicObject dy : dynamicObjects) {
                JSONObject parentInfo = parentInfoMap.get(dy.getString("contractnumber"));
                if (parentInfo != null) {
                    long employeeId = parentInfo.getLongValue("employee");
                    if (employeeId != 0 && employeeCacheMap != null) {
                        DynamicObject employee = employeeCacheMap.get(employeeId);
                        if (employee != null) {
                            // Sets the bill's employee from the cache, so the assembly step's
                            // employee.id read resolves to the JSON-supplied employee.
                            dy.set("employee", employee);
                        }
                    }
                }
            }
        }

        // Zero ids are dropped, so a bill without a resolvable employee is excluded from the
        // queries and simply gets empty lists.
        Set<Long> personIds = dynamicObjects.stream()
                .map(dy -> dy.getLong("assignment.employee.id"))
                .filter(id -> id != 0)
                .collect(Collectors.toSet());

        Map<Long, List<DynamicObject>> applyObjectMap;
        Map<Long, List<DynamicObject>> contractObjectMap;
        // When no employee resolved, the queries are skipped and empty maps are used, instead of
        // running an in-filter over an empty set.
        if (!personIds.isEmpty()) {
            QFilter personFilter = new QFilter("employee", "in", personIds);
            QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");

            HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
            HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

            final List<DynamicObject> applyObjects = Arrays.asList(
                    applyHelper.query("billno,protocoltype,billstatus,handlestatus,postype,businesstype,empnumber,employee.id", new QFilter[]{personFilter}));
            applyObjectMap =
                    applyObjects.stream().collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));

            final List<DynamicObject> contractObjects = Arrays.asList(
                    contractHelper.query("protocoltype,contractstatus,iscurrentversion,postype,signstatus,startdate,planenddate,enddate,lastplanenddate,number,businesstype,empnumber,employee.id", new QFilter[]{personFilter, versionFilter}));
            contractObjectMap = contractObjects.stream().collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
        } else {
            applyObjectMap = new HashMap<>();
            contractObjectMap = new HashMap<>();
        }

        // The slot-3 map here comes from the JSON rather than from queries. Because getLongValue
        // turns a missing postype into 0, the post type becomes the string "0", not the empty
        // string the original path uses.
        Map<Long, Map<String, Object>> erManFileInfoMap = new HashMap<>();
        dynamicObjects.forEach(dy -> {
            Map<String, Object> map = new HashMap<>();
            JSONObject parentInfo = parentInfoMap.get(dy.getString("contractnumber"));
            if (parentInfo != null) {
                map.put("postype_id", String.valueOf(parentInfo.getLongValue("postype")));
                long entryDateTimestamp = parentInfo.getLongValue("entrydate");
                // entrydate is read as epoch milliseconds and converted with
                // HRDateTimeUtils.convertDate; a value of 0, including an absent field, gives a
                // null start date.
                map.put("startdate", entryDateTimestamp != 0 ? HRDateTimeUtils.convertDate(entryDateTimestamp) : null);
            } else {
                map.put("postype_id", "");
                map.put("startdate", null);
            }
            erManFileInfoMap.put(dy.getLong("id"), map);
        });

        // Assembly matches getInfoListByEmpOriginal, but employee.id here resolves through the
        // employee that the JSON pass may have replaced.
        dynamicObjects.forEach(dy -> {
            List<Object> resultData = new ArrayList<>();
            long personId = dy.getLong("employee.id");
            resultData.add(Optional.ofNullable(applyObjectMap.get(personId)).orElseGet(ArrayList::new));
            resultData.add(Optional.ofNullable(contractObjectMap.get(personId)).orElseGet(ArrayList::new));
            DynamicObject assignment = dy.getDynamicObject("assignment");
            resultData.add(assignment);
            resultData.add(Optional.ofNullable(erManFileInfoMap.get(dy.getLong("id"))).orElseGet(HashMap::new));
            resultMap.put(dy, resultData);
        });

        return resultMap;
    }

    /**
     * Passing a null option always selects the original query-based path.
     */
    public Map<DynamicObject, List<Object>> getInfoListByEmp(List<DynamicObject> dynamicObjects) {
        return getInfoListByEmp(dynamicObjects, null);
    }

    /**
     * 校验员工在途的签订申请-在途校验（劳动合同申请）
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isContractInValueValidate(DynamicObject dynamicObject,
                                            List<DynamicObject> applyObjects,
                                            List<DynamicObject> contractObjects,
                                            DynamicObject assignment,
                                            Map<String, Object> erManFileInfo) {
        // Finds the first other in-flight labor-contract application for the same post type. It
        // must be protocol type CON, have a bill status in IN_BILL_STATUS and a handle status in
        // IN_HANDLE_STATUS, have a different id, and match this bill's post type.
        Optional<DynamicObject> first = applyObjects.stream().filter(contract -> {
            final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), contract.getString("protocoltype"));
            final boolean billStatus = IN_BILL_STATUS.contains(contract.getString("billstatus"));
            final boolean handlestatus = IN_HANDLE_STATUS.contains(contract.getString("handlestatus"));
            // Despite its name, idequals is true when the ids differ, so a saved bill never blocks
            // itself.
            final boolean idequals = !HRStringUtils.equals(dynamicObject.getString("id"), contract.getString("id"));
            // String.valueOf turns a missing postype_id into the text "null", which does not equal
            // a real id, so such a bill finds no match.
            final boolean postypeequals = HRStringUtils.equals(
                    String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));
            return protocoltype && billStatus && handlestatus && idequals && postypeequals;
        }).findFirst();
        // The message names the blocking bill's business type and number. The last placeholder
        // joins this bill's protocol-type text and business-type text.
        if (first.isPresent()) {
            String businessTypeName = BusinessTypeEnum.getValueByKey(first.get().getString("businesstype"));
            String billNo = first.get().getString("billno");
            String protocolType = dynamicObject.getString("protocoltype");
            String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocolType);
            String businessType = dynamicObject.getString("businesstype");
            String businessTypeDesc = BusinessTypeEnum.getValueByKey(businessType);
            String billDesc = protocolTypeDesc.concat(businessTypeDesc);
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有进行中的劳动合同%2$s申请，单据编号为“%3$s”，不可再发起%4$s申请。", "ContractSignApplyRepository_0", "hr-hlcm-business", new Object[0]),
                    assignment.getString("employee.name"),
                    businessTypeName,
                    billNo,
                    billDesc);
        }
        // An empty string means the check passed; callers test for emptiness rather than null.
        return "";
    }

    /**
     * 校验员工在途的签订申请-在途校验（劳动合同申请）
     *
     * @param dynamicObjectList    业务申请数据
     * @param empIdAndApplyDyListMap key值：employee;val值：员工在途的业务申请
     * @return 校验结果
     */
    public Map<Long,String> isContractInValueValidateBatch(List<DynamicObject> dynamicObjectList,
                                            Map<Long, List<DynamicObject>> empIdAndApplyDyListMap,
                                            Map<Long, DynamicObject> assignmentIdAndAssignment) {
        // Batch form of isContractInValueValidate. Post type comes from assignmentIdAndAssignment,
        // keyed by assignment id, instead of from a slot-3 map.
        Map<Long,String> result = new HashMap<>(16);
        dynamicObjectList.forEach(dynamicObject->{

            long empId = dynamicObject.getLong("employee.id");
            long assignmentId = dynamicObject.getLong("assignment.id");

            DynamicObject empposorgrel = assignmentIdAndAssignment.get(assignmentId);
            // A missing relation gives an empty post type, which only matches applications whose
            // postype.id is also empty.
            String postype_id = Objects.isNull(empposorgrel) ? "" : empposorgrel.getString("postype.id");


            List<DynamicObject> applyObjects = empIdAndApplyDyListMap.get(empId);
            // Bills whose employee has no applications in the map are skipped and get no entry in
            // the result.
            if(CollectionUtils.isEmpty(applyObjects)){
                return;
            }

            Optional<DynamicObject> first = applyObjects.stream().filter(contract -> {
                final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), contract.getString("protocoltype"));
                final boolean billStatus = IN_BILL_STATUS.contains(contract.getString("billstatus"));
                final boolean handlestatus = IN_HANDLE_STATUS.contains(contract.getString("handlestatus"));
                // The bill id is turned into text via its long value, so that it compares with
                // contract.getString("id") in the same form.
                final boolean idequals = !HRStringUtils.equals(String.valueOf(dynamicObject.getLong("id")), contract.getString("id"));
                final boolean postypeequals = HRStringUtils.equals(postype_id, contract.getString("postype.id"));
                return protocoltype && billStatus && handlestatus && idequals && postypeequals;
            }).findFirst();
            if (first.isPresent()) {
                String businessTypeName = BusinessTypeEnum.getValueByKey(first.get().getString("businesstype"));
                String billNo = first.get().getString("billno");
                String protocolType = dynamicObject.getString("protocoltype");
                String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocolType);
                String businessType = dynamicObject.getString("businesstype");
                String businessTypeDesc = BusinessTypeEnum.getValueByKey(businessType);
                String billDesc = protocolTypeDesc.concat(businessTypeDesc);
                // The employee name is read from the relation row found above, not from the bill.
                String errorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s已有进行中的劳动合同%2$s申请，单据编号为“%3$s”，不可再发起%4$s申请。", "ContractSignApplyRepository_0", "hr-hlcm-business", new Object[0]),
                        empposorgrel.getString("employee.name"),
                        businessTypeName,
                        billNo,
                        billDesc);
                // Keyed by the bill id, parsed from its string form.
                result.put(Long.valueOf(dynamicObject.getString("id") ),errorMsg);
            }
        });
        return result;
    }

    /**
     * 劳动合同申请  合同续签申请  在途校验 “无劳动合同档案” 校验项
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isContractExistValidate(DynamicObject dynamicObject,
                                          List<DynamicObject> applyObjects,
                                          List<DynamicObject> contractObjects,
                                          DynamicObject assignment,
                                          Map<String, Object> erManFileInfo) {
        // Passes as soon as any current-version CON archive record with the same post type exists.
        // The message is returned only when none is found.
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
            final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), contract.getString("protocoltype"));
            final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            final boolean postypeequals = HRStringUtils.equals(
                    String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));

            // iscurrentversion repeats a filter already applied by the queries in getInfoByEmp and
            // getInfoListByEmp, so it holds for every row supplied by those methods.
            return protocoltype && iscurrentversion && postypeequals;
        }).findAny();
        if (!any.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s无劳动合同档案，不可发起劳动合同%2$s申请。", "ContractSignApplyRepository_1", "hr-hlcm-business", new Object[0]),
                    assignment.getString("employee.name"),
                    BusinessTypeEnum.getValueByKey(businessType));
        }

        return "";
    }

    /**
     * 用工协议申请  在途校验 “无用工协议记录” 校验项
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isEmpProtocolExistValidate(DynamicObject dynamicObject,
                                             List<DynamicObject> applyObjects,
                                             List<DynamicObject> contractObjects,
                                             DynamicObject assignment,
                                             Map<String, Object> erManFileInfo) {
        // The post type text is computed once, outside the stream, and then compared with each
        // contract.
        String posTypeId = String.valueOf(erManFileInfo.get("postype_id"));
        // Same rule as isContractExistValidate, applied to YG protocol records instead of CON.
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
            final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
            final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            final boolean postypeequals = HRStringUtils.equals(posTypeId, contract.getString("postype.id"));

            return protocoltype && iscurrentversion && postypeequals;
        }).findAny();
        if (!any.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s无用工协议记录，不可发起用工协议%2$s申请。", "ContractSignApplyRepository_2", "hr-hlcm-business", new Object[0]),
                    assignment.getString("employee.name"),
                    BusinessTypeEnum.getValueByKey(businessType));
        }

        return "";
    }

    /**
     * 劳动合同申请  合同续签申请  在途校验 “当前最新的合同档案已失效” 校验项
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isContractNewestValueValidate(DynamicObject dynamicObject,
                                                List<DynamicObject> applyObjects,
                                                List<DynamicObject> contractObjects,
                                                DynamicObject assignment,
                                                Map<String, Object> erManFileInfo) {
        // Chooses the newest matching CON record with buildNewestComparator: status string first,
        // then start date, then id. The check fails only when that single newest record has the
        // no-effect status; older no-effect records never block.
        Optional<DynamicObject> newestContract = contractObjects.stream().filter(contract -> {
            final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), contract.getString("protocoltype"));
            final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            final boolean postypeequals = HRStringUtils.equals(
                    String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));

            return protocoltype && iscurrentversion && postypeequals;
        }).max(buildNewestComparator());

        if (newestContract.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            String contractStatus = newestContract.get().getString("contractstatus");
            // No matching record at all passes here; isContractExistValidate reports that case
            // separately.
            if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s当前最新的劳动合同档案已失效，不可发起劳动合同%2$s申请。", "ContractSignApplyRepository_3", "hr-hlcm-business", new Object[0]),
                        assignment.getString("employee.name"),
                        BusinessTypeEnum.getValueByKey(businessType));
            }
        }

        return "";
    }

    /**
     * 用工协议申请  在途校验 “当前最新的用工协议记录已失效” 校验项
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isProtocolNewestValueValidate(DynamicObject dynamicObject,
                                                List<DynamicObject> applyObjects,
                                                List<DynamicObject> contractObjects,
                                                DynamicObject assignment,
                                                Map<String, Object> erManFileInfo) {
        String postypeId = String.valueOf(erManFileInfo.get("postype_id"));
        // YG counterpart of isContractNewestValueValidate; post type is computed once before
        // streaming.
        Optional<DynamicObject> newestContract = contractObjects.stream().filter(contract -> {
            final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
            final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            final boolean postypeequals = HRStringUtils.equals(postypeId, contract.getString("postype.id"));

            return protocoltype && iscurrentversion && postypeequals;
        }).max(buildNewestComparator());

        if (newestContract.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            String contractStatus = newestContract.get().getString("contractstatus");
            if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s当前最新的用工协议记录已失效，不可发起用工协议%2$s申请。", "ContractSignApplyRepository_4", "hr-hlcm-business", new Object[0]),
                        assignment.getString("employee.name"),
                        BusinessTypeEnum.getValueByKey(businessType));
            }
        }

        return "";
    }

    /**
     * 劳动合同申请  合同续签申请  在途校验 “已有待生效的劳动合同档案” 校验项
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isContractToBeValueValidate(DynamicObject dynamicObject,
                                              List<DynamicObject> applyObjects,
                                              List<DynamicObject> contractObjects,
                                              DynamicObject assignment,
                                              Map<String, Object> erManFileInfo) {

        // Fails when any current-version CON record with the same post type is pending. Any one
        // such record is enough, so findAny is used.
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
                    final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), contract.getString("protocoltype"));
                    final boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_PENDING.getCode(), contract.getString("contractstatus"));
                    final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
                    final boolean postypeequals = HRStringUtils.equals(
                            String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));

                    return protocoltype && contractstatus && iscurrentversion && postypeequals;
                }
        ).findAny();

        if (any.isPresent()) {
            String protocolType = dynamicObject.getString("protocoltype");
            String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocolType);
            String businessType = dynamicObject.getString("businesstype");
            // The application description joins the bill's protocol-type text and business-type
            // text with no separator.
            String applyDesc = protocolTypeDesc.concat(BusinessTypeEnum.getValueByKey(businessType));
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有待生效的劳动合同档案，不可发起%2$s申请。", "ContractSignApplyRepository_5", "hr-hlcm-business", new Object[0]),
                    assignment.getString("employee.name"),
                    applyDesc);
        }

        return "";
    }

    /**
     * 劳动合同申请  合同续签申请  在途校验 “已有待生效的劳动合同档案” 校验项
     *
     * @param dynamicObjectList           业务申请数据
     * @param empIdAndContractObjectListMap contractObjects     员工在途的合同
     * @return 校验结果
     */
    public Map<Long,String> isContractToBeValueValidateBatch(List<DynamicObject> dynamicObjectList,
                                                      Map<Long, List<DynamicObject>> empIdAndContractObjectListMap,
                                                      Map<Long, DynamicObject> assignmentIdAndAssignment) {
        // Batch form of isContractToBeValueValidate. Results are keyed by bill id and include only
        // failing bills.
        Map<Long,String> result = new HashMap<>(16);

        dynamicObjectList.forEach(dynamicObject->{

            long empId = dynamicObject.getLong("employee.id");
            long assignmentId = dynamicObject.getLong("assignment.id");
            List<DynamicObject> contractObjects = empIdAndContractObjectListMap.get(empId);

            DynamicObject empposorgrel = assignmentIdAndAssignment.get(assignmentId);
            String postype_id = Objects.isNull(empposorgrel) ? "" : empposorgrel.getString("postype.id");

            // A null list means the employee has no archive records at all, so the bill passes.
            if (contractObjects == null) {
                return;
            }

            // The relation row's post type is used; a missing relation gives an empty string,
            // which matches no real postype.id.
            Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
                        final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), contract.getString("protocoltype"));
                        final boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_PENDING.getCode(), contract.getString("contractstatus"));
                        final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
                        final boolean postypeequals = HRStringUtils.equals(postype_id, contract.getString("postype.id"));

                        return protocoltype && contractstatus && iscurrentversion && postypeequals;
                    }
            ).findAny();

            if (any.isPresent()) {
                String protocolType = dynamicObject.getString("protocoltype");
                String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocolType);
                String businessType = dynamicObject.getString("businesstype");
                String applyDesc = protocolTypeDesc.concat(BusinessTypeEnum.getValueByKey(businessType));
                String errMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s已有待生效的劳动合同档案，不可发起%2$s申请。", "ContractSignApplyRepository_5", "hr-hlcm-business", new Object[0]),
                        empposorgrel.getString("employee.name"),
                        applyDesc);
                result.put(dynamicObject.getLong("id"),errMsg);
            }
        });

        return result;
    }

    /**
     * 劳动合同申请  合同续签申请  在途校验 “已有生效中的劳动合同档案” 校验项
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isContractValuingValidate(DynamicObject dynamicObject,
                                            List<DynamicObject> applyObjects,
                                            List<DynamicObject> contractObjects,
                                            DynamicObject assignment,
                                            Map<String, Object> erManFileInfo) {
        // Records whose sign status is DISCARD_SIGNED are removed first, so a discarded contract
        // that still shows as in effect does not block a new application.
        final List<DynamicObject> contractNotInDiscards = contractObjects.stream().filter(
                contract -> !HRStringUtils.equals(
                        contract.getString("signstatus"),
                        ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey())).collect(Collectors.toList());
        // Fails when a remaining current-version CON record with the same post type is in effect.
        Optional<DynamicObject> any = contractNotInDiscards.stream().filter(contract -> {
                    final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), contract.getString("protocoltype"));
                    final boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_IN_EFFECT.getCode(), contract.getString("contractstatus"));
                    final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
                    final boolean postypeequals = HRStringUtils.equals(
                            String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));

                    return protocoltype && contractstatus && iscurrentversion && postypeequals;
                }
        ).findAny();

        if (any.isPresent()) {
            String protocolType = dynamicObject.getString("protocoltype");
            String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocolType);
            String businessType = dynamicObject.getString("businesstype");
            String applyDesc = protocolTypeDesc.concat(BusinessTypeEnum.getValueByKey(businessType));
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有生效中的劳动合同档案，不可发起%2$s申请。", "ContractSignApplyRepository_6", "hr-hlcm-business", new Object[0]),
                    assignment.getString("employee.name"),
                    applyDesc);
        }

        return "";
    }


    /**
     * 劳动合同申请  合同续签申请  在途校验 “已有生效中的劳动合同档案” 校验项
     *
     * @param dynamicObjectList       业务申请数据
     * @param empIdAndcontractObjectsMap      合同档案
     * @return 校验结果
     */
    public Map<Long,String> isContractValuingValidateBatch(List<DynamicObject> dynamicObjectList,
                                                    Map<Long, List<DynamicObject>> empIdAndcontractObjectsMap,
                                                    Map<Long, DynamicObject> assignmentIdAndAssignment) {
        // Batch form of isContractValuingValidate, keyed by bill id.
        Map<Long,String> result = new HashMap<>();
        dynamicObjectList.forEach(dynamicObject->{
            long empId = dynamicObject.getLong("employee.id");
            long assignmentId = dynamicObject.getLong("assignment.id");
            List<DynamicObject> contractObjects = empIdAndcontractObjectsMap.get(empId);


            DynamicObject empposorgrel = assignmentIdAndAssignment.get(assignmentId);
            String postype_id = Objects.isNull(empposorgrel) ? "" : empposorgrel.getString("postype.id");



            if (contractObjects == null) {
                return;
            }

            // Discarded-signed records are dropped before the in-effect test, exactly as in the
            // single-bill form.
            final List<DynamicObject> contractNotInDiscards = contractObjects.stream().filter(
                    contract -> !HRStringUtils.equals(
                            contract.getString("signstatus"),
                            ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey())).collect(Collectors.toList());
            Optional<DynamicObject> any = contractNotInDiscards.stream().filter(contract -> {
                        final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), contract.getString("protocoltype"));
                        final boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_IN_EFFECT.getCode(), contract.getString("contractstatus"));
                        final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
                        final boolean postypeequals = HRStringUtils.equals(postype_id, contract.getString("postype.id"));

                        return protocoltype && contractstatus && iscurrentversion && postypeequals;
                    }
            ).findAny();

            if (any.isPresent()) {
                String protocolType = dynamicObject.getString("protocoltype");
                String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocolType);
                String businessType = dynamicObject.getString("businesstype");
                String applyDesc = protocolTypeDesc.concat(BusinessTypeEnum.getValueByKey(businessType));
                String errorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s已有生效中的劳动合同档案，不可发起%2$s申请。", "ContractSignApplyRepository_6", "hr-hlcm-business", new Object[0]),
                        empposorgrel.getString("employee.name"),
                        applyDesc);
                result.put(dynamicObject.getLong("id"), errorMsg);
            }
        });


        return result;
    }

    /**
     * 用工协议申请  在途校验 “在途校验“ 校验项
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isProtocolInValueValidate(DynamicObject dynamicObject,
                                            List<DynamicObject> applyObjects,
                                            List<DynamicObject> contractObjects,
                                            DynamicObject assignment,
                                            Map<String, Object> erManFileInfo) {
        // Only YG applications in business types NEW, CANCEL or STOP count here. The other
        // conditions match isContractInValueValidate.
        Optional<DynamicObject> first = applyObjects.stream().filter(contract -> {
            final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
            final boolean billStatus = IN_BILL_STATUS.contains(contract.getString("billstatus"));
            final boolean handlestatus = IN_HANDLE_STATUS.contains(contract.getString("handlestatus"));
            final boolean idequals = !HRStringUtils.equals(dynamicObject.getString("id"), contract.getString("id"));
            final boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));
            // The allowed business-type list is rebuilt for every application examined; it holds
            // the same three keys each time.
            List<String> businessTypeList = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey());
            final boolean businesstype = businessTypeList.contains(contract.getString("businesstype"));

            return protocoltype && billStatus && handlestatus && idequals && postypeequals && businesstype;
        }).findFirst();
        // The message names the blocking bill's business type and number, and this bill's own
        // business type.
        if (first.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            String businessTypeName = BusinessTypeEnum.getValueByKey(first.get().getString("businesstype"));
            String billNo = first.get().getString("billno");
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有进行中的用工协议%2$s申请，单据编号为“%3$s”，不可再发起劳动合同%4$s申请。", "ContractSignApplyRepository_7", "hr-hlcm-business", new Object[0]),
                    assignment.getString("employee.name"),
                    businessTypeName,
                    billNo,
                    BusinessTypeEnum.getValueByKey(businessType));
        }

        return "";
    }

    /**
     * 用工协议申请  在途校验 “在途校验“ 校验项
     *
     * @param dynamicObjectList    业务申请数据
     * @param empIdAndApplyDyListMap 员工在途的业务申请
     * @return 校验结果
     */
    public Map<Long,String> isProtocolInValueValidateBatch(List<DynamicObject> dynamicObjectList,
                                            Map<Long,List<DynamicObject>> empIdAndApplyDyListMap,
                                            Map<Long, DynamicObject> assignmentIdAndAssignment) {
        // Batch form of isProtocolInValueValidate, keyed by bill id.
        Map<Long,String> result = new HashMap<>();
        dynamicObjectList.forEach(dynamicObject->{

            long empId = dynamicObject.getLong("employee.id");
            long assignmentId = dynamicObject.getLong("assignment.id");

            DynamicObject empposorgrel = assignmentIdAndAssignment.get(assignmentId);

            String postype_id = Objects.isNull(empposorgrel) ? "" : empposorgrel.getString("postype.id");

            List<DynamicObject> applyObjects = empIdAndApplyDyListMap.get(empId);
            // Employees absent from the application map pass without a message.
            if(applyObjects == null){
                return;
            }
            Optional<DynamicObject> first = applyObjects.stream().filter(contract -> {
                final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
                final boolean billStatus = IN_BILL_STATUS.contains(contract.getString("billstatus"));
                final boolean handlestatus = IN_HANDLE_STATUS.contains(contract.getString("handlestatus"));
                final boolean idequals = !HRStringUtils.equals(dynamicObject.getString("id"), contract.getString("id"));
                final boolean postypeequals = HRStringUtils.equals(postype_id, contract.getString("postype.id"));
                List<String> businessTypeList = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey());
                final boolean businesstype = businessTypeList.contains(contract.getString("businesstype"));

                return protocoltype && billStatus && handlestatus && idequals && postypeequals && businesstype;
            }).findFirst();
            if (first.isPresent()) {
                String businessType = dynamicObject.getString("businesstype");
                String businessTypeName = BusinessTypeEnum.getValueByKey(first.get().getString("businesstype"));
                String billNo = first.get().getString("billno");
                String errMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s已有进行中的用工协议%2$s申请，单据编号为“%3$s”，不可再发起劳动合同%4$s申请。", "ContractSignApplyRepository_7", "hr-hlcm-business", new Object[0]),
                        empposorgrel.getString("employee.name"),
                        businessTypeName,
                        billNo,
                        BusinessTypeEnum.getValueByKey(businessType));
                result.put(dynamicObject.getLong("id"),errMsg);
            }
        });

        return result;
    }

    /**
     * 用工协议申请  在途校验 “已有进行中的用工协议申请” 校验项
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isEmpProtocolOnValueValidate(DynamicObject dynamicObject,
                                               List<DynamicObject> applyObjects,
                                               List<DynamicObject> contractObjects,
                                               DynamicObject assignment,
                                               Map<String, Object> erManFileInfo) {
        // Same as isProtocolInValueValidate, but with no restriction on business type: any
        // in-flight YG application for the same post type blocks.
        Optional<DynamicObject> first = applyObjects.stream().filter(contract -> {
            final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
            final boolean billStatus = IN_BILL_STATUS.contains(contract.getString("billstatus"));
            final boolean handlestatus = IN_HANDLE_STATUS.contains(contract.getString("handlestatus"));
            final boolean idequals = !HRStringUtils.equals(dynamicObject.getString("id"), contract.getString("id"));
            final boolean postypeequals = HRStringUtils.equals(
                    String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));
            return protocoltype && billStatus && handlestatus && idequals && postypeequals;
        }).findFirst();
        if (first.isPresent()) {
            String businessTypeName = BusinessTypeEnum.getValueByKey(first.get().getString("businesstype"));
            String billNo = first.get().getString("billno");
            String businessType = dynamicObject.getString("businesstype");
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有进行中的用工协议%2$s申请，单据编号为“%3$s”，不可再发起用工协议%4$s申请。", "ContractSignApplyRepository_8", "hr-hlcm-business", new Object[0]),
                    assignment.getString("employee.name"),
                    businessTypeName,
                    billNo,
                    BusinessTypeEnum.getValueByKey(businessType));
        }

        return "";
    }

    /**
     * 合同类型为“固定期”时，合同结束日期、合同期限为必填 必填
     * @param dynamicObject 合同申请表
     * @return 提示
     */
    public String isFixedRequiredField(DynamicObject dynamicObject) {
        // Applies only when the period type is the FIXED type. For that type, both an end date and
        // a non-zero period are required.
        final DynamicObject periodtype = dynamicObject.getDynamicObject("periodtype");
        if (!HRObjectUtils.isEmpty(periodtype)) {
            final Object periodTypeId = periodtype.getPkValue();
            if (Objects.equals(ContractPeriodTypeEnum.FIXED.getPkId(), periodTypeId)) {
                final StringBuilder errMsg = new StringBuilder(
                        ResManager.loadKDString("请按要求填写", "ContractSignApplyRepository_47", "hr-hlcm-business", new Object[0]));
                final List<String> errFields = Lists.newArrayListWithExpectedSize(2);
                // A period of exactly zero counts as missing. The || short-circuit means
                // getBigDecimal is only reached when period is present.
                if (HRObjectUtils.isEmpty(dynamicObject.get("enddate")) ||
                        HRObjectUtils.isEmpty(dynamicObject.get("period")) || dynamicObject.getBigDecimal("period").compareTo(BigDecimal.ZERO) == 0) {
                    if (HRObjectUtils.isEmpty(dynamicObject.get("enddate"))) {
                        errFields.add(ResManager.loadKDString("“合同结束日期”", "ContractSignApplyRepository_48", "hr-hlcm-business", new Object[0]));
                    }
                    if (HRObjectUtils.isEmpty(dynamicObject.get("period")) || dynamicObject.getBigDecimal("period").compareTo(BigDecimal.ZERO) == 0) {
                        errFields.add(ResManager.loadKDString("“合同期限”", "ContractSignApplyRepository_49", "hr-hlcm-business", new Object[0]));
                    }
                    // With both fields missing, the result is the prefix followed by both field
                    // labels joined with the Chinese enumeration comma; with one missing, only
                    // that label is appended.
                    return errMsg.append(String.join("、", errFields)).toString();
                }
            }
        }
        return "";
    }

    /**
     * 用工协议申请	在途校验 “已有待生效的用工协议记录” 校验项
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isProtocolToBeValueValidate(DynamicObject dynamicObject,
                                              List<DynamicObject> applyObjects,
                                              List<DynamicObject> contractObjects,
                                              DynamicObject assignment,
                                              Map<String, Object> erManFileInfo) {
        // YG counterpart of isContractToBeValueValidate: it fails when any current-version pending
        // YG record with the same post type exists.
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
                    final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
                    final boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_PENDING.getCode(), contract.getString("contractstatus"));
                    final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
                    final boolean postypeequals = HRStringUtils.equals(
                            String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));

                    return protocoltype && contractstatus && iscurrentversion && postypeequals;
                }
        ).findAny();

        if (any.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            String protocoltype = dynamicObject.getString("protocoltype");
            String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocoltype);
            String applyDesc = protocolTypeDesc.concat(BusinessTypeEnum.getValueByKey(businessType));
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有待生效的用工协议记录，不可发起%2$s申请。", "ContractSignApplyRepository_9", "hr-hlcm-business", new Object[0]),
                    assignment.getString("employee.name"),
                    applyDesc);
        }

        return "";
    }
    /**
     * 用工协议申请	在途校验 “已有待生效的用工协议记录” 校验项
     *
     * @param dynamicObjectList      业务申请数据
     * @param empIdAndContractObjectListMap contractObjects     员工在途的合同
     * @return 校验结果
     */
    public Map<Long,String> isProtocolToBeValueValidateBatch(List<DynamicObject> dynamicObjectList,
                                              Map<Long, List<DynamicObject>> empIdAndContractObjectListMap,
                                              Map<Long, DynamicObject> assignmentIdAndAssignment) {
        // Batch form of isProtocolToBeValueValidate, keyed by bill id.
        Map<Long,String> result = new HashMap<>(16);
        dynamicObjectList.forEach(dynamicObject->{

            long empId = dynamicObject.getLong("employee.id");
            long assignmentId = dynamicObject.getLong("assignment.id");
            List<DynamicObject> contractObjects = empIdAndContractObjectListMap.get(empId);
            // An employee with no archive rows in the map is skipped before the relation lookup.
            if(HRObjectUtils.isEmpty(contractObjects)){
                return;
            }

            DynamicObject empposorgrel = assignmentIdAndAssignment.get(assignmentId);
            String postype_id = Objects.isNull(empposorgrel) ? "" : empposorgrel.getString("postype.id");

            Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
                        final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
                        final boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_PENDING.getCode(), contract.getString("contractstatus"));
                        final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
                        final boolean postypeequals = HRStringUtils.equals(postype_id, contract.getString("postype.id"));

                        return protocoltype && contractstatus && iscurrentversion && postypeequals;
                    }
            ).findAny();

            if (any.isPresent()) {
                String businessType = dynamicObject.getString("businesstype");
                String protocoltype = dynamicObject.getString("protocoltype");
                String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocoltype);
                String applyDesc = protocolTypeDesc.concat(BusinessTypeEnum.getValueByKey(businessType));
                String errMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s已有待生效的用工协议记录，不可发起%2$s申请。", "ContractSignApplyRepository_9", "hr-hlcm-business", new Object[0]),
                        empposorgrel.getString("employee.name"),
                        applyDesc);
                result.put(dynamicObject.getLong("id"),errMsg);
            }
        });

        return result;
    }

    /**
     * 用工协议申请	在途校验 “已有生效中的用工协议记录” 校验项
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isProtocolValuingValidate(DynamicObject dynamicObject,
                                            List<DynamicObject> applyObjects,
                                            List<DynamicObject> contractObjects,
                                            DynamicObject assignment,
                                            Map<String, Object> erManFileInfo) {
        // Fails when any current-version YG record with the same post type is in effect.
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
                    final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
                    final boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_IN_EFFECT.getCode(), contract.getString("contractstatus"));
                    final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
                    final boolean postypeequals = HRStringUtils.equals(
                            String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));

                    return protocoltype && contractstatus && iscurrentversion && postypeequals;
                }
        ).findAny();

        if (any.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            String protocolType = dynamicObject.getString("protocoltype");
            // This message takes protocol-type text and business-type text as two separate
            // placeholders, not joined beforehand.
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有生效中的用工协议记录，不可发起%2$s%3$s申请。", "ContractSignApplyRepository_10", "hr-hlcm-business", new Object[0]),
                    assignment.getString("employee.name"),
                    ProtocolTypeEnum.loadKDStringByKey(protocolType),
                    BusinessTypeEnum.getValueByKey(businessType));
        }

        return "";
    }

    /**
     * 用工协议申请	在途校验 “已有生效中的用工协议记录” 校验项
     *
     * @param dynamicObjectList       业务申请数据
     * @param assignmentIdAndAssignment       任职信息
     * @param empIdAndContractObjectListMap key值：employee;根据员工id从合同执行档案中获取
     * @return 校验结果
     */
    public Map<Long,String> isProtocolValuingValidateBatch(List<DynamicObject> dynamicObjectList,
                                            Map<Long, DynamicObject> assignmentIdAndAssignment,
                                            Map<Long, List<DynamicObject>> empIdAndContractObjectListMap) {
        // Parameter order differs from the other batch checks: the assignment map comes before the
        // contract map.
        Map<Long,String> result = new HashMap<>(16);
        dynamicObjectList.forEach(dynamicObject->{

            long empId = dynamicObject.getLong("employee.id");
            long assignmentId = dynamicObject.getLong("assignment.id");
            List<DynamicObject> contractObjects = empIdAndContractObjectListMap.get(empId);

            DynamicObject empposorgrel = assignmentIdAndAssignment.get(assignmentId);
            String postype_id = Objects.isNull(empposorgrel) ? "" : empposorgrel.getString("postype.id");


            // The post type is resolved first, but a null contract list still ends the check for
            // this bill without a message.
            if (contractObjects == null) {
                return;
            }

            Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
                        final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
                        final boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_IN_EFFECT.getCode(), contract.getString("contractstatus"));
                        final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
                        final boolean postypeequals = HRStringUtils.equals(postype_id, contract.getString("postype.id"));

                        return protocoltype && contractstatus && iscurrentversion && postypeequals;
                    }
            ).findAny();

            if (any.isPresent()) {
                String businessType = dynamicObject.getString("businesstype");
                String protocolType = dynamicObject.getString("protocoltype");
                String errorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s已有生效中的用工协议记录，不可发起%2$s%3$s申请。", "ContractSignApplyRepository_10", "hr-hlcm-business", new Object[0]),
                        empposorgrel.getString("employee.name"),
                        ProtocolTypeEnum.loadKDStringByKey(protocolType),
                        BusinessTypeEnum.getValueByKey(businessType));
                result.put(dynamicObject.getLong("id"),errorMsg);
            }
        });
        return result;

    }

    /**
     * 用工协议申请	在途校验 “已有生效中/待生效的用工协议记录” 校验项
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isProtocolToBeValueOrValuingValidate(DynamicObject dynamicObject,
                                                       List<DynamicObject> applyObjects,
                                                       List<DynamicObject> contractObjects,
                                                       DynamicObject assignment,
                                                       Map<String, Object> erManFileInfo) {
        // Matches current-version YG records with contractstatus code "0" or "1" and the same post
        // type.
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
                    final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
                    List<String> contractstatusList = Arrays.asList("0", "1");
                    final boolean contractstatus = contractstatusList.contains(contract.getString("contractstatus"));
                    final boolean iscurrentversion = contract.getBoolean("iscurrentversion");
                    final boolean postypeequals = HRStringUtils.equals(
                            String.valueOf(erManFileInfo.get("postype_id")), contract.getString("postype.id"));

                    return protocoltype && contractstatus && iscurrentversion && postypeequals;
                }
        ).findAny();

        if (any.isPresent()) {
            // The message names the number of whichever matching record findAny returned, so with
            // several matches any one of them may be reported.
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有生效中/待生效的用工协议记录，合同编号为“%2$s”，不可发起劳动合同续签申请。", "ContractSignApplyRepository_11", "hr-hlcm-business", new Object[0]),
                    assignment.getString("employee.name"),
                    any.get().getString("number")
            );
        }

        return "";
    }

    /**
     * 用工协议申请	校验申请的合同日期与生效中/待生效的用工协议记录是否交叉
     *
     * @param dynamicObject   业务申请数据
     * @param applyObjects    员工在途的业务申请
     * @param contractObjects 员工在途的合同
     * @param assignment      任职信息
     * @param erManFileInfo   档案信息：postype_id、startdate
     * @return 校验结果
     */
    public String isProtocolCrossValidate(DynamicObject dynamicObject,
                                          List<DynamicObject> applyObjects,
                                          List<DynamicObject> contractObjects,
                                          DynamicObject assignment,
                                          Map<String, Object> erManFileInfo) {
        // Discarded-signed records are excluded, then YG records with status "0" or "1" and
        // current version are kept. No post-type condition applies here, so protocols under any
        // post type are checked for overlap.
        final List<DynamicObject> contractNotInDiscards = contractObjects.stream().filter(
                contract -> !HRStringUtils.equals(
                        contract.getString("signstatus"),
                        ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey())).collect(Collectors.toList());
        DynamicObject[] contractDys = contractNotInDiscards.stream().filter(contract -> {
                    final boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
                    List<String> contractstatusList = Arrays.asList("0", "1");
                    final boolean contractstatus = contractstatusList.contains(contract.getString("contractstatus"));
                    final boolean iscurrentversion = contract.getBoolean("iscurrentversion");

                    return protocoltype && contractstatus && iscurrentversion;
                }
        ).toArray(DynamicObject[]::new);

        // The date overlap test and its message come from checkDateCross; this method only chooses
        // the candidate records.
        String errorMsg = checkDateCross(assignment.getString("employee.name"), contractDys, dynamicObject, ProtocolTypeEnum.YG.getCombKey());
        if (!HRStringUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }

        return "";
    }

    /**
     * 合同签订申请 时间交叉校验
     * 判断申请的合同开始日期、结束日期与劳动合同档案中的合同开始日期、结束日期是否交叉
     *
     * @param dynamicObject 业务参数
     * @return 校验结果
     */
    public String isContractCrossValidate(DynamicObject dynamicObject) {
        // Queries the archive directly instead of taking a list. It selects the employee's
        // current-version CON records with status "0" or "1", again with no post-type condition.
        DynamicObject assignment = dynamicObject.getDynamicObject("assignment");
        // 员工
        long employeeId = dynamicObject.getLong("employee.id");
        QFilter personFilter = new QFilter("employee", "=", employeeId);
        QFilter statusFilter = new QFilter("contractstatus", "in", Arrays.asList("0", "1"));
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
        QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1");


        // enddate and lastplanenddate are selected because checkDateCross falls back through them
        // to find each record's end.
        DynamicObject[] contractDys = CONTRACT_HELPER.queryOriginalArray("startdate,planenddate,number,enddate,lastplanenddate", new QFilter[]{personFilter, protocolTypeFilter, statusFilter, isCurFilter});

        // The employee name comes from the bill's assignment, so the bill must carry one.
        String errorMsg = checkDateCross(assignment.getString("employee.name"), contractDys, dynamicObject, ProtocolTypeEnum.CON.getCombKey());
        if (!HRStringUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }


        return "";
    }


    /**
     * 协议日期交叉校验
     *
     * @param name         员工姓名
     * @param contractDys  合同档案
     * @param applyDy      业务申请数据
     * @param protocolType 协议类型
     * @return 提示信息
     */
    private String checkDateCross(String name, DynamicObject[] contractDys, DynamicObject applyDy, String protocolType) {
        // The applied end date may be null and is passed on as is; only a missing start date skips
        // the check.
        final Date applyStartDate = applyDy.getDate("startdate");
        final Date applyEndDate = applyDy.getDate("enddate");
        LOG.info("ContractSignApplyRepository.checkDateCross applyStartDate:{},applyEndDate:{}", applyStartDate, applyEndDate);

        // Without a start date no overlap can be judged, so the check passes.
        if (HRObjectUtils.isEmpty(applyStartDate)) {
            return "";
        }

        // The first overlapping record ends the loop with a message naming that record's number.
        for (DynamicObject contract : contractDys) {
            Date ygStartDate = contract.getDate("startdate");

            Date ygEndDate = contract.getDate("enddate");

            // The record's end falls back from actual end date to last planned end date to planned
            // end date. For example, a record with no enddate but a lastplanenddate of day 40 is
            // treated as ending on day 40, even if its planenddate is day 60.
            ygEndDate = HRObjectUtils.isEmpty(ygEndDate)
                    ? contract.getDate("lastplanenddate") : ygEndDate;
            ygEndDate = HRObjectUtils.isEmpty(ygEndDate)
                    ? contract.getDate("planenddate") : ygEndDate;

            // Overlap itself is decided by DateUtil.isInterSection on the two start and end pairs.
            boolean isCross = DateUtil.isInterSection(applyStartDate, applyEndDate, ygStartDate, ygEndDate);
            if (isCross) {
                // A message exists only for CON and YG. For any other protocol type an overlap
                // produces no message and the loop moves on.
                if (HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType)) {
                    return String.format(Locale.ROOT,
                            ResManager.loadKDString("检测到%1$s的合同开始日期、合同结束日期与劳动合同档案中合同编号为“%2$s”的合同开始日期、结束日期存在交叉，请调整。", "ContractSignApplyRepository_12", "hr-hlcm-business", new Object[0]),
                            name,
                            contract.getString("number"));
                } else if (HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), protocolType)) {
                    return String.format(Locale.ROOT,
                            ResManager.loadKDString("检测到%1$s的合同开始日期、合同结束日期与用工协议记录中合同编号为“%2$s”的合同开始日期、结束日期存在交叉，请调整。", "ContractSignApplyRepository_13", "hr-hlcm-business", new Object[0]),
                            name,
                            contract.getString("number"));
                }
            }
        }

        return "";
    }

    /**
     * 校验合同开始日期与合同结束日期的前后顺序
     */
    public String isDateStartEndValidate(DynamicObject dynamicObject) {
        // Fails only when both dates are present and the end is strictly before the start; equal
        // dates pass.
        final Date startDate = dynamicObject.getDate("startdate");
        final Date endDate = dynamicObject.getDate("enddate");

        if (!HRObjectUtils.isEmpty(endDate) && !HRObjectUtils.isEmpty(startDate)
                && endDate.compareTo(startDate) < 0) {
            return ResManager.loadKDString("合同开始日期应早于或等于合同结束日期。", "ContractSignApplyRepository_15", "hr-hlcm-business", new Object[0]);
        }

        return "";
    }

    /**
     * 校验分录开始日期与分录结束日期的前后顺序
     */
    public String isEntryDateStartEndValidate(DynamicObject dynamicObject) {
        // Same rule as isDateStartEndValidate, applied to one entry row's entrystartdate and
        // entryenddate. It returns the same message.
        final Date startDate = dynamicObject.getDate("entrystartdate");
        final Date endDate = dynamicObject.getDate("entryenddate");

        if (!HRObjectUtils.isEmpty(endDate) && !HRObjectUtils.isEmpty(startDate)
                && endDate.compareTo(startDate) < 0) {
            return ResManager.loadKDString("合同开始日期应早于或等于合同结束日期。", "ContractSignApplyRepository_15", "hr-hlcm-business", new Object[0]);
        }

        return "";
    }
    /**
     * 校验合同开始日期应晚于或等于入职日期
     */
    public String checkEmpContractUseStartDate(Date startDate, Date useStartDate) {
        // Passes when either date is missing.
        if (!HRObjectUtils.isEmpty(startDate) && !HRObjectUtils.isEmpty(useStartDate)) {
            // Fails when the day difference from the entry date useStartDate to startDate is
            // negative.
            long dateDiff = HRDateTimeUtils.dateDiff("d", useStartDate, startDate);
            if (dateDiff < 0) {
                return ResManager.loadKDString("合同开始日期应晚于或等于入职日期。", "ContractSignApplyRepository_27", "hr-hlcm-business", new Object[0]);
            }
        }
        return "";
    }

    /**
     * 合同预计签订日期晚于合同结束日期（非无固定期）时，不可提交
     */
    public String isDateEndSignValidate(DynamicObject dynamicObject) {
        // All three values must be present for the check to apply; any missing one passes.
        final Date endDate = dynamicObject.getDate("enddate");
        final Date signDate = dynamicObject.getDate("signeddate");
        final DynamicObject periodTypeDy = dynamicObject.getDynamicObject("periodtype");

        if (!HRObjectUtils.isEmpty(endDate) && !HRObjectUtils.isEmpty(signDate)
                && !HRObjectUtils.isEmpty(periodTypeDy)) {
            // A sign date after the end date fails unless the period type is NONFIXED. The message
            // shows the formatted end date.
            if (signDate.after(endDate) && !Objects.equals(
                    periodTypeDy.getPkValue(), ContractPeriodTypeEnum.NONFIXED.getPkId())) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("合同预计签订日期应早于或等于合同结束日期“%1$s”，请修改。", "ContractSignApplyRepository_16", "hr-hlcm-business", new Object[0]),
                        HRDateTimeUtils.formatDate(endDate));
            }
        }
        return "";
    }

    /**
     * 续签，校验合同开始日期与原合同日期前后顺序
     */
    public ImmutablePair<Boolean,String> isDateStartOldEndValidate(DynamicObject dynamicObject) {
        // Returns a pair: left false is a blocking error; left true with a non-empty right is only
        // a warning; true with an empty string is a pass.
        final DynamicObject oldContract = dynamicObject.getDynamicObject("oldcontract");
        // With no original contract there is nothing to compare against, so the check passes.
        if (HRObjectUtils.isEmpty(oldContract)) {
            LOG.info("oldContract isEmpty");
            return ImmutablePair.of(true,"");
        }
        final Date startDate = dynamicObject.getDate("startdate");
        final Date oldEndDate = oldContract.getDate("planenddate");

        // Both rules apply only when the new start date and the old planned end date are present.
        if (!HRObjectUtils.isEmpty(startDate) && !HRObjectUtils.isEmpty(oldEndDate)) {
            String contractStatus = oldContract.getString("contractstatus");
            // 原合同已失效：开始日期须为原合同实际结束日期的第二天；否则开始日期须晚于原合同开始日期，且不等于原合同结束日期第二天时提示
            if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)) {
                // For a no-effect original contract, the actual end date enddate is used, not the
                // planned end. For example, an actual end on day 30 requires the new start to be
                // on day 31.
                Date oldActualEndDate = oldContract.getDate("enddate");
                final Date nextDay = HRDateTimeUtils.getNextDay(oldActualEndDate);
                if (!DateUtils.isSameDay(nextDay, startDate)) {
                    String errorTip = ResManager.loadKDString("续签合同的合同开始日期必须为原合同实际结束日期的第二天“%s”，请修改。", "ContractSignApplyRepository_52", "hr-hlcm-business", new Object[]{HRDateTimeUtils.formatDate(nextDay)});
                    // Any other start date is a blocking error that names the required day.
                    return ImmutablePair.of(false ,errorTip);
                }
            }else {
                // For an original contract in any other status, the new start must be strictly
                // after the old start date. Failing that is blocking.
                final Date oldStartDate = oldContract.getDate("startdate");
                if (!HRDateTimeUtils.dayAfter(startDate,oldStartDate)) {
                    String errorTip = String.format(Locale.ROOT, ResManager.loadKDString("合同开始日期“%1$s”必须晚于原合同的开始日期“%2$s”，请修改。", "ContractSignApplyRepository_53", "hr-hlcm-business", new Object[0]), HRDateTimeUtils.formatDate(startDate), HRDateTimeUtils.formatDate(oldStartDate));
                    return ImmutablePair.of(false ,errorTip);
                }
                // After that, a start date other than the day after the old planned end only
                // produces a warning, returned with left set to true.
                final Date nextDay = HRDateTimeUtils.getNextDay(oldEndDate);
                if (!DateUtils.isSameDay(nextDay, startDate)) {
                    String warnTip = ResManager.loadKDString("检测到续签合同的合同开始日期不等于原合同结束日期的第二天“%s”。", "ContractSignApplyRepository_17", "hr-hlcm-business", new Object[]{HRDateTimeUtils.formatDate(nextDay)});
                    return ImmutablePair.of(true ,warnTip);
                }
            }
        }
        return ImmutablePair.of(true ,"");
    }

    /**
     * 续签，校验合同计划结束日期与原合同计划结束日期前后顺序
     */
    public String renewStartEndDate4OldContractValidate(DynamicObject dynamicObject) {
        // Runs the start-date rules first. A blocking error is returned at once; a warning, whose
        // left value is true, is dropped here and the end-date rule runs next.
        ImmutablePair<Boolean, String> validateResult = isDateStartOldEndValidate(dynamicObject);
        if (!validateResult.getLeft()) {
            return validateResult.getRight();
        }
        // The same empty-original check is repeated, because isDateStartOldEndValidate also
        // returns true when the original contract is missing.
        final DynamicObject oldContract = dynamicObject.getDynamicObject("oldcontract");
        if (HRObjectUtils.isEmpty(oldContract)) {
            return "";
        }
        final Date oldEndDate = oldContract.getDate("planenddate");
        final Date endDate = dynamicObject.getDate("enddate");

        if (!Objects.isNull(oldEndDate) && !Objects.isNull(endDate)) {
            final String contractStatus = oldContract.getString("contractstatus");
            // Applies only when the original contract is in effect. The new end date must then be
            // strictly after the old planned end date.
            if (HRStringUtils.equals(contractStatus, ContractStatusEnum.STATUS_IN_EFFECT.getCode())) {
                if (!HRDateTimeUtils.dayBefore(oldEndDate, endDate)) {
                    String errorTip = String.format(Locale.ROOT, ResManager.loadKDString("合同计划结束日期“%1$s”必须晚于原合同的计划结束日期“%2$s”，请修改。", "ContractSignApplyRepository_54", "hr-hlcm-business", new Object[0]), HRDateTimeUtils.formatDate(endDate), HRDateTimeUtils.formatDate(oldEndDate));
                    return errorTip;
                }
            }
        }
        return "";
    }

    /**
     * 校验合同开始日期与原合同计划结束日期前后顺序
     */
    public String isDateStartOldEnd2Validate(DynamicObject dynamicObject) {
        // Fails when the new start date is after the original contract's planned end; the same day
        // passes.
        final Date startDate = dynamicObject.getDate("startdate");
        final DynamicObject oldContract = (DynamicObject) dynamicObject.get("oldcontract");
        if (HRObjectUtils.isEmpty(oldContract)) {
            LOG.info("ContractSignApplyRepository.isDateStartOldEnd2Validate======oldContract======isEmpty...");
            return "";
        }
        final Date oldEndDate = oldContract.getDate("planenddate");


        // When either date is missing, the check passes and only logs it.
        if (!HRObjectUtils.isEmpty(startDate) && !HRObjectUtils.isEmpty(oldEndDate)) {
            if (startDate.after(oldEndDate)) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("合同开始日期应早于或等于原合同的合同结束日期%1$s，请修改。", "ContractSignApplyRepository_31", "hr-hlcm-business", new Object[0]),
                        HRDateTimeUtils.formatDate(oldEndDate));
            }
        } else {
            LOG.info("ContractSignApplyRepository.isDateStartOldEnd2Validate======startDate||oldEndDate======isEmpty...");
        }

        return "";
    }

    /**
     * 校验合同开始日期与原合同开始日期前后顺序
     */
    public String isDateStartOldStartValidate(DynamicObject dynamicObject) {
        // Fails when the new start date is before the original contract's start date; the same day
        // passes.
        final Date startDate = dynamicObject.getDate("startdate");
        final DynamicObject oldContract = (DynamicObject) dynamicObject.get("oldcontract");
        if (HRObjectUtils.isEmpty(oldContract)) {
            LOG.info("ContractSignApplyRepository.isDateStartOldStartValidate======oldContract======isEmpty...");
            return "";
        }
        final Date oldStartDate = oldContract.getDate("startdate");


        if (!HRObjectUtils.isEmpty(startDate) && !HRObjectUtils.isEmpty(oldStartDate)) {
            if (startDate.before(oldStartDate)) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("合同开始日期应晚于或等于原合同的合同开始日期%1$s，请修改。", "ContractSignApplyRepository_34", "hr-hlcm-business", new Object[0]),
                        HRDateTimeUtils.formatDate(oldStartDate));
            }
        } else {
            LOG.info("ContractSignApplyRepository.isDateStartOldStartValidate======startDate||oldStartDate======isEmpty...");
        }

        return "";
    }

    /**
     * 合同解除/终止校验
     */
    public String isDateStartOldEnd3Validate(DynamicObject dynamicObject) {
        // 解除/终止日期
        final Date cancelDate = dynamicObject.getDate("canceldate");
        // No cancel or stop date means nothing to check.
        if (HRObjectUtils.isEmpty(cancelDate)) {
            LOG.info("cancelDate isEmpty...");
            return "";
        }
        final DynamicObject oldContract = (DynamicObject) dynamicObject.get("oldcontract");
        if (HRObjectUtils.isEmpty(oldContract)) {
            LOG.info("oldContract isEmpty...");
            return "";
        }
        // The original contract's planned end date is the upper bound for the cancel or stop date.
        final Date oldEndDate = oldContract.getDate("planenddate");

        // The business type's localized option name fills the first placeholder, which the message
        // uses twice.
        final String businessType = ComboUtils.getComboOptionLocaleName(dynamicObject, "businesstype");
        // 校验项①
        if (!HRObjectUtils.isEmpty(oldEndDate) && oldEndDate.before(cancelDate)) {
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("合同%1$s日期“%2$s”应早于或等于原合同的结束日期“%3$s”，请修改合同%1$s日期。", "ContractSignApplyRepository_32", "hr-hlcm-business", new Object[0]),
                    businessType, HRDateTimeUtils.formatDate(cancelDate), HRDateTimeUtils.formatDate(oldEndDate));
        }

        // 校验项②
        final Date startDate = oldContract.getDate("startdate");
        // Second rule: the cancel or stop date must not be before the original contract's start
        // date. It runs only after the end-date rule has passed.
        if (!HRObjectUtils.isEmpty(startDate) && cancelDate.before(startDate)) {
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("合同%1$s日期“%2$s”应晚于或等于原合同的开始日期“%3$s”，请修改合同%1$s日期。", "ContractSignApplyRepository_37", "hr-hlcm-business", new Object[0]),
                    businessType, HRDateTimeUtils.formatDate(cancelDate), HRDateTimeUtils.formatDate(startDate));
        }


        return "";
    }

    /**
     * 校验原合同的签署状态：原合同签署状态为4、5时，
     * 解除、终止申请及原合同生效中的续签申请不可提交
     */
    public String checkOldContractSignStatus(DynamicObject dynamicObject) {
        // Checks the original contract's sign status; both the original contract and the
        // assignment must be present for the check to run.
        final DynamicObject oldContractData = dynamicObject.getDynamicObject("oldcontract");
        final DynamicObject assignment = dynamicObject.getDynamicObject("assignment");
        if (HRObjectUtils.isEmpty(oldContractData) || HRObjectUtils.isEmpty(assignment)) {
            LOG.info("oldContract or assignment isEmpty...");
            return "";
        }
        final String signStatus = oldContractData.getString("signstatus");
        // Only sign status codes "4" and "5" can block; any other status passes at once.
        if (!Lists.newArrayList("4", "5").contains(signStatus)) {
            return "";
        }

        final String businessType = dynamicObject.getString("businesstype");
        final String businessTypeLocaleName = ComboUtils.getComboOptionLocaleName(dynamicObject, "businesstype");
        final String personName = dynamicObject.getString("empname");
        final String signStatusLocaleName = ComboUtils.getComboOptionLocaleName(oldContractData, "signstatus");

        // For cancel and stop applications, the message text depends on whether the original
        // contract is CON or YG. Other protocol types fall through to the renew rule below.
        if (Lists.newArrayList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey()).contains(businessType)) {
            final String protocolType = oldContractData.getString("protocoltype");
            if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey())) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s当前劳动合同档案已发生%2$s，不可发起劳动合同%3$s申请。", "ContractSignApplyRepository_33", "hr-hlcm-business", new Object[0]),
                        personName, signStatusLocaleName, businessTypeLocaleName);
            } else if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.YG.getCombKey())) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s当前用工协议已发生%2$s，不可发起用工协议%3$s申请。", "ContractSignApplyRepository_35", "hr-hlcm-business", new Object[0]),
                        personName, signStatusLocaleName, businessTypeLocaleName);
            }
        }

        final String contractStatus = oldContractData.getString("contractstatus");
        // For renewals, only an in-effect original contract blocks. The labor-contract message
        // text is used whatever the protocol type.
        if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType) &&
                HRStringUtils.equals(contractStatus, ContractStatusEnum.STATUS_IN_EFFECT.getCode())) {
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s当前劳动合同档案已发生%2$s，不可发起劳动合同%3$s申请。", "ContractSignApplyRepository_33", "hr-hlcm-business", new Object[0]),
                    personName, signStatusLocaleName, businessTypeLocaleName);
        }

        return "";
    }

    /**
     * 按开始日期、结束日期计算合同期限（年）
     *
     * @param dynamicObject 合同签订申请数据
     * @param scale         小数位数
     * @return left：是否计算成功；right：合同期限
     */
    public ImmutablePair<Boolean, BigDecimal> calcContractPeriod(DynamicObject dynamicObject, int scale) {

        final Date startDate = dynamicObject.getDate("startdate");
        final Date endDate = dynamicObject.getDate("enddate");
        //返回结果
        ImmutablePair immutablePair = ImmutablePair.of(false, BigDecimal.ZERO);
        if (!HRObjectUtils.isEmpty(startDate) && !HRObjectUtils.isEmpty(endDate)) {
            //java.util.Date -> Instant
            final java.time.Instant startInstant = startDate.toInstant();
            final java.time.Instant endInstant = endDate.toInstant();
            // Both dates are converted to local dates in the JVM's default zone, so the day count
            // depends on that zone setting.
            final ZoneId zone = ZoneId.systemDefault();
            //Instant -> LocalDate
            final LocalDate startLocalDate = LocalDateTime.ofInstant(startInstant, zone).toLocalDate();
            final LocalDate endLocalDate = LocalDateTime.ofInstant(endInstant, zone).toLocalDate();
            //最后实际时间算法 = 结束时间-开始时间+1  如：2023-03-01——2023-03-01实际时间为1天
            final long durationToDatabase = ChronoUnit.DAYS.between(startLocalDate, endLocalDate);
            // Adding one makes the count inclusive. The days are then divided by a flat 365 and
            // rounded HALF_UP to the given scale. For example, a span of 365 inclusive days at
            // scale 5 gives 1.00000, and a single day gives 0.00274.
            final BigDecimal bigDecimal = BigDecimal.valueOf(durationToDatabase + 1);
            final BigDecimal year = new BigDecimal(365);
            final BigDecimal divide = bigDecimal.divide(year, scale, RoundingMode.HALF_UP);
            immutablePair = ImmutablePair.of(true, divide);
        } else {
            return immutablePair;
        }
        return immutablePair;
    }


    /**
     * 合同开始日期 校验
     *
     * @param dynamicObject 业务申请数据
     * @return 提示信息
     */
    public String isCheckContractUseStartDate(DynamicObject dynamicObject, List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject assignment, Map<String, Object> erManFileInfo) {

        // The entry date is taken from slot 3 of the info list and cast to Date; a null value
        // becomes a null use start date.
        final Date startDate = dynamicObject.getDate("startdate");
        final Date useStartDate = Optional.ofNullable(erManFileInfo.get("startdate")).map(Date.class::cast).orElse(null);

        final List<String> errorMsg = Lists.newArrayListWithExpectedSize(8);

        // Entry rows are checked only inside this block, so with no header start date or no entry
        // date, entry rows are never checked either.
        if (!HRObjectUtils.isEmpty(startDate) && !HRObjectUtils.isEmpty(useStartDate)) {
            long dateDiff = HRDateTimeUtils.dateDiff("d", useStartDate, startDate);
            if (dateDiff < 0) {
                errorMsg.add(ResManager.loadKDString("合同开始日期应晚于或等于入职日期", "ContractSignApplyRepository_51", "hr-hlcm-business", new Object[0]));
            }

            // 分录中非劳动合同类型的合同开始日期也需晚于或等于入职日期
            final DynamicObjectCollection entryEntityCollection = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : entryEntityCollection) {
                final Date entryStartDate = row.getDate("entrystartdate");
                // Rows are skipped when they have no start date, start on or after the entry date,
                // or their contract type group is the labor-contract category.
                if (entryStartDate == null
                        || HRDateTimeUtils.dateDiff("d", useStartDate, entryStartDate) >= 0
                        || Objects.equals(ContractTypeCatEnum.CON.getPkId(), row.getLong("entrycontracttype.group.id"))) {
                    continue;
                }
                final String contractTypeName = row.getString("entrycontracttype.name");
                errorMsg.add(String.format(Locale.ROOT,
                        ResManager.loadKDString("合同类型为%1$s的合同或协议，合同开始日期应晚于或等于入职日期", "ContractSignApplyRepository_50", "hr-hlcm-business", new Object[0]),
                        contractTypeName));
            }
        }

        // All messages are joined with a comma, header first and then one per failing row; an
        // empty list gives an empty string.
        return String.join(",", errorMsg);
    }


    /**
     * 合同开始日期 批量校验
     */
    public Map<Long,String> isCheckContractUseStartDateBatch(List<DynamicObject> dynamicObjectList, Map<String,Date> contractNumberAndEntryDateMap) {
        // Batch form. The entry date is looked up by each bill's contract number, and results are
        // keyed by bill id.
        Map<Long,String> result = new HashMap<>(16);

        for(DynamicObject dynamicObject : dynamicObjectList){

            final String contractNumber = dynamicObject.getString("contractnumber");
            final Date startDate = dynamicObject.getDate("startdate");


            final Date useStartDate = contractNumberAndEntryDateMap.get(contractNumber);

            // issignother decides whether entry rows are checked at all in this batch form.
            final boolean issignother = dynamicObject.getBoolean("issignother");


            final List<String> errorMsg = Lists.newArrayListWithExpectedSize(8);

            if (!HRObjectUtils.isEmpty(startDate) && !HRObjectUtils.isEmpty(useStartDate)) {
                long dateDiff = HRDateTimeUtils.dateDiff("d", useStartDate, startDate);
                // A failing header date records its message and skips the bill's entry rows.
                if (dateDiff < 0) {
                    result.put(dynamicObject.getLong("id"),ResManager.loadKDString("合同开始日期应晚于或等于入职日期。", "ContractSignApplyRepository_51", "hr-hlcm-business", new Object[0]));
                    continue;
                }
                // 订立分录时，分录中非劳动合同类型的合同开始日期也需晚于或等于入职日期，只提示第一条
                DynamicObjectCollection entryEntityCollection = dynamicObject.getDynamicObjectCollection("entryentity");
                for (DynamicObject row : entryEntityCollection) {
                    final Date entryStartDate = row.getDate("entrystartdate");
                    if (entryStartDate == null) {
                        continue;
                    }
                    // Rows are skipped when issignother is false, or when the row starts on or
                    // after the entry date, or when its type group is the labor-contract category.
                    if ( !issignother || (HRDateTimeUtils.dateDiff("d", useStartDate, entryStartDate) >= 0
                            || Objects.equals(ContractTypeCatEnum.CON.getPkId(), row.getLong("entrycontracttype.group.id")))) {
                        continue;
                    }
                    final String contractTypeName = row.getString("entrycontracttype.name");
                    result.put(dynamicObject.getLong("id"),
                            ResManager.loadKDString("合同类型为%1$s的合同或协议，合同开始日期应晚于或等于入职日期。", "ContractSignApplyRepository_50", "hr-hlcm-business", new Object[]{contractTypeName}));
                    // Only the first failing row is reported, because break leaves the row loop
                    // after recording it.
                    break;
                }
            }
            if(!errorMsg.isEmpty()){
                result.put(dynamicObject.getLong("id"),String.join(",", errorMsg));
            }

        }

        return result;
    }

    /**
     * 合同开始日期 校验
     */
    public ImmutablePair<Boolean, String> isCheckContractUseStartDate(DynamicObject dynamicObject) {

        final Date startDate = dynamicObject.getDate("startdate");
        final DynamicObject personInfo = dynamicObject.getDynamicObject("assignment");
        // 根据任职查员工入职信息
        final DynamicObject empentrel = EmployeeRepository.getInstance().getEmpentrel(personInfo.getLong("employee.id"));
        // No entry relation for the employee is treated as a pass.
        if (Objects.isNull(empentrel)) {
            return ImmutablePair.of(Boolean.TRUE, "");
        }

        // 获取任职数据
        final DynamicObject[] empposorgrels = AssignmentRepository.getInstance().getPrimaryEmpposorgrel(Collections.singletonList(personInfo.getLong("id")));
        // No primary assignment relation is also treated as a pass.
        if (HRArrayUtils.isEmpty(empposorgrels)) {
            return ImmutablePair.of(Boolean.TRUE, "");
        }

        // 员工入职日期
        final Date entryDate = empentrel.getDate("entrydate");

        return ImmutablePair.of(Boolean.TRUE, "");
    }

    /**
     * 合同签订申请及在途校验-合同实际期限校验
     *
     * @param contractDy 合同申请表
     * @return 校验结果
     */
    public String isCheckContractPeriod(DynamicObject contractDy) {
        // Checks that the probation period fits the contract length, but only when a period type
        // is present. The expatriate post type is skipped.
        String empName = contractDy.getString("empname");
        final DynamicObject periodTypeDy = contractDy.getDynamicObject("periodtype");
        // 外派岗位类型不校验
        long posTypeId = contractDy.getLong("postype_id");
        int periodUnit = contractDy.getInt("periodunit");

        if (!HRObjectUtils.isEmpty(periodTypeDy) && !Objects.equals(posTypeId, PostypeEnum.EXPATRIATE.getCombKey())) {
            final Object periodTypeId = periodTypeDy.getPkValue();
            final String periodTypeName = periodTypeDy.getString("name");

            // The raw probationperiodunit text is shown in the messages as the employee's
            // probation period.
            final String probationPeriodUnit = contractDy.getString("probationperiodunit");

            // 试用期（月）
            final BigDecimal probationPeriodMonth = ContractSignUtils.calcProbationPeriodMonth(contractDy);
            // 合同期限
            final BigDecimal period = contractDy.getBigDecimal("period");
            // A missing or zero contract period passes without any check.
            if (null == period || BigDecimal.ZERO.compareTo(period) == 0) {
                return "";
            }

            // Converts the period to months by unit: years times 12, months as is, weeks times 7
            // divided by 30, and days divided by 30, the last two rounded HALF_UP to one decimal.
            // Any other unit passes. For example, 2 weeks gives 14/30, which is 0.5.
            DateTimeUnitEnum unitEnumByOrdinal = DateTimeUnitEnum.getUnitEnumByOrdinal(periodUnit);
            BigDecimal periodMonth;
            switch (unitEnumByOrdinal) {
                case YEAR:
                    periodMonth = period.multiply(new BigDecimal(12));
                    break;
                case MONTH:
                    periodMonth = period;
                    break;
                case WEEK:
                    periodMonth = period.multiply(new BigDecimal(7)).divide(new BigDecimal(30), 1, RoundingMode.HALF_UP);
                    break;
                case DAY:
                    periodMonth = period.divide(new BigDecimal(30), 1, RoundingMode.HALF_UP);
                    break;
                default:
                    return "";
            }
            // 换算结果为0时，用开始与结束日期算一次时长
            assert periodMonth != null;
            // Rounding can give zero for short periods; for example, 1 day gives 1/30, which
            // rounds to 0.0. In that case the value is replaced by the date-based duration from
            // calcContractPeriod at five decimals, if both dates are present.
            if (periodMonth.compareTo(BigDecimal.ZERO) == 0) {
                // 实际时长保留五位小数
                final int scale = 5;
                final ImmutablePair<Boolean, BigDecimal> immutablePair = ContractSignApplyRepository.getInstance().calcContractPeriod(contractDy, scale);
                if (immutablePair.getLeft()) {
                    periodMonth = immutablePair.getRight();
                }
            }


            // 固定期
            if (Objects.equals(periodTypeId, ContractPeriodTypeEnum.FIXED.getPkId())
                    && periodMonth.compareTo(BigDecimal.ZERO) > 0) {
                // Used only for display in the message: the entered period rounded to one decimal,
                // shown with its localized unit text.
                final BigDecimal periodFormat = period.setScale(1, RoundingMode.HALF_UP);
                final String periodUnitText = ComboUtils.getComboOptionLocaleName(contractDy, "periodunit");

                // 实际时长小于3个月，不得约定试用期
                if (periodMonth.compareTo(new BigDecimal(3)) < 0 && probationPeriodMonth.compareTo(BigDecimal.ZERO) > 0) {
                    // The tiers are: under 3 months, no probation at all; 3 to under 12, at most 1
                    // month; 12 to under 36, at most 2; 36 and more, at most 6. For example, a
                    // 2-year period gives 24 months, so a 3-month probation exceeds the 2-month
                    // limit and fails.
                    return String.format(Locale.ROOT,
                            ResManager.loadKDString("当前合同期限类型为%1$s，合同期限为%2$s%5$s，不得约定试用期，检测到%3$s试用期限为%4$s，请调整。", "ContractSignApplyRepository_19", "hr-hlcm-business", new Object[0]),
                            periodTypeName, periodFormat, empName, probationPeriodUnit, periodUnitText);
                    // 实际时长3个月至1年，试用期不得超过1个月
                } else if (periodMonth.compareTo(new BigDecimal(12)) < 0
                        && periodMonth.compareTo(new BigDecimal(3)) >= 0
                        && probationPeriodMonth.compareTo(BigDecimal.ONE) > 0) {
                    return String.format(Locale.ROOT,
                            ResManager.loadKDString("当前合同期限类型为%1$s，合同期限为%2$s%5$s，试用期不得超过1个月，检测到%3$s试用期限为%4$s，请调整。", "ContractSignApplyRepository_20", "hr-hlcm-business", new Object[0]),
                            periodTypeName, periodFormat, empName, probationPeriodUnit, periodUnitText);
                    // 实际时长1年至3年，试用期不得超过2个月
                } else if (periodMonth.compareTo(new BigDecimal(36)) < 0
                        && periodMonth.compareTo(new BigDecimal(12)) >= 0
                        && probationPeriodMonth.compareTo(new BigDecimal(2)) > 0) {
                    return String.format(Locale.ROOT,
                            ResManager.loadKDString("当前合同期限类型为%1$s，合同期限为%2$s%5$s，试用期不得超过2个月，检测到%3$s试用期限为%4$s，请调整。", "ContractSignApplyRepository_21", "hr-hlcm-business", new Object[0]),
                            periodTypeName, periodFormat, empName, probationPeriodUnit, periodUnitText);
                    // 实际时长3年及以上，试用期不得超过6个月
                } else if (periodMonth.compareTo(new BigDecimal(36)) >= 0
                        && probationPeriodMonth.compareTo(new BigDecimal(6)) > 0) {
                    return String.format(Locale.ROOT,
                            ResManager.loadKDString("当前合同期限类型为%1$s，合同期限为%2$s%5$s，试用期不得超过6个月，检测到%3$s试用期限为%4$s，请调整。", "ContractSignApplyRepository_22", "hr-hlcm-business", new Object[0]),
                            periodTypeName, periodFormat, empName, probationPeriodUnit, periodUnitText);
                }
            }
        }
        return "";
    }


    /**
     * 合同签订申请撤销校验
     *
     * @param pkId 合同签订申请主键
     */

    public NoticeEntity isUnSubmitBill(Long pkId) {
        // The start time is kept only for the elapsed-time log written when the check passes.
        long startTime = System.currentTimeMillis();
        // 1、判断单据状态
        // 状态
        DynamicObject contractInfo = CONTRACT_APPLY_HELPER.queryOriginalOne("billstatus", pkId);
        String billStatus = contractInfo.getString("billstatus");
        // Only bills that are submitted or in approval can be revoked; any other status gives an
        // error notice naming the current status.
        Set<String> canUnSubmit = Sets.newHashSet(BillStatusEnum.STATUS_SUBMITED.getCode(),
                BillStatusEnum.STATUS_APPROVED.getCode());
        if (!canUnSubmit.contains(billStatus)) {
            return new NoticeEntity(NoticeEntity.NoticeLevel.ERROR.getVal(),
                    ResManager.loadKDString("只可撤销单据状态为已提交、审批中的单据，当前单据状态为“%s”，不可撤销。", "ContractSignApplyRepository_25", "hr-hlcm-business", new Object[]{BillStatusEnum.getValueByKey(billStatus)}));
        }

        // 2、判断业务活动状态
        AtomicBoolean isError = new AtomicBoolean(false);
        QFilter signApplyFilter = new QFilter("signapply", "=", pkId);
        // Activities are linked to the bill through their signapply field.
        DynamicObject[] activityDys = ContractSignUtils.ACTIVITY_HELPER.queryOriginalArray("id,activityins.taskstatus", new QFilter[]{signApplyFilter});
        // 可撤销条件： 业务活动状态非已完成或已终止状态
        Arrays.asList(activityDys).forEach(activity -> {
            String taskStatus = activity.getString("activityins.taskstatus");
            // 有一个已完成或已终止则不可撤销
            if (HRStringUtils.equals("COMPLETED", taskStatus) || HRStringUtils.equals(TERMINATED, taskStatus)) {
                isError.set(true);
            }
        });

        if (isError.get()) {
            return new NoticeEntity(NoticeEntity.NoticeLevel.ERROR.getVal(),
                    ResManager.loadKDString("不可撤销业务活动状态为已完成/已终止的活动。", "ContractSignApplyRepository_26", "hr-hlcm-business", new Object[0]));
        }
        LOG.info("##isUnSubmitBill cost time：{}", (System.currentTimeMillis() - startTime));
        // A default NoticeEntity means the revoke may proceed.
        return new NoticeEntity();
    }

    /**
     * 合同签订申请撤销校验-批量
     *
     * @param pkIdList 合同签订申请主键
     */

    public Map<Long,NoticeEntity> isUnSubmitBillBatch(List<Long> pkIdList) {

        // Batch revoke check. Bills that pass get no entry, so an empty map means every bill found
        // may be revoked.
        Map<Long,NoticeEntity> result = new HashMap<>();

        if(CollectionUtils.isEmpty(pkIdList)){
            return result;
        }
        // 1、判断单据状态
        // 状态
        QFilter[] qFilters = new QFilter[]{new QFilter("id","in",pkIdList)};
        DynamicObject[] contractInfoArr = CONTRACT_APPLY_HELPER.queryOriginalArray("id,billstatus",qFilters);
        // Keyed by primary key with no merge function; the ids are unique because they come from a
        // primary-key query.
        Map<Long,DynamicObject> idAndContractMap = Arrays.stream(contractInfoArr).collect(
                Collectors.toMap(
                        dynamicObject -> dynamicObject.getLong("id"),
                        dynamicObject -> dynamicObject
                )
        );

        QFilter signApplyFilter = new QFilter("signapply", "in", pkIdList);
        DynamicObject[] activityDyArr = ContractSignUtils.ACTIVITY_HELPER.queryOriginalArray("id,signapply,activityins.taskstatus", new QFilter[]{signApplyFilter});

        // Activities for all bills are loaded in one query and grouped by their signapply id.
        Map<Long,List<DynamicObject>> signapplyMap = Arrays.stream(activityDyArr).collect(
                Collectors.groupingBy(
                        dy -> dy.getLong("signapply")
                )
        );

        // Only bills found in the database are examined; requested ids with no row get no entry in
        // the result.
        idAndContractMap.forEach(
                (pkId,contractInfo) -> {
                    String billStatus = contractInfo.getString("billstatus");
                    Set<String> canUnSubmit = Sets.newHashSet(BillStatusEnum.STATUS_SUBMITED.getCode(),
                            BillStatusEnum.STATUS_APPROVED.getCode());
                    if (!canUnSubmit.contains(billStatus)) {
                        NoticeEntity noticeEntity = new NoticeEntity(NoticeEntity.NoticeLevel.ERROR.getVal(),
                                ResManager.loadKDString("只可撤销单据状态为已提交、审批中的单据，当前单据状态为“%s”，不可撤销。", "ContractSignApplyRepository_25", "hr-hlcm-business", new Object[]{BillStatusEnum.getValueByKey(billStatus)}));
                        result.put(pkId,noticeEntity);
                        return;
                    }

                    // 2、判断业务活动状态
                    AtomicBoolean isError = new AtomicBoolean(false);

                    List<DynamicObject> activityDys = signapplyMap.get(pkId);
                    // A bill with no activities passes once its status check has passed.
                    if(activityDys == null || activityDys.size() ==0){
                        return;
                    }
                    // 可撤销条件： 业务活动状态非已完成或已终止状态
                    activityDys.forEach(activity -> {
                        String taskStatus = activity.getString("activityins.taskstatus");
                        // 有一个已完成或已终止则不可撤销
                        if (HRStringUtils.equals(COMPLETED, taskStatus) || HRStringUtils.equals(TERMINATED, taskStatus)) {
                            isError.set(true);
                        }
                    });

                    if (isError.get()) {
                        NoticeEntity noticeEntity = new NoticeEntity(NoticeEntity.NoticeLevel.ERROR.getVal(),
                                ResManager.loadKDString("不可撤销业务活动状态为已完成/已终止的活动。", "ContractSignApplyRepository_26", "hr-hlcm-business", new Object[0]));
                        result.put(pkId,noticeEntity);

                    }
                }
        );


        return result;
    }

    /**
     * 根据员工+岗位类型查询合同档案中的劳动合同，多条时按合同状态、开始日期、id取最新一条
     *
     * @param applyObject 合同签订申请单据数据
     * @return 旧的有效合同
     */
    public DynamicObject getOldContract(DynamicObject applyObject) {
        // The post type comes from the application's postype_id; the employee comes from
        // employee.id.
        long employeeId = applyObject.getLong("employee.id");
        Long posTypeId = applyObject.getLong("postype_id");
        // 劳动合同
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
        QFilter personFilter = new QFilter("employee", "=", employeeId);
        QFilter postCateGoryFilter = new QFilter("postype", "=", posTypeId);
        List<String> statusList = Arrays.asList(
                ContractStatusEnum.STATUS_NO_EFFECT.getCode(),
                ContractStatusEnum.STATUS_PENDING.getCode(),
                ContractStatusEnum.STATUS_IN_EFFECT.getCode());
        // 过滤掉已作废
        QFilter signFilter = new QFilter("signstatus", "!=", SIGN_STATUS_CANCEL);

        // No-effect, pending and in-effect records all qualify, so the result can be a contract
        // that has already ended.
        QFilter contractStatusFilter = new QFilter("contractstatus", "in", statusList);

        // Besides being the current version, a record must also satisfy the in-effect filter
        // supplied by ContractHisHelper.
        QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1").and(ContractHisHelper.getInstance().getInEffectQFilter());

        // The query is sorted by id descending, but getNewestContract still picks the maximum by
        // status, start date and id, so the sort does not decide the result.
        DynamicObject[] contractDy = ContractSignUtils.CONTRACT_HELPER.query("id,startdate,planenddate,contractstatus,actualsigncompany,signstatus,enddate", new QFilter[]{protocolTypeFilter, personFilter, postCateGoryFilter, contractStatusFilter, isCurFilter, signFilter}, "id desc");
        // Returns null when no record qualifies.
        return getNewestContract(contractDy).orElse(null);
    }

    /**
     * 批量查询旧合同信息
     *
     * @param contractNumberToEmpPostypeMap 合同号到员工ID和岗位类型的映射
     * @return 合同号到旧合同的映射
     */
    public Map<String, DynamicObject> getOldContractBatch(Map<String, long[]> contractNumberToEmpPostypeMap) {
        // Each map value is a long array holding employee id then post type id. A null or empty
        // map gives an immutable empty map.
        if (contractNumberToEmpPostypeMap == null || contractNumberToEmpPostypeMap.isEmpty()) {
            return Collections.emptyMap();
        }

        Set<Long> employeeIds = new HashSet<>();
        Set<Long> postypeIds = new HashSet<>();
        for (long[] empPostype : contractNumberToEmpPostypeMap.values()) {
            // Arrays shorter than two are left out of the query id sets.
            if (empPostype != null && empPostype.length >= 2) {
                employeeIds.add(empPostype[0]);
                postypeIds.add(empPostype[1]);
            }
        }

        // Without any employee or post type id there is nothing to query.
        if (employeeIds.isEmpty() || postypeIds.isEmpty()) {
            return Collections.emptyMap();
        }

        // Employee and post type are filtered as two separate in-sets, so combinations that were
        // not requested can also be loaded; the composite-key grouping below keeps them apart.
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
        QFilter personFilter = new QFilter("employee", "in", employeeIds);
        QFilter postCateGoryFilter = new QFilter("postype", "in", postypeIds);
        List<String> statusList = Arrays.asList(
                ContractStatusEnum.STATUS_NO_EFFECT.getCode(),
                ContractStatusEnum.STATUS_PENDING.getCode(),
                ContractStatusEnum.STATUS_IN_EFFECT.getCode());
        QFilter signFilter = new QFilter("signstatus", "!=", SIGN_STATUS_CANCEL);
        QFilter contractStatusFilter = new QFilter("contractstatus", "in", statusList);
        QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1").and(ContractHisHelper.getInstance().getInEffectQFilter());

        // The filters match getOldContract, plus the employee and postype columns needed for
        // grouping; no sort order is given.
        DynamicObject[] contractDy = ContractSignUtils.CONTRACT_HELPER.query(
                "id,startdate,planenddate,contractstatus,actualsigncompany,signstatus,enddate,employee,postype",
                new QFilter[]{protocolTypeFilter, personFilter, postCateGoryFilter, contractStatusFilter, isCurFilter, signFilter},
                null);

        // 按员工ID+岗位类型分组
        Map<String, List<DynamicObject>> grouped = Stream.of(contractDy)
                .collect(Collectors.groupingBy(dy -> dy.getLong("employee_id") + "_" + dy.getLong("postype_id")));

        Map<String, DynamicObject> result = new HashMap<>();
        for (Map.Entry<String, long[]> entry : contractNumberToEmpPostypeMap.entrySet()) {
            String contractNumber = entry.getKey();
            long[] empPostype = entry.getValue();
            // The key joins employee id and post type id with an underscore; for example, employee
            // 5 with post type 9 gives the key "5_9".
            String groupKey = empPostype[0] + "_" + empPostype[1];
            List<DynamicObject> groupContracts = grouped.get(groupKey);
            if (groupContracts != null && !groupContracts.isEmpty()) {
                // Contract numbers that share an employee and post type map to the same newest
                // contract. Numbers with no matching group are left out of the result.
                getNewestContract(groupContracts.toArray(new DynamicObject[0])).ifPresent(oldContract -> {
                    result.put(contractNumber, oldContract);
                });
            }
        }

        return result;
    }

    // 根据员工、岗位类型查询档案中生效中的当前版本劳动合同
    public DynamicObject getCancelContractByErManFile(DynamicObject dataEntity) {
        // 劳动合同
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
        // Reads the bill's employee_id and postype_id properties.
        QFilter personFilter = new QFilter("employee", "=", dataEntity.getLong(String.format(Locale.ROOT, "%s_id", "employee")));
        QFilter posTypeFilter = new QFilter("postype", "=", dataEntity.getLong(String.format(Locale.ROOT, "%s_id", "postype")));

        // Unlike getOldContract, only an in-effect record qualifies, and the ContractHisHelper
        // filter is not added.
        QFilter contractStatusFilter = new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_IN_EFFECT.getCode());

        QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1");

        // Loads the fields a cancel or stop bill takes from the original contract; the newest is
        // chosen by status, start date and id.
        DynamicObject[] contractDy = ContractSignUtils.CONTRACT_HELPER.query("startdate,planenddate,number,suggestsigncompany,actualsigncompany,contractstatus,empname,cardtype,cardnumber,householdregister,residentialaddress,empphone,actualsigncompanyhis,periodtype,periodunit,period", new QFilter[]{protocolTypeFilter, personFilter, contractStatusFilter, posTypeFilter, isCurFilter}, "id desc");
        return getNewestContract(contractDy).orElse(null);
    }
    /**
     * 计算同一员工，同一岗位类型下的合同续签次数
     *
     * @param signBill 合同签订申请单据数据
     * @return 续签次数
     */
    public int getRenewCount(DynamicObject signBill) {
        // Delegates entirely to ProxyUtils.getRenewCount.
        return ProxyUtils.getRenewCount(signBill);
    }

    /**
     * 获取动态对象：id、单据状态
     *
     * @param contractInfo 合同签订申请单据对象
     * @return DynamicObject 动态对象
     */

    public DynamicObject getSignStatusDynamicObject(DynamicObject contractInfo) {
        // 单据内码
        Long pkValue = (Long) contractInfo.getPkValue();
        // The cast assumes the bill's primary key is a Long.
        return CONTRACT_APPLY_HELPER.queryOne("id,billstatus,handleStatus,businesstype,isexistsworkflow", pkValue);
    }

    /**
     * 根据规则设置合同号
     */
    public void setContractCode(DynamicObject signBill) {
        // 单据id
        long pkId = signBill.getLong("id");
        // 新建、续签、变更的新单据才设置合同号
        List<String> businessType = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(),
                BusinessTypeEnum.RENEW.getCombKey(), BusinessTypeEnum.CHANGE.getCombKey());
        // The business type is derived from the bill's form id, not from its businesstype field.
        String billFormId = signBill.getDataEntityType().getName();
        String businessTypeEnum = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);
        //合同号的规则
        if (businessType.contains(businessTypeEnum)) {
            // Numbers are assigned only to bills not yet saved, meaning id 0 or no row with that
            // id. A saved bill keeps its number.
            if (pkId == 0 || (!CONTRACT_APPLY_HELPER.isExists(pkId))) {
                // 合同编号
                String htNumber = ContractSignUtils.getNumber(billFormId, true, String.valueOf(signBill.getLong("ermanorg.id")));
                // htNumber is the number generated by the rule for the bill's organisation.
                LOG.info("ContractSignApplyRepository.setContractCode.htNumber={}|| contractNum = {}", htNumber, signBill.getString("contractnumber"));
                String fileTypeName = ContractSignUtils.getContractNumberRuleBySignBill(billFormId);
                // The generated number is applied when the rule is not modifiable in that
                // organisation, or when the bill still holds the literal number
                // LDHT-20020231-00001.
                boolean isTrue = !ContractSignUtils.codeRuleIsModify(fileTypeName, String.valueOf(signBill.getLong("ermanorg.id"))) || HRStringUtils.equals("LDHT-20020231-00001", signBill.getString("contractnumber"));
                // An empty generated number leaves the bill's contract number unchanged.
                if (!HRStringUtils.isEmpty(htNumber) && isTrue) {
                    signBill.set("contractnumber", htNumber);
                }

                LOG.info("ContractSignApplyRepository========setContractCode======number|{}======htNumber|{}", signBill.getString("empnumber"), signBill.getString("contractnumber"));
                // 是否订立了分录，订立则设置其合同号
                boolean signother = signBill.getBoolean("issignother");
                // Entry numbers are set only when other agreements are signed alongside the main
                // contract.
                if (signother) {
                    setEntryContractCode(signBill.getDynamicObjectCollection("entryentity"));
                }
            }
        }
        // 解除申请签订协议时，分录合同编号也设置为系统合同编号
        if (HRStringUtils.equals(businessTypeEnum, BusinessTypeEnum.CANCEL.getCombKey())){
            // For cancel bills, entry numbers are set only on unsaved bills and only when
            // issignprotocol is true.
            if (pkId == 0 || (!CONTRACT_APPLY_HELPER.isExists(pkId))) {
                boolean signprotocol = signBill.getBoolean("issignprotocol");
                if (signprotocol) {
                    setEntryContractCode(signBill.getDynamicObjectCollection("entryentity"));
                }
            }
        }
    }


    /**
     * Only entries whose number equals the literal LDHT-20020231-00001 get a generated number from
     * the hlcm_otheragreements rule. Entries with any other number keep it.
     */
    private void setEntryContractCode(DynamicObjectCollection entryCol) {
        if (entryCol != null && entryCol.size() > 0) {
            for (DynamicObject entry : entryCol) {
                boolean isTrue = HRStringUtils.equals("LDHT-20020231-00001", entry.getString("entrycontractnumber"));
                if (isTrue) {
                    String htNumber = ContractSignUtils.getNumber("hlcm_otheragreements", true);
                    entry.set("entrycontractnumber", htNumber);
                }
            }
        }
    }

    /**
     * 交叉校验,申请离职等
     *
     * @param numbers 单据值
     * @return 校验结果
     */
    public String isCrossBillsValidate(DynamicObject contractInfo, List<String> numbers) {
        // 缓存
        IHRAppCache cache = HRAppCache.get("hlcm");
        // 员工信息
        DynamicObject employeeDy = contractInfo.getDynamicObject("assignment.employee");
        // With no employee on the assignment, the check passes and logs the bill's employee_id.
        if (Objects.isNull(employeeDy)) {
            LOG.info("ContractSignApplyRepository========crossValidate======isEmpty======employeeId|{}", contractInfo.getLong("employee_id"));
            return "";
        }
        Long employeeId = (Long) employeeDy.getPkValue();
        String empName = employeeDy.getString("name");
        Map<String, Object> params = new HashMap<>();
        String employeeIdStr = String.valueOf(employeeId);
        // The remote service receives the employee id as a string under the key employeeId.
        params.put("employeeId", employeeIdStr);

        // The cache is keyed by the employee id string and holds the remote result as JSON text.
        String crossResultInfo = cache.get(employeeIdStr, String.class);
        try {
            Map<String, Object> crossResult;
            // On a cache miss, the remote cross-validation service is called and its result is
            // stored with a timeout argument of 60. Repeated checks within that window reuse the
            // stored answer.
            if (HRStringUtils.isEmpty(crossResultInfo)) {
                crossResult = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService", "getCrossValidateBills", new Object[]{params});
                LOG.info("ContractSignApplyRepository========crossValidate======employeeId|{}==========numbers|{}==========crossResult", employeeId, numbers);
                cache.put(employeeIdStr, JSONObject.toJSONString(crossResult), 60);
            } else {
                // On a cache hit, the JSON text is parsed back into a plain Map.
                crossResult = JSON.parseObject(crossResultInfo, Map.class);
            }
            // The same comparison runs whether the result came from the service or from the cache.
            return compareCategoryId(crossResult, numbers, empName);
        } catch (Exception ex) {
            LOG.error("ContractSignApplyRepository========crossValidate==========employeeId|{}==========numbers|{}==========error..", employeeId, numbers, ex);
            // Any failure, including one raised inside compareCategoryId, is logged and rethrown
            // as a system-error KDException.
            throw new KDException(ex, BosErrorCode.systemError, new Object[0]);
        }

    }

    /**
     * Returns a confirmation message for the first matching pending change, or an empty string.
     */
    private String compareCategoryId(Map<String, Object> crossResult, List<String> numbers, String empName) {
        // A result that explicitly reports success false is treated as a pass, with only its error
        // message logged.
        if (Boolean.FALSE.equals(crossResult.get("success"))) {
            LOG.info("crossValidate#errorMsg|{}", crossResult.get("errorMsg"));
            return "";
        }

        // The data entry is expected to be a list of maps with chgCategoryId and billNo fields.
        List<Map<String, Object>> results = (List<Map<String, Object>>) crossResult.get("data");
        if (CollectionUtils.isEmpty(results)) {
            LOG.info("crossValidate#results isEmpty");
            return "";
        }

        // 有交叉的业务可以有多条，只提示第一条匹配的离职、调动或退休事务
        for (Map<String, Object> data : results) {
            String chgCategoryId = String.valueOf(data.get("chgCategoryId"));
            String billNo = String.valueOf(data.get("billNo"));
            // Rows whose category is not among the caller's numbers are ignored.
            if (!numbers.contains(chgCategoryId)) {
                continue;
            }
            // A matching row is then classified by the quit, transfer and retire category sets. A
            // row in numbers that belongs to none of them is skipped and the loop goes on.
            if (HLCMContractApplyConstants.QUITE_NUMBERS.contains(chgCategoryId)) {
                return String.format(Locale.ROOT, ResManager.loadKDString("检测到%1$s已有进行中的离职事务，单据编号为“%2$s”，是否继续？", "ContractSignApplyRepository_28", "hr-hlcm-business", new Object[0]), empName, billNo);
            } else if (HLCMContractApplyConstants.TRANSFER_NUMBERS.contains(chgCategoryId)) {
                return String.format(Locale.ROOT, ResManager.loadKDString("检测到%1$s已有进行中的调动事务，单据编号为“%2$s”，是否继续？", "ContractSignApplyRepository_29", "hr-hlcm-business", new Object[0]), empName, billNo);
            } else if (HLCMContractApplyConstants.RETIRE_NUMBERS.contains(chgCategoryId)) {
                return String.format(Locale.ROOT, ResManager.loadKDString("检测到%1$s已有进行中的退休事务，单据编号为“%2$s”，是否继续？", "ContractSignApplyRepository_30", "hr-hlcm-business", new Object[0]), empName, billNo);
            }
        }
        return "";
    }

    public String checkIsOtherProtocol(DynamicObject otherProtocolBill) {
        // The group number of the bill's contract type must equal the literal 1030_S.
        Long id = otherProtocolBill.getLong("contracttype.id");
        DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes", "group.number", id);
        // Assumes the contract type row exists; the result of queryById is used without a null
        // check.
        String contractTypeNum = groupObject.getString("group.number");
        if (!HRStringUtils.equals("1030_S", contractTypeNum)) {
            return ResManager.loadKDString("合同类型不属于其他附属协议；", "ContractSignApplyRepository_38", "hr-hlcm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 校验纸质签署
     *
     * @param dys    分录
     * @param tmpMsg 提示消息
     */
    public String checkPaperSign(DynamicObjectCollection dys, String tmpMsg) {
        // Returns the message as soon as one entry's template signway text lacks the character 2.
        for (DynamicObject dy : dys) {
            DynamicObject templateDy = dy.getDynamicObject("contracttemplate");
            // Entries without a template are not checked.
            if (templateDy == null) continue;
            String temSignWay = templateDy.getString("signway");
            if (!temSignWay.contains("2")) {
                tmpMsg = ResManager.loadKDString("检测到当前合同的签署方式为纸质签署，合同签署模板必须选择签署方式包含纸质签署的模板，请修改。",
                        "ContractSignApplyRepository_59", "hr-hlcm-business", new Object[0]);
                break;
            }
        }
        // When every template passes, the caller's tmpMsg is returned unchanged, so an earlier
        // message passes through.
        return tmpMsg;
    }

    /**
     * 校验电子签署
     *
     * @param dys    分录
     * @param tmpMsg 提示消息
     */
    public String checkEleSign(DynamicObjectCollection dys, String tmpMsg) {
        // Rejects the first template whose signway text lacks the character 1.
        for (DynamicObject templateDyEntry : dys) {
            DynamicObject templateDy = templateDyEntry.getDynamicObject("contracttemplate");
            if (templateDy == null) continue;// 空则不校验跳过
            String tempSignWay = templateDy.getString("signway");
            if (!tempSignWay.contains("1")) {
                return ResManager.loadKDString("检测到当前合同的签署方式为电子签署，合同签署模板必须选择签署方式包含电子签署的模板，请修改。", "ContractSignApplyRepository_57", "hr-hlcm-business", new Object[0]);
            }
        }
        // A pass is reported as null here, not as an empty string, so callers must test for null.
        return null;
    }

    /**
     * 校验电子签署
     *
     * @param dys 分录
     */
    public String checkEleSignOnly(DynamicObjectCollection dys) {
        // Same rule as checkEleSign, but a pass is reported as an empty string.
        for (DynamicObject templateDyEntry : dys) {
            DynamicObject templateDy = templateDyEntry.getDynamicObject("contracttemplate");
            if (templateDy == null) continue;// 空则不校验跳过
            String tempSignWay = templateDy.getString("signway");
            if (!tempSignWay.contains("1")) {
                return ResManager.loadKDString("检测到当前合同的签署方式为电子签署，合同签署模板必须选择签署方式包含电子签署的模板，请修改。", "ContractSignApplyRepository_57", "hr-hlcm-business", new Object[0]);
            }
        }
        return "";
    }

    /**
     * 合同类型校验:劳动合同应选择“劳动合同”分类，用工协议应选择“用工协议”分类，其他附属协议应选择“其他”分类
     *
     * @param dynamicObject 单据数据
     */
    public String contractTypeCatValidate(DynamicObject dynamicObject) {
        // A bill without a contract type passes.
        long id = dynamicObject.getLong("contracttype.id");
        if (id == 0) {
            return "";
        }
        final DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes", "group.number", id);
        // A contract type with no row also passes.
        if (groupObject == null) {
            return "";
        }

        // The group's id, read as group_id, is compared with the category key that the bill's
        // protocol type requires: CON, EMP or OTHER.
        long contractTypeId = groupObject.getLong("group_id");
        String protocolType = dynamicObject.getString("protocoltype");
        final ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);

        if (ProtocolTypeEnum.CON == protocolTypeEnum && !Objects.equals(ContractTypeCatEnum.CON.getPkId(), contractTypeId)) {
            return ResManager.loadKDString("合同类型不属于劳动合同；", "ContractSignApplyRepository_39", "hr-hlcm-business", new Object[0]);
        }
        if (ProtocolTypeEnum.YG == protocolTypeEnum && !Objects.equals(ContractTypeCatEnum.EMP.getPkId(), contractTypeId)) {
            return ResManager.loadKDString("合同类型不属于用工协议；", "ContractSignApplyRepository_40", "hr-hlcm-business", new Object[0]);
        }
        if (ProtocolTypeEnum.FS == protocolTypeEnum && !Objects.equals(ContractTypeCatEnum.OTHER.getPkId(), contractTypeId)) {
            return ResManager.loadKDString("合同类型不属于其他附属协议；", "ContractSignApplyRepository_38", "hr-hlcm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 合同类型校验:劳动合同应选择“劳动合同”分类，用工协议应选择“用工协议”分类，其他附属协议应选择“其他”分类
     *
     * @param dynamicObjectList 单据数据
     */
    public Map<Long, String> contractTypeCatValidateBatch(List<DynamicObject> dynamicObjectList) {

        // Batch form, keyed by bill id, with one query for all contract types.
        Map<Long, String> result = new HashMap<>(16);

        // Zero type ids are dropped before the query; if none remain, every bill passes.
        Set<Long> typeSet = dynamicObjectList.stream().map(dy -> dy.getLong("contracttype.id")).filter(id -> id != 0).collect(Collectors.toSet());
        if (typeSet.isEmpty()) {
            return result;
        }
        DynamicObject[] hbssContracttypes = CommonRepository.queryByIds("hbss_contracttypes", "id,group.number", new ArrayList<>(typeSet));
        // Maps each type id to its group id; the ids are unique because they come from a set.
        Map<Long, Long> typeIdAndGroupIdMap = Arrays.stream(hbssContracttypes).collect(
                Collectors.toMap(
                        type -> type.getLong("id"),
                        type -> type.getLong("group_id")
                )
        );

        dynamicObjectList.forEach(dynamicObject -> {
            long typeId = dynamicObject.getLong("contracttype.id");
            if (typeId == 0) {
                return;
            }

            // A type id with no row gives a null group id, which never equals a category key, so
            // that bill fails the check for its protocol type.
            Long contractTypeId = typeIdAndGroupIdMap.get(typeId);
            String protocolType = dynamicObject.getString("protocoltype");
            final ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);

            // The CON rule applies only to bills of form hlcm_contractapplynew, and the YG rule
            // only to hlcm_empprotocolnew. The FS rule applies to any form.
            if ("hlcm_contractapplynew".equals(dynamicObject.getDataEntityType().getName()) && ProtocolTypeEnum.CON == protocolTypeEnum && !Objects.equals(ContractTypeCatEnum.CON.getPkId(), contractTypeId)) {
                String errMsg = ResManager.loadKDString("合同类型不属于劳动合同；", "ContractSignApplyRepository_39", "hr-hlcm-business", new Object[0]);
                result.put(dynamicObject.getLong("id"), errMsg);
            }
            if ("hlcm_empprotocolnew".equals(dynamicObject.getDataEntityType().getName()) && ProtocolTypeEnum.YG == protocolTypeEnum && !Objects.equals(ContractTypeCatEnum.EMP.getPkId(), contractTypeId)) {
                String errMsg = ResManager.loadKDString("合同类型不属于用工协议；", "ContractSignApplyRepository_40", "hr-hlcm-business", new Object[0]);
                result.put(dynamicObject.getLong("id"), errMsg);
            }
            // If more than one rule fails, each put replaces the earlier one, so only the last
            // message is kept.
            if (ProtocolTypeEnum.FS == protocolTypeEnum && !Objects.equals(ContractTypeCatEnum.OTHER.getPkId(), contractTypeId)) {
                String errMsg = ResManager.loadKDString("合同类型不属于其他附属协议；", "ContractSignApplyRepository_38", "hr-hlcm-business", new Object[0]);
                result.put(dynamicObject.getLong("id"), errMsg);
            }
        });

        return result;
    }

    /**
     * 合同类型校验
     *
     * @param dynamicObject 提交或暂存的数据
     * @return 校验提示信息
     */
    public String isContractTypeValidate(DynamicObject dynamicObject) {
        // Unlike contractTypeCatValidate, there is no zero-id or missing-row guard; the group row
        // is read directly.
        Long id = dynamicObject.getLong("contracttype.id");
        final DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes", "group.number", id);
        long groupId = groupObject.getLong("group.id");
        // Only the labor-contract category passes.
        if (!Objects.equals(ContractTypeCatEnum.CON.getPkId(), groupId)) {
            return ResManager.loadKDString("合同类型不属于劳动合同；", "ContractSignApplyRepository_39", "hr-hlcm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 合同类型校验
     *
     * @param dynamicObject 提交或暂存的数据
     * @return 校验提示信息
     */
    public String checkIsEmpProtocol(DynamicObject dynamicObject) {
        // Same pattern as isContractTypeValidate, but only the EMP category passes.
        Long id = dynamicObject.getLong("contracttype.id");
        final DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes", "group.number", id);
        long groupId = groupObject.getLong("group.id");
        if (!Objects.equals(ContractTypeCatEnum.EMP.getPkId(), groupId)) {
            return ResManager.loadKDString("合同类型不属于用工协议；", "ContractSignApplyRepository_40", "hr-hlcm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 校验分录中合同类型-合同分类(应选择为其他附属协议)
     *
     * @param dynamicObject 单据数据
     */
    public String checkEntryIsOtherProtocol(DynamicObject dynamicObject) {
        // Fails on the first entry whose contract type group is not the OTHER category. A null or
        // empty entry collection passes.
        final DynamicObjectCollection entryCol = dynamicObject.getDynamicObjectCollection("entryentity");
        if (entryCol != null && entryCol.size() > 0) {
            for (DynamicObject entry : entryCol) {
                Long groupId = entry.getLong("entrycontracttype.group.id");
                if (!Objects.equals(ContractTypeCatEnum.OTHER.getPkId(), groupId)) {
                    return ResManager.loadKDString("分录行中存在合同类型不属于其他附属协议的数据；", "ContractSignApplyRepository_61", "hr-hlcm-business", new Object[0]);
                }
            }
        }
        return "";
    }

    /**
     * 合同签订申请校验-合同解除日期、合同终止日期 校验：1、晚于或等于原合同的开始日期
     * 2、早于或等于原合同的结束日期
     *
     * @param dataEntity 合同签订申请实体
     * @return 合同校验结果
     */
    public String checkCancelDate(DynamicObject dataEntity) {
        // A missing cancel date or original contract passes.
        Date cancelDate = dataEntity.getDate("canceldate");
        DynamicObject oldContract = dataEntity.getDynamicObject("oldcontract");
        if (HRObjectUtils.isEmpty(cancelDate) || HRObjectUtils.isEmpty(oldContract)) {
            return "";
        }
        String businessType = dataEntity.getString("businesstype");
        // All three dates are truncated to the day, so times of day do not affect the comparison.
        Date startDate = HRDateTimeUtils.truncateDate(oldContract.getDate("startdate"));
        Date endDate = HRDateTimeUtils.truncateDate(oldContract.getDate("planenddate"));
        Date cancelDateStr = HRDateTimeUtils.truncateDate(cancelDate);
        String errHead = "";
        // The message heading depends on the business type: cancel and stop each have their own,
        // and any other type gets an empty heading.
        if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
            errHead = ResManager.loadKDString("合同解除日期", "ContractSignApplyRepository_44", "hr-hlcm-business", new Object[0]);
        } else if (HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)) {
            errHead = ResManager.loadKDString("合同终止日期", "ContractSignApplyRepository_45", "hr-hlcm-business", new Object[0]);
        } else {
            errHead = "";
        }
        String errHeadResult = errHead.concat(HRDateTimeUtils.formatDate(cancelDateStr));
        // A cancel date before the original start fails. A cancel date after the original planned
        // end fails only when that end date exists. Both bounds are inclusive.
        if (HRDateTimeUtils.dayBefore(cancelDateStr, startDate)) {
            return String.format(ResManager.loadKDString("%1$s应晚于或等于原合同的开始日期%2$s，请修改%3$s。", "ContractSignApplyRepository_42", "hr-hlcm-business", new Object[0]), errHeadResult, HRDateTimeUtils.formatDate(startDate), errHead);
        } else if (Objects.nonNull(endDate) && HRDateTimeUtils.dayAfter(cancelDateStr, endDate)) {
            return String.format(ResManager.loadKDString("%1$s应早于或等于原合同的结束日期%2$s，请修改%3$s。", "ContractSignApplyRepository_43", "hr-hlcm-business", new Object[0]), errHeadResult, HRDateTimeUtils.formatDate(endDate), errHead);
        }
        return "";
    }

    /**
     * ①劳动合同申请、用工协议申请：合同签订申请单据编号、分录合同编号 --规则1：在合同档案执行表（hlcm_contractsource）对应合同号是否存在 --规则2：签订申请业务表中是否存在
     * ②分录合同编号是否存在
     * ③其他单据：只校验自己
     *
     * @param dataEntity 合同签订申请实体
     * @return 提示内容
     */
    public String isExistsContractNumber(DynamicObject dataEntity) {
        // The bill's contract number is checked against other applications, against current
        // archive records and, for some forms, against its own entry numbers.
        String contractNumber = dataEntity.getString("contractnumber");

        String tip = ResManager.loadKDString("合同编号“%s”系统中已存在，请修改。", "ContractSignApplyRepository_41", "hr-hlcm-business", new Object[]{contractNumber});
        // 获取“合同签订申请单据编号”规则名
        final String billFormId = dataEntity.getDataEntityType().getName();
        // 规则不为空且不可编辑，则校验单据编号不重复，否则跳过
        final String contractName = ContractSignUtils.getContractNumberRuleBySignBill(billFormId);
        // Whether a numbering rule exists for this bill's form.
        boolean existCodeRule = ContractSignUtils.isExistByCurrentDy(contractName);
        // When a rule exists and the number is still the literal LDHT-20020231-00001, every
        // uniqueness check is skipped.
        if (existCodeRule && HRStringUtils.equals(contractNumber, "LDHT-20020231-00001")) {
            return "";
        }

        // Other applications are searched when no rule exists and a number was entered, or when
        // the rule may be modified in the bill's organisation. Cancel and stop applications are
        // excluded from the search.
        if ((!existCodeRule && !HRStringUtils.isEmpty(contractNumber))  || ContractSignUtils.codeRuleIsModify(contractName, String.valueOf(dataEntity.getLong("ermanorg.id")))) {
            QFilter applyFilter = new QFilter("contractnumber", "=", contractNumber);
            QFilter businessTypeFilter = new QFilter("businesstype", "not in", new String[]{BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey()});
            applyFilter.and(businessTypeFilter);
            applyFilter.and(new QFilter("id", "!=", dataEntity.getLong("id")));
            // Only one matching application is read; it counts as a duplicate when its id differs
            // from this bill's id.
            DynamicObject dynamicObject = CONTRACT_APPLY_HELPER.queryOne("id", applyFilter);
            if (!HRObjectUtils.isEmpty(dynamicObject)) {
                long id = dynamicObject.getLong("id");
                if (HRObjectUtils.isEmpty(dataEntity) || dataEntity.getLong("id") != id) {
                    return tip;
                }
            }
        }
        // 在合同档案中是否存在
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter contracrNumberFilter = new QFilter("number", "=", contractNumber);
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        // Any current-version archive record with the same number is a duplicate, whatever the
        // rule state.
        boolean exists = contractHelper.isExists(new QFilter[]{versionFilter, contracrNumberFilter});
        if (exists) {
            LOG.info("contractNumber|{} is exists in init", contractNumber);
            return tip;
        }
        // 劳动合同申请、用工协议申请
        if (ContractSignUtils.isContractNotStop(billFormId)) {
            // 校验分录
            return isExistsConEntryContractNumber(dataEntity);
        }
        // Forms for which isContractNotStop is false never have their entries checked.
        return "";
    }

    /**
     * ①劳动合同申请、用工协议申请：合同签订申请单据编号、分录合同编号 --规则1：在合同档案执行表（hlcm_contractsource）对应合同号是否存在 --规则2：签订申请业务表中是否存在
     * ②分录合同编号是否存在
     * ③其他单据：只校验自己
     *
     * @param dynamicObjectList 合同签订申请实体
     * @return 提示内容
     */
    public Map<Long, String> isExistsContractNumberBatch(List<DynamicObject> dynamicObjectList) {
        // Batch form, keyed by bill id. The form id, rule and entry numbers are all taken from the
        // first bill, so the list is expected to hold bills of one form.
        long startTime = System.currentTimeMillis();

        Map<Long, String> resultMap = new HashMap<>();
        if (dynamicObjectList == null || dynamicObjectList.size() == 0) {
            return resultMap;
        }

        DynamicObject dynamicObject = dynamicObjectList.get(0);
        // 获取“合同签订申请单据编号”规则名
        final String billFormId = dynamicObject.getDataEntityType().getName();
        // 规则不为空且不可编辑，则校验单据编号不重复，否则跳过
        final String contractName = ContractSignUtils.getContractNumberRuleBySignBill(billFormId);
        boolean existCodeRule = ContractSignUtils.isExistByCurrentDy(contractName);

        LOG.info("isExistsContractNumberBatch startTime:{}", (System.currentTimeMillis() - startTime));

        // Header numbers of all bills go into one in-filter.
        List<String> contractNumberList = dynamicObjectList.stream().map(dy -> dy.getString("contractnumber")).collect(Collectors.toList());

        List<String> entryContractNumberList = new ArrayList<>();
        DynamicObjectCollection dys = dynamicObject.getDynamicObjectCollection("entryentity");
        // Entry numbers are collected only from the first bill, and only when it signs other
        // agreements and has entries.
        if (dynamicObject.getBoolean("issignother") && dys != null && !dys.isEmpty()) {
            LOG.info("issignother disable or entry data is empty");
            entryContractNumberList = dys.stream().map(dy -> dy.getString("entrycontractnumber")).collect(Collectors.toList());
        }

        LOG.info("isExistsContractNumberBatch dys size:{}", entryContractNumberList.size());

        QFilter applyFilter = new QFilter("contractnumber", "in", contractNumberList);
        QFilter businessTypeFilter = new QFilter("businesstype", "not in", new String[]{BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey()});

        // Entry numbers are queried separately; when the list is empty, the in-filter runs over an
        // empty list.
        QFilter applyFilterEntry = new QFilter("entryentity.entrycontractnumber", "in", entryContractNumberList);
        QFilter[] qFilters = new QFilter[]{applyFilter, businessTypeFilter};
        DynamicObject[] dyContractNumberArray = CONTRACT_APPLY_HELPER.queryOriginalArray("id,contractnumber", qFilters);

        QFilter[] qFiltersEntry = new QFilter[]{applyFilterEntry, businessTypeFilter};
        DynamicObject[] dyContractNumberEntryArray = CONTRACT_APPLY_HELPER.queryOriginalArray("id,entryentity.entrycontractnumber", qFiltersEntry);
        Map<String, Long> contractNumberAndIdMap;
        if (dyContractNumberArray == null || dyContractNumberArray.length == 0) {
            contractNumberAndIdMap = new HashMap<>();
        }else {
            // Maps number to application id; a number held by several applications maps to -1,
            // which matches no bill, so each of them is reported.
            contractNumberAndIdMap = Arrays.stream(
                    dyContractNumberArray
            ).collect(
                    Collectors.toMap(
                            dy -> dy.getString("contractnumber"),
                            dy -> dy.getLong("id"),
                            (v1, v2) -> v1.equals(v2) ? v1 : -1L
                    )
            );
        }

        if (dyContractNumberEntryArray != null && dyContractNumberEntryArray.length != 0) {

            // Entry-number matches are merged in with putAll, so on a number shared by a header
            // and an entry, the entry row's id replaces the header row's.
            contractNumberAndIdMap.putAll(
                    Arrays.stream(
                            dyContractNumberEntryArray
                    ).collect(
                            Collectors.toMap(
                                    dy -> dy.getString("entryentity.entrycontractnumber"),
                                    dy -> dy.getLong("id"),
                                    (v1, v2) -> v1.equals(v2) ? v1 : -1L
                            )
                    )
            );
        }
        LOG.info("isExistsContractNumberBatch CONTRACT_APPLY_HELPER.contractNumberAndIdMap:{}, cost time:{}", contractNumberAndIdMap, (System.currentTimeMillis() - startTime));

        // 在合同档案中是否存在
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter contracrNumberFilter = new QFilter("number", "in", contractNumberList);

        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

        // One archive query covers every header number.
        DynamicObject[] dySourceArr = contractHelper.queryOriginalArray("id,number", new QFilter[]{versionFilter, contracrNumberFilter});

        List<String> dyContractNumberSourceList;
        if (dySourceArr == null || dySourceArr.length == 0) {
            dyContractNumberSourceList = new ArrayList<>();
        }else {
            dyContractNumberSourceList = Arrays.stream(dySourceArr).map(dy -> dy.getString("number")).collect(Collectors.toList());
        }

        LOG.info("isExistsContractNumberBatch contractHelper.queryOriginalArray, dyContractNumberSourceList:{},cost time:{}", dyContractNumberSourceList, (System.currentTimeMillis() - startTime));

        // 劳动合同申请、用工协议申请
        dynamicObjectList.forEach(dataEntity -> {
            String contractNumber = dataEntity.getString("contractnumber");
            long id = dataEntity.getLong("id");
            String tip = ResManager.loadKDString("合同编号“%s”系统中已存在，请修改。", "ContractSignApplyRepository_41", "hr-hlcm-business", new Object[]{contractNumber});
            // Per bill, the same skip rule for the literal number applies as in
            // isExistsContractNumber.
            if (existCodeRule && HRStringUtils.equals(contractNumber, "LDHT-20020231-00001")) {
                return;
            }

            if ((!existCodeRule && !HRStringUtils.isEmpty(contractNumber))  || ContractSignUtils.codeRuleIsModify(contractName, String.valueOf(dataEntity.getLong("ermanorg.id")))) {
                Long dbId = contractNumberAndIdMap.get(contractNumber);
                if (!HRObjectUtils.isEmpty(dbId)) {
                    // dbId is unboxed, so the comparison with the bill's id is numeric. A bill
                    // that matches only itself passes.
                    if (HRObjectUtils.isEmpty(dataEntity) || dbId != id) {
                        resultMap.put(dataEntity.getLong("id"),tip);
                    }
                }
            }

            // Unlike the single-bill form, an archive match is reported only when
            // isContractNotStop holds for the form.
            if (dyContractNumberSourceList.contains(contractNumber)){
                if (ContractSignUtils.isContractNotStop(billFormId)){
                    LOG.info("contractNumber|{} is exists in init", contractNumber);
                    resultMap.put(dataEntity.getLong("id"),tip);
                }
            }

            LOG.info("isExistsContractNumberBatch dynamicObjectList.forEach cost time:{}", (System.currentTimeMillis() - startTime));
        });

        return resultMap;
    }
    
    /**
     * 处理分录中的合同号是否存在
     *
     * @param data 合同签订申请实体
     * @return 提示内容
     */
    private String isExistsConEntryContractNumber(DynamicObject data) {
        // Checks entry numbers only when the bill signs other agreements and has entries.
        DynamicObjectCollection dys = data.getDynamicObjectCollection("entryentity");
        if (!data.getBoolean("issignother") || dys == null || dys.isEmpty()) {
            LOG.info("issignother disable or entry data is empty");
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // step 1. 检查是否有重复的分录合同号
        Set<String> numbers = new HashSet<>(dys.size());
        // Step 1 reports numbers repeated within the bill's own entries. Rows holding the literal
        // LDHT-20020231-00001 and empty rows are ignored.
        for (DynamicObject row : dys) {
            String number = row.getString("entrycontractnumber");
            if (HRStringUtils.equals(number, "LDHT-20020231-00001")) {
                continue;
            }
            if (HRStringUtils.isNotEmpty(number)){
                // Set.add returns false for a repeat, so each extra occurrence after the first
                // adds a message.
                if (!numbers.add(number)) {
                    // 添加错误信息
                    addErrorInfo(sb, number);
                }
            }
        }
        // When no usable entry number remains, the database checks are skipped.
        if (numbers.isEmpty()) {
            // 分录合同号都为空，直接返回
            LOG.info("all entrycontractnumber is empty");
            return "";
        }
        // step 2. 查询合同签订申请中是否有同一个合同号的数据
        QFilter applyFilter = new QFilter("contractnumber", "in", numbers);
        // Matches applications whose header number or any entry number is among this bill's entry
        // numbers.
        applyFilter.or("entryentity.entrycontractnumber", "in", numbers);
        final DynamicObject[] dyArray = CONTRACT_APPLY_HELPER.query("contractnumber,entryentity.entrycontractnumber", new QFilter[]{applyFilter});
        // Seeded with the bill's own header number, so step 3 does not report an entry that equals
        // the header.
        Set<String> hasTip = new HashSet<>(dys.size());
        final long pkId = data.getLong("id");
        String contractNumber = data.getString("contractnumber");
        // 避免和主表编号重复
        hasTip.add(contractNumber);
        if (dyArray != null && dyArray.length > 0) {
            Set<String> numberList = new HashSet<>(8);
            for (DynamicObject obj : dyArray) {
                // The bill's own saved row is left out, so it cannot conflict with itself.
                if (obj.getLong("id") != pkId) {
                    numberList.add(obj.getString("contractnumber"));
                    DynamicObjectCollection datas = obj.getDynamicObjectCollection("entryentity");
                    if (datas != null && !datas.isEmpty()) {
                        for (DynamicObject val : datas) {
                            numberList.add(val.getString("entrycontractnumber"));
                        }
                    }
                }
            }
            for (DynamicObject dy : dys) {
                String num = dy.getString("entrycontractnumber");
                // An entry equal to the bill's header number is not reported in step 2. Reported
                // numbers are recorded in hasTip so step 3 does not report them again.
                if (num != null && !num.equals(contractNumber) && numberList.contains(num)) {
                    addErrorInfo(sb, num);
                    hasTip.add(num);
                }
            }
        }
        // step 3. 检查是否和合同档案中有重复的分录合同号
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        // Step 3 checks the entry numbers against current-version archive records.
        QFilter contracrNumberFilter = new QFilter("number", "in", numbers);
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        DynamicObject[] sourceArray = contractHelper.query("number", new QFilter[]{versionFilter, contracrNumberFilter});
        if (sourceArray != null && sourceArray.length > 0) {
            Set<String> existNumbers = Arrays.stream(sourceArray).map(val -> val.getString("number")).collect(Collectors.toSet());
            for (DynamicObject dy : dys) {
                String num = dy.getString("entrycontractnumber");
                // Numbers already reported in step 2, or equal to the header, are not reported
                // again here.
                if (existNumbers.contains(num) && !hasTip.contains(num)) {
                    addErrorInfo(sb, num);
                }
            }
        }
        // All messages are concatenated with no separator; an empty builder means pass.
        return sb.toString();
    }

    /**
     * Appends one localized duplicate-number message naming the given number.
     */
    private void addErrorInfo(StringBuilder sb, String contractNumber) {
        String tip = ResManager.loadKDString("分录合同编号“%s”系统中已存在，请修改。", "ContractSignApplyRepository_60", "hr-hlcm-business", new Object[]{contractNumber});
        sb.append(tip);
    }

    /**
     * 校验证件号码的准确性
     * 证件号码不符合对应证件类型规则时，提示：证件号码格式错误，请修改。
     * -- 当前仅身份证
     *
     * @param dy 数据
     * @return 提示
     */
    public String checkIDCard(final DynamicObject dy) {
        // Validation runs only when both a card number and a card type are present.
        String cardNum = dy.getString("cardnumber");
        DynamicObject cardType = dy.getDynamicObject("cardtype");

        if (HRStringUtils.isNotEmpty(cardNum) && cardType != null) {
            long cardTypeId = cardType.getLong("id");
            // Only the card type with id 1010 is validated, with IDCardUtils using the region code
            // CN01. Every other type passes.
            if (cardTypeId == 1010) {
                if (!IDCardUtils.validIdentityCardNo(null, "CN01", cardNum)) {
                    String msg = ResManager.loadKDString("证件号码格式错误，请修改。", "Validator_5", "hr-hlcm-business", new Object[0]);
                    return msg;
                }
            }
        }

        return "";
    }

    /**
     * Returns the maximum under buildNewestComparator; an empty array gives Optional.empty.
     */
    private Optional<DynamicObject> getNewestContract(DynamicObject[] contracts) {
        Comparator<DynamicObject> multipleComparator = buildNewestComparator();
        return Stream.of(contracts).max(multipleComparator);
    }

    /**
     * Orders records by contractstatus as text, then by start date, then by id.
     * Comparator.comparing is not null-safe, so every compared record needs a non-null status and
     * start date, or a NullPointerException is thrown.
     */
    private Comparator<DynamicObject> buildNewestComparator() {
        Comparator<DynamicObject> contractStatusComparator = Comparator.comparing(dy -> dy.getString("contractstatus"));
        Comparator<DynamicObject> comparingStartDate = Comparator.comparing(dy -> dy.getDate("startdate"));
        Comparator<DynamicObject> comparingId = Comparator.comparingLong(dy -> dy.getLong("id"));
        Comparator<DynamicObject> multipleComparing = contractStatusComparator.thenComparing(comparingStartDate)
                .thenComparing(comparingId);
        return multipleComparing;
    }

    /**
     * 根据合同编号查询动态对象
     *
     * @param selectProperties 查询字段，为空时加载完整对象
     * @param contractNumber   合同编号
     */
    public DynamicObject getByContractNumber(String selectProperties, String contractNumber) {

        // Matches applications by their header contract number only.
        QFilter[] filters = new QFilter[]{
                new QFilter("contractnumber", "=", contractNumber)
        };
        // An empty property list loads the full object; otherwise only the listed properties are
        // queried. Either way, one object is returned.
        return HRStringUtils.isEmpty(selectProperties)
                ? CONTRACT_APPLY_HELPER.loadDynamicObject(filters)
                : CONTRACT_APPLY_HELPER.queryOne(selectProperties, filters);
    }

    /**
     * 解除终止前置校验:解除、终止业务合同是否存在待生效合同
     *
     * @param dynamicObject 业务申请数据
     */
    public String existFutureContract(final DynamicObject dynamicObject) {
        // 解除终止业务
        final String businessType = dynamicObject.getString("businesstype");
        // Applies only to cancel and stop applications.
        final long assignmentId = dynamicObject.getLong("assignment.id");
        if (!Lists.newArrayList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
                .contains(businessType) || HRObjectUtils.isEmpty(assignmentId)) {
            return "";
        }

        // Employee and post type ids are read through HRJSONUtils.getLongValOfCustomParam from the
        // bill's employee_id and postype_id values.
        final long personId = HRJSONUtils.getLongValOfCustomParam(dynamicObject.get(String.format(Locale.ROOT, "%s_id", "employee")));
        final long posTypeId = HRJSONUtils.getLongValOfCustomParam(dynamicObject.get("postype_id"));
        final String protocolType = dynamicObject.getString("protocoltype");

        // 校验待生效合同：人员、岗位类型、协议类型相同，当前版本，合同待生效
        QFilter personFilter = new QFilter("employee", "=", personId);
        QFilter posTypeFilter = new QFilter("postype", "=", posTypeId);
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter futureFilter = new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_PENDING.getCode());
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", protocolType);

        // Searches for pending current-version records that match the bill's employee, post type
        // and protocol type; only their numbers are loaded.
        final DynamicObject[] futureContracts = HLCMCommonRepository.queryDynamicObjects("hlcm_contractsource", "number",
                personFilter, posTypeFilter, currentVersionFilter, futureFilter, protocolTypeFilter);

        // Any such record produces a confirmation prompt listing all their numbers, joined by
        // commas, rather than a blocking error.
        if (futureContracts.length > 0) {
            String numbers = Stream.of(futureContracts)
                    .map(contract -> contract.getString("number"))
                    .collect(Collectors.joining(","));
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("当前员工的待生效合同将会一并失效，合同编号为“%s”，是否继续？", "ContractSignApplyRepository_55", "hr-hlcm-business", new Object[0]),
                    numbers);
        }
        return "";
    }
}
