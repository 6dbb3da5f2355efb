/*
 * Supports importing contract sign documents from spreadsheet rows: it validates rows, looks up
 * person data for them, and fills the target documents. The usual flow starts with
 * getPersonInfoByEmpNumber, which drops repeated rows and resolves each remaining row to a
 * PersonInfo. otherCheck then validates each row's JSON, writing every problem to the ImportLog
 * instead of throwing, so one row can collect several messages. setPersonInfo, setErmanfileInfo
 * and setOldContract copy the resolved data onto the DynamicObject being built. Sets passed in by
 * the caller, such as the duplicate-key set and the contract number set, carry state across rows,
 * so the same instances must be reused for a whole import.
 */
package kd.hr.hlcm.business.domian.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.ProbationUnitEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 合同导入的部分通用方法类
 */
public class HRSignImportCommonUtils {

    /**
     * Used only for the trace line in setErmanfileInfo.
     */
    private static final Log LOGGER = LogFactory.getLog(HRSignImportCommonUtils.class);


    /**
     * 合同名称基础资料字段。
     */
    public static final String BASE_DATA_CONTRACT = "main_contract";
    /**
     * Shared static helper, used by setErmanfileInfo only to create empty reference objects;
     * setPersonInfo builds its own local helpers instead.
     */
    private static HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_assignment");

    /**
     * Shadowed by a local variable of the same name in setPersonInfo, so only setErmanfileInfo
     * uses this instance.
     */
    private static HRBaseServiceHelper orghelper = new HRBaseServiceHelper("bos_org");

    /**
     * Like orghelper, shadowed inside setPersonInfo and used here only by setErmanfileInfo.
     */
    private static HRBaseServiceHelper employeehelper = new HRBaseServiceHelper("hrpi_employee");
    /**
     * Sign status value that getOldContract excludes with a "!=" filter.
     */
    private static final String SIGN_STATUS_CANCEL = "7";

    /**
     * Entity ids of the end, cancel and protocol-relieve documents; otherCheck skips the contract
     * number and period checks for them, and setOldContract handles these same ids in its cancel
     * branches.
     */
    private static Set<String> pages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("hlcm_contractapplyend", "hlcm_contractapplycancel", "hlcm_empprotocolrelieve")));

    /**
     * 过滤重复数据行
     */
    public static List<ErManQueryParam> filterRepeatDataRowForHRImpt(List<ImportBillData> dataList, String signBillId, Set<ErManQueryParam> erManQueryParamSet, ImportLog importLog) {
        // Each row contributes one key built from employee number, org number, position number and
        // job number, and repeats are detected through the set's contains check, so
        // ErManQueryParam's equality decides what counts as a repeat.
        for (ImportBillData billData : dataList) {
            // signBillId is used both as the key into the row data and in the comparison against
            // the other-agreements id below.
            JSONObject jsonObject = (JSONObject) billData.getData().get(signBillId);
            JSONObject personJson = jsonObject.getJSONObject("employee");
            // A missing employee or org object leaves an empty string in the key, while a missing
            // position or job leaves null, so two rows both lacking a position compare as the same
            // on that field.
            String empNumber = "";
            if (ObjectUtils.isNotEmpty(personJson)) {
                empNumber = (String) personJson.get("empnumber");
            }
            JSONObject depJson = jsonObject.getJSONObject("orgmodel");
            String depNumber = "";
            if (ObjectUtils.isNotEmpty(depJson)) {
                depNumber = (String) depJson.get("number");
            }
            JSONObject js = (JSONObject) jsonObject.get("positionmodel");
            String positionNumber = null;
            if (null != js) {
                positionNumber = js.getString("number");
            }
            js = (JSONObject) jsonObject.get("job");
            String jobNumber = null;
            if (null != js) {
                jobNumber = js.getString("number");
            }
            ErManQueryParam erManQueryParam = new ErManQueryParam(empNumber, depNumber, positionNumber, jobNumber, 1);
            //其他协议不进行重复处理
            if (HRStringUtils.equals("hlcm_otheragreements", signBillId)) {
                erManQueryParamSet.add(erManQueryParam);
                continue;
            }
            //重复数据错误处理
            if (null != importLog && erManQueryParamSet.contains(erManQueryParam)) {
                importLog.writeRowLog(billData.getSheetName(),
                        billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("存在重复数据，请调整。", "HLCMImportUtils_0"
                                , "hr-hlcm-business"));
            } else {
                erManQueryParamSet.add(erManQueryParam);
            }
        }
        // The list holds every key in the set, including any the caller put there beforehand, and
        // has one entry per distinct key rather than one per row.
        return new ArrayList<>(erManQueryParamSet);
    }

    /**
     * 基础功能校验
     */
    public static void otherCheck(ImportBillData data, ImportLog importLog, boolean contractExistCodeRule, Set<String> contractNumberSet) {
        // The main entity id is compared with pages below to decide whether the numbering and
        // period checks apply.
        String entityId = data.getMainEntityId();
        // getInnerMap exposes the row's live map, so contractnumberCheck's put of a contract
        // number changes the imported data itself.
        Map<String, Object> map = ((JSONObject) data.getData().get(data.getMainEntityId())).getInnerMap();
        //岗位和职位编码只能填一个
        if (postInfoRepeat(map)) {
            importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                    ResManager.loadKDString("岗位编码、职位编码只能填写一个。", "SignImportBasePlugin_7", "hr-hlcm-formplugin"));
        }
        //验证证件类型和证件号码,是否同时为空,或同时有值
        JSONObject cardType = (JSONObject) map.get("cardtype");
        String cardNumber = (String) map.get("cardnumber");
        // Card type and card number must be both empty or both filled; for example, a number with
        // no type is logged.
        if ((ObjectUtils.isEmpty(cardType) && HRStringUtils.isNotEmpty(cardNumber)) ||
                (ObjectUtils.isNotEmpty(cardType) && HRStringUtils.isEmpty(cardNumber))) {
            importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                    ResManager.loadKDString("请检查证件类型与证件号码是否需要填写，如需要请填写完整，不需要则均不填写。", "SignImportBasePlugin_32", "hr-hlcm-formplugin"));
        }

        //补充编号校验
        if (!pages.contains(entityId)) {
            // contractNumberSet is owned by the caller and grows as rows are checked, so a number
            // is reported as a repeat only after an earlier row in the same set has used it.
            contractnumberCheck(data, importLog, contractExistCodeRule, contractNumberSet);
            //合同期限检查
            periodCheck(data, importLog);
        }

        //合同模板在员工各个合同单据中重复
        checkContractTemplate(data, importLog);
    }

    /**
     * 设置人员档案信息
     *
     * @param dy
     */
    public static void setErmanfileInfo(DynamicObject dy, Map<Long, PersonInfo> personInfoMap) {
        // Every lookup below assumes personInfoMap has an entry for this employee id.
        long pid = dy.getLong("employee.id");


        // Builds a bare assignment object holding only the assignment id, with org and employee
        // sub-objects that likewise carry only their ids (and the name for employee), and then
        // attaches it to dy.
        DynamicObject assignment = helper.generateEmptyDynamicObject();
        LOGGER.info("setErmanfileInfo_personInfoMap");
        assignment.set("id", personInfoMap.get(pid).getAssignmentId());


        Long orgId = personInfoMap.get(pid).getOrgId();
        DynamicObject orgDy = orghelper.generateEmptyDynamicObject();
        orgDy.set("id", orgId);


        assignment.set("org", orgDy);


        DynamicObject employeeDy = employeehelper.generateEmptyDynamicObject();
        employeeDy.set("id", pid);
        employeeDy.set("name", personInfoMap.get(pid).getEmpName());


        assignment.set("employee", employeeDy);


        dy.set("assignment", assignment);


    }

    /**
     * 设置人员信息
     *
     * @param dy
     */
    public static void setPersonInfo(DynamicObject dy, PersonInfo personInfo, DynamicObject opPerson) {
        // All the reference fields below are set by creating an empty object of the matching
        // entity and giving it only an id, so dy holds references, not loaded records.
        dy.set("empname", personInfo.getEmpName());
        dy.set("empnumber", personInfo.getEmpNumber());

        HRBaseServiceHelper postypeHelper = new HRBaseServiceHelper("hbss_postype");
        DynamicObject postypeDy = postypeHelper.generateEmptyDynamicObject();
        postypeDy.set("id", personInfo.getPosTypeId());

        dy.set("postype", postypeDy);

        // The entry date is copied only for the NEW business type, and only when the person has a
        // start date, so an existing value on dy is never cleared with null.
        if (isBusinessTypeNew(dy)) {
            Date startDate = personInfo.getStartDate();
            if (!HRObjectUtils.isEmpty(startDate)) {
                dy.set("entrydate", startDate);
            }
        }

        dy.set("empphone", personInfo.getEmpPhone());

        ///合同相关
        if (isBusinessTypeCancel(dy)) {
            dy.set("oldempphone", personInfo.getEmpPhone());
        }
        HRBaseServiceHelper workplaceHelper = new HRBaseServiceHelper("hbss_workplace");
        DynamicObject workplaceDy = workplaceHelper.generateEmptyDynamicObject();
        workplaceDy.set("id", personInfo.getLocationId());
        dy.set("baselocation", workplaceDy);

        HRBaseServiceHelper nationalityHelper = new HRBaseServiceHelper("hbss_nationality");
        DynamicObject nationalityDy = nationalityHelper.generateEmptyDynamicObject();
        nationalityDy.set("id", personInfo.getNationalityId());
        dy.set("nation", nationalityDy);


        Object cardtype = dy.get("cardtype");
        // Card type and card number are filled from the person only when the imported row left
        // them empty, so values given in the spreadsheet take precedence. A card type id of null
        // or 0 is skipped, which leaves the field empty.
        if (ObjectUtils.isEmpty(cardtype)) {
            HRBaseServiceHelper credentialstypeHelper = new HRBaseServiceHelper("hbss_credentialstype");
            DynamicObject credentialstypeDy = credentialstypeHelper.generateEmptyDynamicObject();
            Long cardTypeId = personInfo.getCardTypeId();
            if (cardTypeId != null && cardTypeId != 0L) {
                credentialstypeDy.set("id", cardTypeId);
                dy.set("cardtype", credentialstypeDy);
            }
        }


        String cardNumber = dy.getString("cardnumber");
        if (ObjectUtils.isEmpty(cardNumber)) {
            cardNumber = personInfo.getCardNumber();
            if (StringUtils.isNotEmpty(cardNumber)) {
                dy.set("cardnumber", cardNumber);
            }
        }

        int probationPeriod = personInfo.getProbationperiod();
        Date preRegularDate = personInfo.getProbationendDate();
        // Probation fields are copied only when the period is non-zero and an end date exists.
        // probationperiodunit is the period number concatenated with the unit text from
        // ProbationUnitEnum, so a period of 3 gives "3" followed by that text.
        if (probationPeriod != 0 && !Objects.isNull(preRegularDate)) {
            dy.set("probationstartdate", personInfo.getProbationstartDate());
            dy.set("probationenddate", preRegularDate);
            dy.set("probationperiod", personInfo.getProbationperiod());
            dy.set("probationunit", personInfo.getProbationperiodUnit());
            dy.set("probationperiodunit", (personInfo.getProbationperiod() + ProbationUnitEnum.getValueByKey(personInfo.getProbationperiodUnit())));
        }

        dy.set("householdregister", personInfo.getHouseholdregister());
        dy.set("residentialaddress", personInfo.getResidentialaddress());


        // Company, department, position and job each get two references from the same person data:
        // the plain id goes to the cur* field and the version id (Vid) to the *his field, or, for
        // job, to job itself.
        HRBaseServiceHelper adminorghrHelper = new HRBaseServiceHelper("haos_adminorghrf7");
        DynamicObject adminorghrDy = adminorghrHelper.generateEmptyDynamicObject();
        adminorghrDy.set("id", personInfo.getSignedcompanyId());
        DynamicObject adminorghrhisDy = adminorghrHelper.generateEmptyDynamicObject();
        adminorghrhisDy.set("id", personInfo.getSignedcompanyVid());
        dy.set("signedcompanyhis", adminorghrhisDy);
        dy.set("curcompany", adminorghrDy);


        DynamicObject deptDy = adminorghrHelper.generateEmptyDynamicObject();
        deptDy.set("id", personInfo.getAdminOrgId());
        DynamicObject depthisDy = adminorghrHelper.generateEmptyDynamicObject();
        depthisDy.set("id", personInfo.getAdminOrgVid());
        dy.set("departmenthis", depthisDy);
        dy.set("curdept", deptDy);


        HRBaseServiceHelper positionhrHelper = new HRBaseServiceHelper("hbpm_positionhrf7");
        DynamicObject positionhrDy = positionhrHelper.generateEmptyDynamicObject();
        positionhrDy.set("id", personInfo.getPositionId());
        DynamicObject positionhisDy = positionhrHelper.generateEmptyDynamicObject();
        positionhisDy.set("id", personInfo.getPositionVid());
        dy.set("postionhis", positionhisDy);
        dy.set("curpostion", positionhrDy);


        HRBaseServiceHelper jobhrHelper = new HRBaseServiceHelper("hbjm_jobhr");
        DynamicObject jobhrDy = jobhrHelper.generateEmptyDynamicObject();
        jobhrDy.set("id", personInfo.getJobId());
        DynamicObject jobhisDy = jobhrHelper.generateEmptyDynamicObject();
        jobhisDy.set("id", personInfo.getJobVid());
        dy.set("job", jobhisDy);
        dy.set("curjob", jobhrDy);


        HRBaseServiceHelper orghelper = new HRBaseServiceHelper("bos_org");
        DynamicObject orgDy = orghelper.generateEmptyDynamicObject();
        orgDy.set("id", personInfo.getOrgId());


        dy.set("ermanorg", orgDy);


        DynamicObject adminororgDy = adminorghrHelper.generateEmptyDynamicObject();
        adminororgDy.set("id", personInfo.getAffiliateadminorgId());
        dy.set("adminororg", adminororgDy);


        HRBaseServiceHelper empgrouplper = new HRBaseServiceHelper("hbss_empgroup");
        DynamicObject empgroupDy = empgrouplper.generateEmptyDynamicObject();
        empgroupDy.set("id", personInfo.getEmpGroupId());


        dy.set("ermanperorg", empgroupDy);


        HRBaseServiceHelper employeehelper = new HRBaseServiceHelper("hrpi_employee");
        DynamicObject employeeDy = employeehelper.generateEmptyDynamicObject();
        employeeDy.set("id", personInfo.getEmployeeId());


        dy.set("employee", employeeDy);

        // When an actual sign company was imported, its history record is loaded from the database
        // by that company's vid, which is one query per row.
        DynamicObject acSignComDy = dy.getDynamicObject("actualsigncompany");
        if (null != acSignComDy) {
            HRBaseServiceHelper signcompanyhishelper = new HRBaseServiceHelper("hbss_signcompanyhis");
            DynamicObject signcompanyhisDy = signcompanyhishelper.queryOne(Long.valueOf(acSignComDy.getLong("vid")));
            dy.set("actualsigncompanyhis", signcompanyhisDy);
        }
        // Every entry row gets the same operator and the same timestamp, taken once before the
        // loop.
        Date opDate = new Date();
        DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection("entryentity");
        for (DynamicObject dy2 : entryEntity) {
            dy2.set("opperson", opPerson);
            dy2.set("opdate", opDate);
        }
    }


    /**
     * 获取user集合msg
     */

    public static Map<ErManQueryParam, PersonInfo> getPersonInfoByEmpNumber(List<ImportBillData> billDataList, ImportLog importLog) {
        // Starts with an empty result map of its own, so callers of this overload cannot see the
        // intermediate query results.
        return getPersonInfoByEmpNumber(billDataList, Maps.newHashMapWithExpectedSize(16), importLog);
    }

    public static Map<ErManQueryParam, PersonInfo> getPersonInfoByEmpNumber(List<ImportBillData> billDataList, Map<ErManQueryParam, ErManQueryResult> queryResultMap, ImportLog importLog) {

        // Takes the entity id from the first row, so the list must not be empty and all rows are
        // treated as the same document type.
        final String entityId = billDataList.get(0).getMainEntityId();
        //重复数据错误处理
        Set<ErManQueryParam> erManQueryParamSet = new HashSet<>();
        // Rows that repeat an earlier key are logged here and add no extra query parameter.
        List<ErManQueryParam> queryParams = filterRepeatDataRowForHRImpt(billDataList, entityId,
                erManQueryParamSet, importLog);

        // queryResultMap is filled as a side effect, which lets callers of the three-argument
        // overload reuse the query results after the call.
        queryResultMap.putAll(HLCMImportUtils.queryInitParam(queryParams));
        Map<Long, ErManQueryParam> result = new HashMap<>();
        // Inverts the results to assignment id → query key; if two keys resolve to the same
        // assignment id, only one of them survives, depending on map iteration order.
        queryResultMap.forEach((key, val) -> result.put(val.getAssignmentId(), key));
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HLCMImportUtils.getPersonInfoByAssignmentId(entityId, result);

        return personInfoByEmpNumber;
    }


    /**
     * Re-keys the person data by employee id; when two rows resolve to the same employee, the
     * later value in iteration order replaces the earlier one.
     */
    public static Map<Long, PersonInfo> getPersonInfoMap(Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber) {
        Map<Long, PersonInfo> map = Maps.newHashMapWithExpectedSize(personInfoByEmpNumber.size());
        personInfoByEmpNumber.values().forEach(item -> map.put(item.getEmployeeId(), item));
        return map;
    }

    /**
     * Re-keys by the employee number stored in each query key, so rows for one employee with
     * different org or position keys collapse into a single entry.
     */
    public static Map<String, PersonInfo> getEmpNumberPersonMap(Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber) {
        Map<String, PersonInfo> map = Maps.newHashMapWithExpectedSize(personInfoByEmpNumber.size());
        Iterator<Map.Entry<ErManQueryParam, PersonInfo>> iterator = personInfoByEmpNumber.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ErManQueryParam, PersonInfo> next = iterator.next();
            map.put(next.getKey().getEmpNumber(), next.getValue());
        }
        return map;
    }

    /**
     * Same re-keying by employee number as getEmpNumberPersonMap, applied to the raw query
     * results; entries that share an employee number overwrite each other.
     */
    public static Map<String, ErManQueryResult> getEmpNumberAndErManQueryResultMap(Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap) {
        Map<String, ErManQueryResult> resul = Maps.newHashMapWithExpectedSize(erManQueryParamErManQueryResultMap.size());
        erManQueryParamErManQueryResultMap.forEach((key, val) -> resul.put(key.getEmpNumber(), val));
        return resul;
    }


    /**
     * Compares the document's businesstype string with the NEW enum's combined key.
     */
    private static boolean isBusinessTypeNew(DynamicObject dy) {
        String businessType = dy.getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType);
    }

    /**
     * Same comparison as isBusinessTypeNew, against the CANCEL combined key.
     */
    private static boolean isBusinessTypeCancel(DynamicObject dy) {
        String businessType = dy.getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType);
    }

    /**
     * 合同编号填充和校验
     */
    private static void contractnumberCheck(ImportBillData data, ImportLog importLog, boolean contractExistCodeRule, Set<String> contractNumberSet) {
        Map<String, Object> map = ((JSONObject) data.getData().get(data.getMainEntityId())).getInnerMap();
        //合同编号
        if (contractExistCodeRule) {
            //有编码规则则需要把编码进行填充
            map.put("contractnumber", "LDHT-20020231-00001");
        } else {
            // Only a missing key or a null value counts as absent here, so an empty string passes
            // this check and goes into the duplicate set.
            if (null == map.get("contractnumber")) {
                //没有编码规则需维护编号字段
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                        ResManager.loadKDString("系统无设置自动编码规则，合同编号为必录字段。", "SignImportBasePlugin_6", "hr-hlcm-formplugin"));
            } else {
                //若面板中存在，则不可重复
                String contractNumber = String.class.cast(map.get("contractnumber"));
                // The first row with a given number is accepted and recorded; each later row with
                // that number is logged but not added again.
                if (contractNumberSet.contains(contractNumber)) {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                            ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。", "SignImportBasePlugin_24", "hr-hlcm-formplugin", contractNumber));
                } else {
                    contractNumberSet.add(contractNumber);
                }
            }
        }
    }

    /**
     * 合同期限检查
     */
    private static void periodCheck(ImportBillData data, ImportLog importLog) {
        Map<String, Object> map = ((JSONObject) data.getData().get(data.getMainEntityId())).getInnerMap();
        Object periodField = map.get("period");
        // An empty period is not checked, so the field stays optional for this check.
        if (null != periodField) {
            BigDecimal periodBigDecimal = (BigDecimal) periodField;
            //是否在。0到9999.9范围内
            boolean periodError = periodBigDecimal.compareTo(BigDecimal.ZERO) < 0 ||
                    periodBigDecimal.compareTo(new BigDecimal("9999.9")) > 0;
            //判断小数部分不能大于1
            periodError = periodError || (periodBigDecimal.scale() > 1);
            if (periodError) {
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                        ResManager.loadKDString("合同期限范围输入不符合规范，可输入范围为[0.0-9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。",
                                "SignImportBasePlugin_8", "hr-hlcm-formplugin")
                );
            }
        }

    }


    /**
     * 校验合同模板在单据中重复
     */
    private static void checkContractTemplate(ImportBillData data, ImportLog importLog) {
        Map<String, Object> map = ((JSONObject) data.getData().get(data.getMainEntityId())).getInnerMap();
        JSONArray jsonArray = (JSONArray) map.get("entryentity");
        // A single entry cannot repeat a template, so only rows with two or more entries are
        // checked.
        if (null != jsonArray && jsonArray.size() > 1) {
            //1、用于储存模板编码的集合
            Set<String> templateNumber = new HashSet<>(jsonArray.size());
            //2、存在重复的模板编码则存入集合提示信息
            List<String> tipsResult = new ArrayList<>(jsonArray.size());

            // A number is added to tipsResult every time it is seen again, so templates A, B, A, A
            // give the tips "A、A".
            for (int j = 0; j < jsonArray.size(); j++) {
                JSONObject js = (JSONObject) jsonArray.get(j);
                js = js.getJSONObject("contracttemplate");
                // Entries without a template are skipped; they still count toward
                // jsonArray.size(), which makes the set size differ from the array size.
                if (js != null) {
                    String number = js.getString("number");
                    if (templateNumber.contains(number)) {
                        tipsResult.add(number);
                    }
                    templateNumber.add(number);
                }
            }
            // The size comparison alone would also be true when an entry has no template, so
            // tipsResult must be non-empty too; one message lists all the repeats joined by the
            // Chinese enumeration comma.
            if (templateNumber.size() != jsonArray.size() && tipsResult.size() > 0) {
                String codes = String.join("、", tipsResult);
                String showTips = String.format(Locale.ROOT, ResManager.loadKDString("该员工存在多份合同签署模板编码重复（模板编码：%s），请修改。",
                        "HLCMImportUtils_1", "hr-hlcm-business"), codes);
                importLog.writeRowLog(data.getSheetName(),
                        data.getStartIndex(), data.getEndIndex(), showTips);
            }
        }
    }

    /**
     * True only when both positionmodel and job keys hold non-null values; one of them, or
     * neither, is accepted.
     */
    private static boolean postInfoRepeat(Map<String, Object> map) {
        int position = null != map.get("positionmodel") ? 1 : 0;
        int job = null != map.get("job") ? 1 : 0;
        return position + job > 1;
    }


    public static void setOldContract(DynamicObject dy, PersonInfo personInfo) {

        // The entity type name of dy picks the branch; types not listed below leave dy unchanged.
        String mainEntityType = dy.getDataEntityType().getName();
        switch (mainEntityType) {
            case "hlcm_contractapplyrenew":
            case "hlcm_contractapplychange":
                // 变更合同、续签合同 - 变更合同
                //  从生效合同中根据人员 + 岗位获取一份最新的数据设置到老合同上。
                DynamicObject oldContract = getOldContract(personInfo);
                dy.set("oldcontract", oldContract);

                if (HRStringUtils.equals("hlcm_contractapplyrenew", mainEntityType)) {
                    // 续签合同
                    int renewCount = ContractSignApplyRepository.getInstance().getRenewCount(dy);
                    dy.set("renewcount", renewCount);
                }
                break;
            case "hlcm_contractapplycancel":
            case "hlcm_contractapplyend":
                // 劳动合同解除，劳动合同终止：
                DynamicObject cancelContract = getCancelContractByErManFile(personInfo);
                dy.set("oldcontract", cancelContract);
                break;
            case "hlcm_empprotocolrelieve":
                // 劳务协议解除时
                setCancelPartyABInfo(personInfo, dy);
                break;
            default:
                break;
        }
    }


    /**
     * 根据人员+岗位获取生效合同 的最新一条记录
     */
    private static DynamicObject getOldContract(PersonInfo personInfo) {
        // Matches contracts of the CON protocol type for the same employee and position type.
        long employeeId = personInfo.getEmployeeId();
        long posTypeId = personInfo.getPosTypeId();


        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
        QFilter personFilter = new QFilter("employee", "=", employeeId);
        QFilter postCateGoryFilter = new QFilter("postype", "=", posTypeId);
        //合同签署状态【待生效】、【无效】、【生效】的合同
        List<String> statusList = Arrays.asList(ContractStatusEnum.STATUS_NO_EFFECT.getCode(),
                ContractStatusEnum.STATUS_PENDING.getCode(), ContractStatusEnum.STATUS_IN_EFFECT.getCode());
        // Combines the status list, the current-version flag, the in-effect filter from
        // ContractHisHelper, and exclusion of SIGN_STATUS_CANCEL; all filters must hold.
        QFilter signFilter = new QFilter("signstatus", "!=", SIGN_STATUS_CANCEL);
        QFilter contractStatusFilter = new QFilter("contractstatus", "in", statusList);
        QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1")
                .and(ContractHisHelper.getInstance().getInEffectQFilter());


        DynamicObject[] contractDy =
                ContractSignUtils.CONTRACT_HELPER
                        .loadDynamicObjectArray(new QFilter[]{protocolTypeFilter, personFilter,
                                postCateGoryFilter, contractStatusFilter, isCurFilter, signFilter});

        // Returns null when nothing matches, so oldcontract is then set to null on the document.
        return getNewestContract(contractDy).orElse(null);
    }


    /**
     * 从该账号生效的合同中选择最新的一份 根据 【合同签署状态】-> 【起始日期】-> 【id】排序获取
     */
    private static DynamicObject getCancelContractByErManFile(PersonInfo personInfo) {
        long employeeId = personInfo.getEmployeeId();
        long posTypeId = personInfo.getPosTypeId();
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
        QFilter personFilter = new QFilter("employee", "=", employeeId);
        QFilter posTypeFilter = new QFilter("postype", "=", posTypeId);
        // Unlike getOldContract, this search has no sign-status filter and no ContractHisHelper
        // filter; it requires only the in-effect status and the current-version flag.
        QFilter contractStatusFilter = new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
        QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1");

        DynamicObject[] contractDy =
                ContractSignUtils.CONTRACT_HELPER
                        .loadDynamicObjectArray(new QFilter[]{protocolTypeFilter, personFilter, contractStatusFilter, posTypeFilter, isCurFilter});

        return getNewestContract(contractDy).orElse(null);
    }

    private static Optional<DynamicObject> getNewestContract(DynamicObject[] contracts) {

        Comparator<DynamicObject> multipleComparator = buildNewestComparator();
        // max with the comparator below returns the greatest element, or an empty Optional for an
        // empty array.
        return Stream.of(contracts).max(multipleComparator);
    }

    private static Comparator<DynamicObject> buildNewestComparator() {
        // contractstatus is compared as a string, so the order is that of the status codes as
        // text; start date breaks ties, and then id, so of two contracts with equal status and
        // start date the higher id wins.
        Comparator<DynamicObject> contractStatusComparator = Comparator.comparing(dy -> dy.getString("contractstatus"));
        Comparator<DynamicObject> comparingStartDate = Comparator.comparing(dy -> dy.getDate("startdate"));
        Comparator<DynamicObject> comparingId = Comparator.comparingLong(dy -> dy.getLong("id"));
        Comparator<DynamicObject> multipleComparing = contractStatusComparator.thenComparing(comparingStartDate).thenComparing(comparingId);
        return multipleComparing;
    }


    /**
     * 查询A方B方信息
     */
    private static void setCancelPartyABInfo(PersonInfo personInfo, DynamicObject dy) {
        long employeeId = personInfo.getEmployeeId();
        long posTypeId = personInfo.getPosTypeId();
        // Only the first agreement returned is used, so which one is picked depends on the order
        // the repository returns.
        DynamicObject[] dynamicObjects = ContractRepository.getInstance().getEmploymentAgreementToBeCancel(employeeId, posTypeId);
        if (!HRObjectUtils.isEmpty(dynamicObjects) && dynamicObjects.length > 0) {
            DynamicObject oldContract = dynamicObjects[0];
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcm_contract");
            // The record is reloaded by primary key through the hlcm_contract helper before its
            // fields are copied, so fields that the repository query may not have loaded can be
            // read. If nothing is found, dy is left as it was.
            oldContract = helper.loadSingle(oldContract.getPkValue());
            setCancelPartyAInfo(oldContract, dy);
            setCancelPartyBInfo(oldContract, dy);
        }
    }

    private static void setCancelPartyAInfo(DynamicObject cancelContract, DynamicObject dy) {
        // Sets oldcontract and the actual sign company history on dy from the reloaded agreement.
        dy.set("oldcontract", cancelContract);
        dy.set("actualsigncompanyhisdata", cancelContract.getDynamicObject("actualsigncompanyhis"));
    }

    /**
     * party b -> 员工
     */
    private static void setCancelPartyBInfo(DynamicObject cancelContract, DynamicObject dy) {
        // These fields overwrite whatever dy already holds, including values that setPersonInfo
        // may have filled in.
        dy.set("empname", cancelContract.getString("name"));
        dy.set("cardtype", cancelContract.getDynamicObject("cardtype"));
        dy.set("cardnumber", cancelContract.getString("cardnumber"));
        dy.set("householdregister", cancelContract.getString("householdregister"));
        dy.set("residentialaddress", cancelContract.getString("residentialaddress"));
    }


    /**
     * 更正periodunit值为null时字段不存在的问题
     *
     * @param billData 导入的单据信息
     */
    public static void correctPeriodunitValue(ImportBillData billData) {
        // Makes sure the periodunit key exists even when no value was imported: storing a null
        // gives the key a null value, so code that checks whether the key is present finds it.
        JSONObject jsonObject = billData.getData().getJSONObject(billData.getMainEntityId());
        if (!jsonObject.containsKey("periodunit")) {
            jsonObject.put("periodunit", null);
        }
    }
}
