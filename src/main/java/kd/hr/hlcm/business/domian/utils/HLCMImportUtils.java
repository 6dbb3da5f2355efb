/*
 * Supports bulk import of labor contract sign bills. It checks imported rows for duplicates,
 * resolves each row's employee, organization, position and job numbers to an employment
 * assignment, builds a PersonInfo per assignment and copies it into a bill model.
 * filterRepeatDataRow builds ErManQueryParam keys from the raw rows. queryInitParam turns those
 * keys into ErManQueryResult objects through getAllEmporgRelIdListByInitParams and
 * getAllEmporgRelByInitParams. getPersonInfoByAssignmentId loads card, organization, credential,
 * address and probation data for chosen assignments, and setSignBillPersonInfo writes one
 * PersonInfo onto a bill and ends with setOldContract. All methods are static; the only state kept
 * across calls is the set the caller passes to filterRepeatDataRow.
 */
package kd.hr.hlcm.business.domian.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.infrastructure.client.hbpm.IHbpmService;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;
import kd.hr.hlcm.business.infrastructure.client.hrpi.IHrpiService;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.common.utils.LogFilterUtil;
import kd.hr.hpfs.business.infrastructure.client.hrpi.CommonRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.sdk.hr.hlcm.business.helper.AssignmentServiceHelper;
import kd.sdk.hr.hlcm.common.enums.ProbationUnitEnum;

import org.apache.commons.collections.CollectionUtils;

public class HLCMImportUtils {

    private static final Log log = LogFactory.getLog(HLCMImportUtils.class);

    /**
     * 基础信息赋予签订单
     * @param signBillModel
     * @param personInfo
     * @param opPerson
     */
    public static void setSignBillPersonInfo(IDataModel signBillModel, PersonInfo personInfo, DynamicObject opPerson) {
        // Identity and contact fields are copied unconditionally, so any value the import row held
        // for them is replaced by the assignment data.
        signBillModel.setValue("empname", personInfo.getEmpName());
        signBillModel.setValue("empnumber", personInfo.getEmpNumber());
        signBillModel.setValue("postype", personInfo.getPosTypeId());
        signBillModel.setValue("employee", personInfo.getEmployeeId());
        signBillModel.setValue("empphone", personInfo.getEmpPhone());
        signBillModel.setValue("baselocation", personInfo.getLocationId());
        // In getPersonInfoByAssignmentId the nationality id is set only through setCardInfo, so it
        // comes from the credential record chosen there.
        signBillModel.setValue("nation", personInfo.getNationalityId());

        /**
         * 证件可为空
         */
        DynamicObject dataEntity = signBillModel.getDataEntity();
        // Unlike the fields above, credential type and number are filled only when the bill has
        // none. Imported values therefore win, and each field is checked on its own: a row that
        // carries only a number keeps it and still gets the type from PersonInfo.
        if (HRObjectUtils.isEmpty(dataEntity.getDynamicObject("cardtype"))){
            signBillModel.setValue("cardtype", personInfo.getCardTypeId());
        }if(HRStringUtils.isEmpty(dataEntity.getString("cardnumber"))){
            signBillModel.setValue("cardnumber", personInfo.getCardNumber());
        }

        signBillModel.setValue("entrydate", personInfo.getStartDate());
        int probationPeriod = personInfo.getProbationperiod();
        Date preRegularDate = personInfo.getProbationendDate();
        // preRegularDate 已是减一天后的日期
        if (probationPeriod != 0 && !Objects.isNull(preRegularDate)) {
            signBillModel.setValue("probationstartdate", personInfo.getProbationstartDate());
            signBillModel.setValue("probationenddate", preRegularDate);
            signBillModel.setValue("probationperiod", personInfo.getProbationperiod());
            signBillModel.setValue("probationunit", personInfo.getProbationperiodUnit());
            signBillModel.setValue("probationperiodunit", personInfo.getProbationperiod() + ProbationUnitEnum.getValueByKey(personInfo.getProbationperiodUnit()));
        }
        signBillModel.setValue("householdregister", personInfo.getHouseholdregister());
        signBillModel.setValue("residentialaddress", personInfo.getResidentialaddress());
        // Each company, department, position and job goes in twice: the history-version id from
        // the IHbpmService lookups goes into the *his or job field, and the current id goes into
        // the matching cur* field.
        signBillModel.setValue("signedcompanyhis", personInfo.getSignedcompanyVid());
        signBillModel.setValue("curcompany", personInfo.getSignedcompanyId());
        signBillModel.setValue("departmenthis", personInfo.getAdminOrgVid());
        signBillModel.setValue("curdept", personInfo.getAdminOrgId());
        signBillModel.setValue("postionhis", personInfo.getPositionVid());
        signBillModel.setValue("curpostion", personInfo.getPositionId());
        signBillModel.setValue("job", personInfo.getJobVid());
        signBillModel.setValue("curjob", personInfo.getJobId());
        signBillModel.setValue("ermanorg", personInfo.getOrgId());
        signBillModel.setValue("adminororg", personInfo.getAffiliateadminorgId());
        signBillModel.setValue("ermanperorg", personInfo.getEmpGroupId());
        signBillModel.setValue("assignment", personInfo.getAssignmentId());
        signBillModel.setValue("employee", personInfo.getEmployeeId());


        // The actual signing company is taken from the bill as it stands. Only its version id is
        // derived here, and nothing is written when the field is empty.
        DynamicObject acSignComDy = dataEntity.getDynamicObject("actualsigncompany");
        if (acSignComDy != null) {
            signBillModel.setValue("actualsigncompanyhis", acSignComDy.getLong("vid"));
        }

        // 经办人、经办日期
        Date opDate = new Date();
        // One timestamp is taken before the loop, so every entry row gets the same operator and
        // exactly the same date.
        DynamicObjectCollection entryEntity = signBillModel.getEntryEntity("entryentity");
        for (DynamicObject dy : entryEntity){
            dy.set("opperson", opPerson);
            dy.set("opdate", opDate);
        }

        // 合同续签、合同变更、合同终止、员工解除劳动关系 主单带出旧、原合同
        setOldContract(signBillModel);
    }

    /**
     * 按员工号+任职组织+岗位+职务校验导入数据是否重复，并校验合同模板编码是否重复
     * @param evt
     * @param signBillId
     * @param erManQueryParamSet
     * @return
     */
    public static List<ErManQueryParam> filterRepeatDataRow(InitImportDataEventArgs evt, String signBillId,
                                                            Set<ErManQueryParam> erManQueryParamSet) {
        // The loop index is the source row index. It is stored in ErManQueryParam and passed to
        // addCancelMessage, so every message points at its own import row.
        List<Map<String, Object>> sourceDataList = evt.getSourceDataList();
        for (int sourceDataIndex = 0; sourceDataIndex < sourceDataList.size(); sourceDataIndex++) {
            Map<String, Object> map = sourceDataList.get(sourceDataIndex);
            // The employee and orgmodel objects are cast and read without null checks, so each row
            // must carry both. Position and job are optional and stay null when absent.
            String empNumber = (String)((JSONObject) map.get("employee")).get("number");
            String depNumber = (String)((JSONObject) map.get("orgmodel")).get("number");
            JSONObject js = ((JSONObject) map.get("positionmodel"));
            String positionNumber = null;
            if (null != js){
                positionNumber = js.getString("number");
            }
            js = (JSONObject) map.get("job");
            String jobNumber = null;
            if (null != js){
                jobNumber = js.getString("number");
            }

            ErManQueryParam erManQueryParam = new ErManQueryParam(empNumber, depNumber, positionNumber, jobNumber, sourceDataIndex);

            // For hlcm_otheragreements every key is simply added, so rows repeating the same
            // combination are allowed. For other bill types, a key already in the set cancels the
            // row and is not added again. Equality is that of ErManQueryParam, and the key may
            // come from an earlier row or from what the caller put in the set before.
            if (HRStringUtils.equals("hlcm_otheragreements", signBillId)) {
                erManQueryParamSet.add(erManQueryParam);
            }else {
                if (erManQueryParamSet.contains(erManQueryParam)){
                    evt.addCancelMessage(sourceDataIndex, 0, 0,
                            ResManager.loadKDString("存在重复数据，请调整。", "HLCMImportUtils_0", "hr-hlcm-business"));

                }else {
                    erManQueryParamSet.add(erManQueryParam);
                }
            }

            // 检查entryentity中合同模板编码是否存在重复
            JSONArray jsonArray = (JSONArray) map.get("entryentity");
            // The template check runs only for rows with at least two entries. templateNumber
            // holds the distinct codes and tipsResult holds every repeat. Codes A, B, A leave {A,
            // B} against three entries and tips [A], giving one message listing A; A, A, A lists A
            // twice. Entries without a template also shrink the set, which is why a non-empty
            // tipsResult is required too.
            if (null != jsonArray && jsonArray.size() > 1){
                Set<String> templateNumber = new HashSet<>(jsonArray.size());
                List<String> tipsResult = new ArrayList<>(jsonArray.size());
                for (int j=0; j < jsonArray.size(); j++) {
                    js = (JSONObject)jsonArray.get(j);
                    js = js.getJSONObject("contracttemplate");
                    if (js != null){
                        String number = js.getString("number");
                        if (templateNumber.contains(number)){
                            tipsResult.add(number);
                        }
                        templateNumber.add(number);

                    }
                }
                if (templateNumber.size() != jsonArray.size() && tipsResult.size() > 0){
                    String codes = String.join("、",tipsResult);
                    String showTips = String.format(
                            Locale.ROOT,
                            ResManager.loadKDString("该员工存在多份合同签署模板编码重复（模板编码：%s），请修改。", "HLCMImportUtils_1", "hr-hlcm-business"),
                            codes);
                    evt.addCancelMessage(sourceDataIndex, 1, 0, showTips);
                }
            }
        }
        // The list copies the whole shared set, so it also holds keys from earlier calls; a
        // cancelled row contributes no key of its own.
        return new ArrayList<>(erManQueryParamSet);
    }


    /**
     * 批量操作、批量导入：获取员工任职信息
     * @param importList
     * @return
     */
    public static List<Map<String, Object>> getAllEmporgRelIdListByInitParams(List<Map<String, Object>> importList) {

        // Each assignment-relation record becomes a map with the keys that queryInitParam and
        // queryErManFile read, plus the employee's labor-relation data. Any failure, including the
        // KDBizException thrown for an empty importList, is logged and rethrown as a KDException
        // with BosErrorCode.systemError.
        List<Map<String, Object>> resultList = new ArrayList<>();
        try {
            log.info(" getAllErmanFileIdByEmporgRel#importList={}", importList);
            DynamicObject[] ermanFileIdByEmporgRel = getAllEmporgRelByInitParams(importList);
            // When no relation matches, an empty list is returned, and both query methods then
            // return an empty map.
            if (HRArrayUtils.isEmpty(ermanFileIdByEmporgRel)){
                log.error("getAllErmanFileIdByEmporgRel#ermanFileIdByEmporgRel is empty!");
                return resultList;
            }

            Set<Long> employeeIds = Arrays.stream(ermanFileIdByEmporgRel).map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
            // Labor-relation data is fetched in one call for all employees and indexed by employee
            // id; if several records share an employee, the first is kept.
            DynamicObject[] empentrels = EmployeeRepository.getInstance().getEmpentrels(new ArrayList<>(employeeIds));
            Map<Long, DynamicObject> getEmpentrelMap = Arrays.stream(empentrels).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy, (k1, k2) -> k1));
            for (DynamicObject emporgRel : ermanFileIdByEmporgRel) {

                long employeeId = emporgRel.getLong("employee_id");

                Map<String, Object> map = new HashMap<>(16);
                map.put("number", emporgRel.getString("employee.empnumber"));
                map.put("name", emporgRel.getString("employee.name"));
                map.put("id", emporgRel.getLong("id"));
                map.put("assignment", emporgRel.getLong("assignment_id"));
                map.put("postype", emporgRel.getLong("postype_id"));
                map.put("adminorg", emporgRel.getString("adminorg.number"));
                map.put("position", emporgRel.getString("position.number"));
                map.put("job", emporgRel.getString("job.number"));
                // The start date and the id put here are what queryInitParam sorts on to pick the
                // newest relation.
                map.put("startdate", emporgRel.getDate("startdate"));
                map.put("enddate", emporgRel.getDate("enddate"));

                DynamicObject empentrel = getEmpentrelMap.get(employeeId);
                long labrelStatusId = empentrel.getLong("laborrelstatus.id");
                long laborreltypeclsId = empentrel.getLong("laborreltype.laborreltypecls.id");

                map.put("laborrelstatus", labrelStatusId);
                // Wrapped in a one-element list because ErManQueryResult.setLaborRelTypeClsId
                // takes a List<Long>, as the casts in the query methods show.
                map.put("laborreltypecls", Collections.singletonList(laborreltypeclsId));
                map.put("ishired", empentrel.getBoolean("ishired"));

                resultList.add(map);
            }
        }catch (Exception ex){
            log.error("getAllEmporgRelIdListByEmporgRel error ", ex);
            throw new KDException(ex, BosErrorCode.systemError);
        }
        return resultList;
    }


    /**
     * 根据单据的员工、任职组织、岗位、职务去查询员工、员工任职组织关系表
     * @param importList
     * @return
     */
    public static DynamicObject[] getAllEmporgRelByInitParams(List<Map<String, Object>> importList) {
        // The rows are collapsed into four independent sets, so the pairing of employee with
        // organization, position and job inside a row is not passed on. queryInitParam and
        // queryErManFile match results back against each row's numbers.
        Set<String> numberSet = new HashSet<>(importList.size());
        Set<String> positionNumberSet = new HashSet<>(importList.size());
        Set<String> jobNumberSet = new HashSet<>(importList.size());
        Set<String> orgNumberSet = new HashSet<>(importList.size());
        for (Map<String, Object> param : importList) {
            numberSet.add((String) param.get("number"));
            String positionNumber = (String) param.get("position");
            String jobNumber = (String) param.get("job");

            // Blank position and job numbers are left out, while employee and organization numbers
            // are added even when null.
            if (!HRStringUtils.isEmpty(positionNumber)){
                positionNumberSet.add(positionNumber);
            }
            if (!HRStringUtils.isEmpty(jobNumber)){
                jobNumberSet.add(jobNumber);
            }
            orgNumberSet.add((String) param.get("adminorg"));
        }
        // Because null numbers are still added, both sets are empty only when importList is empty,
        // and that case throws.
        if (!numberSet.isEmpty() && !orgNumberSet.isEmpty()) {
            return ContractRepository.getInstance().getAllEmporgRelByInitParams(numberSet, orgNumberSet, positionNumberSet, jobNumberSet);
        } else {
            throw new KDBizException(" param error.");
        }
    }

    /**
     * 查询具体员工档案ID
     * @param erManQueryParamList
     * @return
     */
    public static Map<ErManQueryParam, ErManQueryResult> queryInitParam(List<ErManQueryParam> erManQueryParamList) {
        log.info("getErmanFileIdByEmporgRel.queryInitErManFile={}", erManQueryParamList.size() == 0 ? "" :erManQueryParamList.get(0).toString());
        // An empty list is not rejected here, but it yields empty params, so
        // getAllEmporgRelByInitParams throws and the caller sees a KDException.
        List<Map<String, Object>> params = new ArrayList<>(erManQueryParamList.size());
        erManQueryParamList.forEach(erManQueryParam -> {
            Map<String, Object> queryParam = new HashMap<>();
            queryParam.put("number", erManQueryParam.getEmpNumber());
            queryParam.put("position", erManQueryParam.getPositionNumber());
            queryParam.put("adminorg", erManQueryParam.getDepartmentNumber());
            queryParam.put("job", erManQueryParam.getJobNumber());
            params.add(queryParam);
        });

        List<Map<String, Object>> empposorgInfos = getAllEmporgRelIdListByInitParams(params);
        log.info("==getErmanFileIdByEmporgRel.queryErManFileResult={}", empposorgInfos);
        log.info("==getErmanFileIdByEmporgRel params {}, result {}",
                LogFilterUtil.getLogStrForList(params,
                        Sets.newHashSet("number")),
                LogFilterUtil.getLogStrForList(empposorgInfos));

        if (! CollectionUtils.isEmpty(empposorgInfos)) {
            // Relations are ordered newest start date first, nulls last, and equal dates by id
            // descending, so putIfAbsent below keeps the most recent one. Example: ids 5 and 7
            // with the same start date sort as 7, 5, and a relation with no start date goes after
            // both.
            empposorgInfos.sort((o1, o2) -> {
                Date startDate1 = (Date)o1.get("startdate");
                Date startDate2 = (Date)o2.get("startdate");
                if (startDate1 == null && startDate2 == null) {
                    return 0;
                }
                if (startDate1 == null) {
                    return 1;
                }
                if (startDate2 == null) {
                    return -1;
                }

                int index = startDate2.compareTo(startDate1);
                // 日期相等，按照id降序
                if (index == 0){
                    return -((Long)o1.get("id")).compareTo((Long)o2.get("id"));
                }
                return index;
            });

            Map<ErManQueryParam, ErManQueryResult> result = new HashMap<ErManQueryParam, ErManQueryResult>(
                    empposorgInfos.size());
            for (Map<String, Object> map : empposorgInfos) {
                String number = (String)map.get("number");
                // Matching is by employee number alone for a param without position and job, whose
                // relation is the primary one. A param with a position or job must pass
                // isRelationOf, as in queryErManFile. Each param gets the first matching relation
                // in sorted order, and later matches are dropped by putIfAbsent.
                erManQueryParamList.stream().filter(erManQueryParam -> HRStringUtils.equals(number, erManQueryParam.getEmpNumber())
                        && (HRStringUtils.isEmpty(erManQueryParam.getPositionNumber()) && HRStringUtils.isEmpty(erManQueryParam.getJobNumber())
                        || isRelationOf(erManQueryParam, map)))
                        .forEach(erManQueryParam -> {
                    // Only the assignment, labor-relation type class, hired flag and position type
                    // are carried over; the other map keys are not used here.
                    ErManQueryResult erManQueryResult = new ErManQueryResult();
                    erManQueryResult.setAssignmentId((Long)map.get("assignment"));
                    erManQueryResult.setLaborRelTypeClsId((List<Long>)map.get("laborreltypecls"));
                    erManQueryResult.setIshired((Boolean) map.get("ishired"));
                    erManQueryResult.setPosTypeId((Long) map.get("postype"));
                    result.putIfAbsent(erManQueryParam, erManQueryResult);
                });
            }
            return result;
        } else {
            log.info("==getErmanFileIdByEmporgRel.queryErManFileResult is empty ==");
            return new HashMap<>();
        }
    }


    /**
     * 批量操作：根据全部数据去查询所有数据
     * @param erManQueryParamList
     * @return
     */
    @Deprecated
    public static Map<ErManQueryParam, ErManQueryResult> queryErManFile(List<ErManQueryParam> erManQueryParamList){
        log.info("getErmanFileIdByEmporgRel.queryErManFile={}", erManQueryParamList.size() == 0 ? "" :erManQueryParamList.get(0).toString());
        List<Map<String, Object>> params = new ArrayList<>(erManQueryParamList.size());
        erManQueryParamList.stream().forEach(erManQueryParam -> {
            Map<String, Object> map = new HashMap<>();
            map.put("number", erManQueryParam.getEmpNumber());
            map.put("position", erManQueryParam.getPositionNumber());
            map.put("adminorg", erManQueryParam.getDepartmentNumber());
            map.put("job", erManQueryParam.getJobNumber());
            params.add(map);
        });

        List<Map<String, Object>> empposorgInfos = getAllEmporgRelIdListByInitParams(params);

        log.info("getErmanFileIdByEmporgRel.queryErManFileResult={}", empposorgInfos.toString());
        log.info("getErmanFileIdByEmporgRel params {}, result {}",
                LogFilterUtil.getLogStrForList(params,
                        Sets.newHashSet("number")),
                LogFilterUtil.getLogStrForList(empposorgInfos));
        if (! CollectionUtils.isEmpty(empposorgInfos)) {
            Map<ErManQueryParam, ErManQueryResult> result = new HashMap<ErManQueryParam, ErManQueryResult>(
                    empposorgInfos.size());
            empposorgInfos.forEach(map -> {
                // No sort is done, so the first match in the order the repository returned is
                // kept.
                erManQueryParamList.stream().filter(erManQueryParam -> isRelationOf(erManQueryParam, map)).forEach(erManQueryParam ->  {
                    ErManQueryResult erManQueryResult = new ErManQueryResult();
                    erManQueryResult.setAssignmentId((Long)map.get("assignment"));
                    erManQueryResult.setLaborRelTypeClsId((List<Long>)map.get("laborreltypecls"));
                    erManQueryResult.setIshired((Boolean) map.get("ishired"));
                    erManQueryResult.setPosTypeId((Long) map.get("postype"));

                    // 保留第一条数据
                    result.putIfAbsent(erManQueryParam, erManQueryResult);
                });
            });
            return result;
        } else {
            return new HashMap<>();
        }
    }

    /**
     * A relation must match the employee number and organization, plus either a non-blank
     * position that equals it or a non-blank job that equals it. A param with neither position nor
     * job never matches.
     */
    private static boolean isRelationOf(ErManQueryParam erManQueryParam, Map<String, Object> map) {
        String number = (String)map.get("number");
        String adminOrg = (String)map.get("adminorg");
        String position = (String)map.get("position");
        String job = (String)map.get("job");
        return HRStringUtils.equals(number, erManQueryParam.getEmpNumber())
                && HRStringUtils.equals(adminOrg, erManQueryParam.getDepartmentNumber())
                && ((HRStringUtils.isNotEmpty(erManQueryParam.getPositionNumber())
                && HRStringUtils.equals(position, erManQueryParam.getPositionNumber()))
                || (HRStringUtils.isNotEmpty(erManQueryParam.getJobNumber())
                && HRStringUtils.equals(job, erManQueryParam.getJobNumber())));
    }


    /**
     * 通过任职经历ID 获取PersonInfo值
     * @param entityId
     * @param erManFileIdMap
     * @return
     */
    public static Map<ErManQueryParam, PersonInfo> getPersonInfoByAssignmentId(String entityId, Map<Long, ErManQueryParam> erManFileIdMap) {

        // The keys of erManFileIdMap are assignment ids and its values are the import keys; the
        // result maps each import key to the PersonInfo built from its assignment. Two multimaps
        // index the same PersonInfo objects by employee id and by assignment id, so the later
        // credential, probation and address passes update them in place.
        Map<ErManQueryParam, PersonInfo> map = new HashMap<>(erManFileIdMap.size());
        HashMultimap<Long, PersonInfo> employeeIdToInfo = HashMultimap.create();
        HashMultimap<Long, PersonInfo> assignmentIdToInfo = HashMultimap.create();
        ArrayList<Long> assignmentIdList = Lists.newArrayList(erManFileIdMap.keySet().iterator());
        Map<Long, Map<String, Object>> assignmentInfos = IHrpiService.getInstance().getCardFieldsByAssignmentIds(assignmentIdList);
        // Without card data nothing further is queried and the empty result is returned.
        if (kd.bos.orm.util.CollectionUtils.isEmpty(assignmentInfos)) {
            return map;
        }

        int size = assignmentInfos.size();
        Set<Long> companyIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> adminOrgIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> positionIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> jobIdSet = Sets.newHashSetWithExpectedSize(size);
        // Ids are gathered first so each kind of history-version lookup is one batch call rather
        // than one call per assignment.
        assignmentInfos.forEach((key, assignmentInfo)->{
            companyIdSet.add((Long) assignmentInfo.get("company_id"));
            adminOrgIdSet.add((Long)assignmentInfo.get("adminorg_id"));
            positionIdSet.add((Long)assignmentInfo.get("position_id"));
            jobIdSet.add((Long)assignmentInfo.get("job_id"));
        });


        IHbpmService instance = IHbpmService.getInstance();
        // Companies and administrative organizations both go through getAdminOrgHis. Each map goes
        // from current id to version id, and an id missing from a map leaves the matching Vid
        // null.
        Map<Long, Long> companyIdMap = instance.getAdminOrgHis(Lists.newArrayList(companyIdSet));
        Map<Long, Long> adminOrgIdMap = instance.getAdminOrgHis(Lists.newArrayList(adminOrgIdSet));
        Map<Long, Long> positionIdMap = instance.getPosHis(Lists.newArrayList(positionIdSet));
        Map<Long, Long> jobIdMap = instance.getJobHis(Lists.newArrayList(jobIdSet));

        // 获取数据规则
        Set<Long> erManFileIDSet = erManFileIdMap.keySet();
        // A data-rule check on the assignment property for the given entity. Assignments missing
        // from the returned map are treated as not permitted.
        Map<Long, Boolean> erManFileIsPermissionMap = IHRCSService.getInstance()
                .matchDataRuleForBdProp(entityId, "assignment", erManFileIDSet);

        Set<Long> employeeIdList = new HashSet<>(erManFileIdMap.size());
        assignmentInfos.forEach((key, assignmentInfo)->{
            PersonInfo personInfo = new PersonInfo();
            personInfo.setEmpName((String) assignmentInfo.get("name"));
            personInfo.setEmpNumber((String) assignmentInfo.get("empnumber"));
            personInfo.setPosTypeId((Long) assignmentInfo.get("postype_id"));
            personInfo.setStartDate((Date) assignmentInfo.get("entrydate"));
            personInfo.setEmpPhone((String) assignmentInfo.get("phone"));
            personInfo.setLocationId((Long) assignmentInfo.get("location_id"));
            personInfo.setAffiliateadminorgId((Long) assignmentInfo.get("affiliateadminorg_id"));
            personInfo.setOrgId((Long) assignmentInfo.get("org_id"));
            personInfo.setEmpGroupId((Long) assignmentInfo.get("persongroup_id"));
            personInfo.setEmployeeId((Long) assignmentInfo.get("employee_id"));
            Long companyId = (Long) assignmentInfo.get("company_id");
            personInfo.setSignedcompanyId(companyId);
            personInfo.setSignedcompanyVid(companyIdMap.get(companyId));

            Long adminOrgId = (Long)assignmentInfo.get("adminorg_id");
            personInfo.setAdminOrgId(adminOrgId);
            personInfo.setAdminOrgVid(adminOrgIdMap.get(adminOrgId));

            Long positionId = (Long)assignmentInfo.get("position_id");
            personInfo.setPositionId(positionId);
            personInfo.setPositionVid(positionIdMap.get(positionId));

            Long jobId = (Long)assignmentInfo.get("job_id");
            personInfo.setJobId(jobId);
            personInfo.setJobVid(jobIdMap.get(jobId));

            Object pkValue = assignmentInfo.get("id");
            personInfo.setAssignmentId((Long)pkValue);
            personInfo.setSignedcompanyId((Long) assignmentInfo.get("company_id"));

            personInfo.setPermission(erManFileIsPermissionMap.getOrDefault(personInfo.getAssignmentId(), Boolean.FALSE));
            // If two assignment ids map to equal import keys, the PersonInfo put later replaces
            // the earlier one in the result.
            map.put(erManFileIdMap.get(personInfo.getAssignmentId()), personInfo);
            employeeIdList.add(personInfo.getEmployeeId());
            employeeIdToInfo.put(personInfo.getEmployeeId(), personInfo);
            // 任职经历数据
            assignmentIdToInfo.put(personInfo.getAssignmentId(), personInfo);
        });


        // 证件信息：优先身份证，其次主证件，都没有时取第一条
        DynamicObject[] percres = CommonRepository.query("hrpi_percre", "id,employee,ismajor,credentialstype,number,nationality",
                new QFilter[]{new QFilter("employee", "in", Lists.newArrayList(employeeIdList))});
        // Credentials are grouped per employee. Each group holds at least one record, so the
        // fallback to the first record below always has one to take.
        Map<Long, List<DynamicObject>> percresMap = Arrays.stream(percres)
                .collect(Collectors.groupingBy(dy->dy.getLong("employee.id")));

        // 地址类型 1020：户口 1030：居住地址
        DynamicObject[] peraddresss = EmployeeRepository.getInstance().getPeraddresss(Lists.newArrayList(employeeIdList));
        Map<Long, List<DynamicObject>> peraddresssMap = Arrays.stream(peraddresss)
                .collect(Collectors.groupingBy(dy->dy.getLong("employee.id")));

        DynamicObject[] trialperiods = AssignmentServiceHelper.getInstance().getTrialperiods(assignmentIdList);
        Map<Long, List<DynamicObject>> trialperiodsMap = Arrays.stream(trialperiods)
                .collect(Collectors.groupingBy(dy->dy.getLong("assignment_id")));

        if (!kd.bos.orm.util.CollectionUtils.isEmpty(percresMap)) {
            percresMap.forEach((key, mapData)->{
                // A Guava multimap returns an empty set for an unknown key, so credentials of
                // employees not in the result change nothing.
                Set<PersonInfo> personInfos = employeeIdToInfo.get(key);
                personInfos.forEach(personInfo -> {
                    // A major credential is applied but the loop goes on, while type 1010 is
                    // applied and ends the loop, so 1010 wins wherever it appears. [major, 1010]
                    // ends with 1010, and [1010, major] stops at 1010 before reaching the major
                    // one. With several major records and no 1010, the last major one stays.
                    for (DynamicObject perCreDy : mapData) {
                        Long credentTypeId = (Long) perCreDy.get("credentialstype_id");
                        Boolean isMajor = (Boolean) perCreDy.get("ismajor");
                        if (isMajor){
                            // ismajor 为1的直接使用
                            setCardInfo(personInfo, perCreDy);
                        }
                        // 身份证为1010，拿到1010后break
                        if (credentTypeId == 1010L){
                            setCardInfo(personInfo, perCreDy);
                            break;
                        }
                    }
                    // 证件不存在，取第一条
                    if (personInfo.getCardTypeId() == null){
                        setCardInfo(personInfo, mapData.get(0));
                    }
                });
            });
        }
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(trialperiodsMap)) {

            // Trial periods are grouped by assignment, and only the first record of each group
            // feeds the probation fields.
            trialperiodsMap.forEach((key, mapData)->{
                Set<PersonInfo> personInfos = assignmentIdToInfo.get(key);
                personInfos.forEach(personInfo -> {

                    personInfo.setProbationstartDate((Date)mapData.get(0).get("trialstartdate"));
                    // 试用期结束日期取预计转正日期的前一天
                    Date preenddate = mapData.get(0).getDate("preenddate");
                    personInfo.setProbationendDate(HRDateTimeUtils.getBeforeDay(preenddate));

                    personInfo.setProbationperiod((Integer)mapData.get(0).get("probation"));
                    personInfo.setProbationperiodUnit((String)mapData.get(0).get("probationunit"));
                });
            });
        }


        // key =》 entry 一对多
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(peraddresssMap)) {
            // Each address record is applied to every PersonInfo of its employee. Types 1020 and
            // 1030 go to the household and residential fields and other types are only logged.
            // When one type appears more than once, the last record processed wins.
            peraddresssMap.forEach((key, perAddresss)->{
                Set<PersonInfo> personInfos = employeeIdToInfo.get(key);
                perAddresss.forEach(perAddress -> {
                    Long addressTypeId = (Long) perAddress.get("addresstype_id");

                    personInfos.forEach(personInfo -> {
                        if (1020L == addressTypeId) {
                            personInfo.setHouseholdregister(perAddress.getLocaleString("addressinfo").getLocaleValue());
                        } else if (1030L == addressTypeId) {
                            personInfo.setResidentialaddress(perAddress.getLocaleString("addressinfo").getLocaleValue());
                        } else {
                            log.info("addressTypeId|{}", addressTypeId);
                        }
                    });
                });
            });
        }

        return map;
    }


    /**
     * 自动带出旧、原合同
     * @param signBillModel 主单数据模型
     */
    private static void setOldContract(IDataModel signBillModel){
        // Chooses the contract lookup by the bill's entity type name. It runs last in
        // setSignBillPersonInfo, so the repositories receive the entity after the employee,
        // assignment and organization fields are set. Types not listed leave the bill unchanged.
        DynamicObject dataEntity = signBillModel.getDataEntity();
        String mainEntityType = dataEntity.getDataEntityType().getName();
        switch (mainEntityType){
            case "hlcm_contractapplyrenew":
            case "hlcm_contractapplychange":
                // 自动带出带出旧合同
                DynamicObject oldContract = ContractSignApplyRepository.getInstance().getOldContract(dataEntity);
                signBillModel.setValue("oldcontract", oldContract);

                // Renewal bills also get a renew count; change bills share only the old-contract
                // lookup.
                if (HRStringUtils.equals("hlcm_contractapplyrenew", mainEntityType)){
                    int renewCount = ContractSignApplyRepository.getInstance().getRenewCount(dataEntity);
                    signBillModel.setValue("renewcount", renewCount);
                }
                break;
            case "hlcm_contractapplycancel":
            case "hlcm_contractapplyend":
                // 根据员工档案带出待终止合同
                DynamicObject cancelContract = ContractSignApplyRepository.getInstance().getCancelContractByErManFile(dataEntity);
                signBillModel.setValue("oldcontract", cancelContract);
                break;
            case "hlcm_empprotocolrelieve":
                // 多个劳动合同自动带出待终止、待解除值
                ContractRepository.getInstance().setEmploymentAgreementToBeTerminatedValue(signBillModel);
                break;
            default:
        }

    }

    /**
     * set cardInfo信息
     * @param personInfo
     * @param tmpMap
     */
    private static void setCardInfo(PersonInfo personInfo, DynamicObject tmpMap) {
        // Copies the credential type id, type name, number and nationality. A later call
        // overwrites all four, which the major-then-1010 selection above relies on.
        personInfo.setCardTypeId((Long) tmpMap.get("credentialstype_id"));
        personInfo.setCardTypeName(tmpMap.getString("credentialstype.name"));
        personInfo.setCardNumber((String) tmpMap.get("number"));
        personInfo.setNationalityId((Long) tmpMap.get("nationality_id"));
    }

}
