/*
 * Static helpers for the contract signing bills that fill a sign bill or its form model from an
 * employee's assignment, trial period, credentials and addresses, derive numbers, business types
 * and end dates, and keep entry rows and snapshots in step with the bill header. Form-facing
 * methods take an IFormView or IDataModel and write values or toggle editability and visibility.
 * Bill-facing methods change a DynamicObject in place. The switch from bill form id to business
 * type and to code-rule entity is the shared key that numbering, entry handling and visibility
 * checks rely on. Nothing is kept between calls except the static service helpers and one flag the
 * numbering method puts in the page cache.
 */
package kd.hr.hlcm.business.domian.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.LogPrivacyUtil;
import kd.hr.hlcm.business.domian.helper.ContractFileHelper;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;
import kd.hr.hlcm.business.infrastructure.client.hrpi.IHrpiService;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hpfs.business.infrastructure.client.hrpi.CommonRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.sdk.hr.hlcm.business.helper.AssignmentServiceHelper;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;
import kd.sdk.hr.hpfs.business.internal.Repository.AssignmentRepository;

/**
 * Stateless holder of static methods; every method works only on the view, model, bill or ids
 * passed in, so callers may use them in any order unless a method notes otherwise.
 */
public class ContractSignUtils {

    private static final Log LOGGER = LogFactory.getLog(ContractSignUtils.class);

    /**
     * 终止操作标识
     */
    public static final String ACTIVE_ID_TERMINATE = "terminateOperation";

    /**
     * 自定义参数被选中的行
     */
    public static final String TAG_TERMINATE_SELECTEDROWS = "terminateIDs";

    /**
     * Field on the cancel bill that receives the old contract's actual signing company snapshot in
     * setCancelPartyAInfo.
     */
    private static final String ACTUAL_SIGNCOMPANY_HIS_DATA = "actualsigncompanyhisdata";

    /**
     * 合同模版vid
     */
    private static final String CONTRACT_TEMPLATE_VID = "contracttemplate.vid";

    /**
     * Shared static helpers bound to fixed entity names, created once with the class and reused by
     * every caller.
     */
    public static final HRBaseServiceHelper CONTRACT_HELPER = new HRBaseServiceHelper("hlcm_contractsource");

    public static final HRBaseServiceHelper ACTIVITY_HELPER = new HRBaseServiceHelper("hlcm_activity");

    /**
     * 根据assignment获取人员信息(数据来源于任职记录和人员信息)
     *
     * @param assignmentId 任职经历id
     * @return 人员信息
     */
    public static Map<String, Object> getPersonInfoByAssignment(Long assignmentId) {
        // An assignment with no card data yields a new empty map rather than null, so callers can
        // test emptiness without a null check.
        Map<String, Object> erManFileInfo = IHrpiService.getInstance().getCardFieldsByAssignmentId(assignmentId);
        if (CollectionUtils.isEmpty(erManFileInfo)) {
            return Maps.newHashMap();
        }
        // The returned keys are the sign bill's field names, not the source names; for example the
        // source "name" becomes "empname" and "company_id" becomes "signedcompany", so the map can
        // be written straight onto the bill.
        HashMap<String, Object> manFile = Maps.newHashMapWithExpectedSize(16);
        manFile.put("empname", erManFileInfo.get("name"));
        manFile.put("empnumber", erManFileInfo.get("empnumber"));
        manFile.put("postype", erManFileInfo.get("postype_id"));
        Date entrydate = (Date)erManFileInfo.get("entrydate");
        manFile.put("entrydate", entrydate);
        String phone = (String)erManFileInfo.get("phone");
        manFile.put("empphone", phone);
        // The employee id is both stored and reused below as the key for the credential and
        // address lookups; reference ids are normalised to Long through HRJSONUtils.
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("employee_id"));
        manFile.put("employee_id", employeeId);
        manFile.put("location_id", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("location_id")));
        manFile.put("empgroup_id", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("persongroup_id")));
        manFile.put("org_id", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("org_id")));
        manFile.put("affiliateadminorg_id", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("affiliateadminorg_id")));
        manFile.put("signedcompany", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("company_id")));
        manFile.put("department", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("adminorg_id")));
        manFile.put("position", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("position_id")));
        manFile.put("job", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("job_id")));
        manFile.put("orgrelseq", erManFileInfo.get("orgrelseq"));
        // ==证件信息
        // hrpi_percre
        DynamicObject[] perCreDys = CommonRepository.query("hrpi_percre", "",
            new QFilter[] {new QFilter("employee", "=", employeeId)});
        // Credential selection: a major record is written whenever one is met, and a record with
        // credential type id 1010 is written and ends the loop, so it wins over any major record
        // met before it. With records [major A, type 1010 B] the result is B; with [plain C, major
        // D] it is D.
        if (HRArrayUtils.isNotEmpty(perCreDys)) {
            for (DynamicObject perCreDy : perCreDys) {
                Long credentTypeId = (Long)perCreDy.get("credentialstype_id");
                Boolean isMajor = (Boolean)perCreDy.get("ismajor");
                //主要证件
                if (isMajor) {
                    setCardInfo(manFile, perCreDy);
                }
                //证件类型1010优先，找到即结束
                if (credentTypeId == 1010) {
                    // Breaking here means records after the first 1010 match are never looked at,
                    // even if one of them is major.
                    setCardInfo(manFile, perCreDy);
                    break;
                }
            }
            // When no record was major or of type 1010, the first returned record fills the card
            // fields so they are never left empty while credentials exist.
            if (manFile.get("cardtype") == null) {
                setCardInfo(manFile, perCreDys[0]);
            }
        }

        // 试用期信息
        DynamicObject trialperiod = AssignmentServiceHelper.getInstance().getTrialperiod(assignmentId);
        // Trial dates are copied as stored; unlike setTrialPeriod, the end date here is not moved
        // back a day.
        if (Objects.nonNull(trialperiod)) {
            // 员工任职经历-计算试用期_试用期开始日期
            Date startDate = trialperiod.getDate("trialstartdate");
            manFile.put("probationstartdate", startDate);
            // 员工任职经历-计算试用期_试用期结束日期
            Date endDate = trialperiod.getDate("preenddate");
            manFile.put("probationenddate", endDate);
            // 员工任职经历-计算试用期_试用期
            Integer probation = (Integer)trialperiod.get("probation");
            // 员工任职经历-计算试用期_试用期单位
            String probationUnit = (String)trialperiod.get("probationunit");
            manFile.put("probationperiod", probation);
            manFile.put("probationperiodunit", probationUnit);

        }

        // 证件地址
        DynamicObject[] perAddressDys = EmployeeRepository.getInstance()
            .getPeraddresss(Collections.singletonList(employeeId));
        // Only address types 1020 and 1030 are mapped; if several records share a type, the last
        // one in the array overwrites the earlier ones. Other types are only logged.
        if (HRArrayUtils.isNotEmpty(perAddressDys)) {
            Arrays.stream(perAddressDys).forEach(perAddress -> {
                Long addressTypeId = (Long)perAddress.get("addresstype_id");
                if (1020 == addressTypeId) {
                    // 户籍
                    manFile.put("householdregister", perAddress.getLocaleString("addressinfo").getLocaleValue());
                } else if (1030 == addressTypeId) {
                    // 现住址
                    manFile.put("residentialaddress", perAddress.getLocaleString("addressinfo").getLocaleValue());
                } else {
                    LOGGER.info("addressTypeId|{}", addressTypeId);
                }
            });
        }
        // 个人信息-国籍
        manFile.put("nationality_id", HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("nationality_id")));

        // Phone and card number are passed through the privacy filter so they are not written to
        // the log in clear.
        LOGGER.info("ContractSignUtils.getPersonInfoByErManFile======manFile:|{}",
                LogPrivacyUtil.filterPrivacyProp(manFile, Lists.newArrayList("empphone", "cardnumber")));
        return manFile;
    }

    /**
     * Copies the credential type id, the type object and the number from one credential record
     * onto the map, overwriting any card data written before.
     */
    private static void setCardInfo(HashMap<String, Object> manFile, DynamicObject tmpMap) {
        //证件类型
        manFile.put("cardtype", tmpMap.get("credentialstype_id"));
        //证件名称
        manFile.put("cardtypename", tmpMap.get("credentialstype"));
        //证件号码
        manFile.put("cardnumber", tmpMap.get("number"));
    }

    /**
     * 设置控件值为空时，获取默认值
     *
     * @param view        view
     * @param controlIds controlIds
     */
    public static void setControlIsEmpty(IFormView view, String... controlIds) {
        // Controls not present on the view are skipped; for each control found, the model value is
        // reset to the field's default as computed by getDefaultValue.
        for (String controlId : controlIds) {
            Control control = view.getControl(controlId);
            if (!HRObjectUtils.isEmpty(control)) {
                Object defaultValue = getDefaultValue(controlId, view);
                view.getModel().setValue(controlId, defaultValue);
            }
        }
    }

    /**
     * 设置控件值为空时，获取默认值
     *
     * @param view        IFormView
     * @param controlIds controlIds
     */
    public static void setControlListIsEmpty(IFormView view, List<String> controlIds) {
        // Same reset as setControlIsEmpty, taking the control ids as a list.
        for (String controlId : controlIds) {
            Control control = view.getControl(controlId);
            if (!HRObjectUtils.isEmpty(control)) {
                Object defaultValue = getDefaultValue(controlId, view);
                view.getModel().setValue(controlId, defaultValue);
            }
        }
    }

    /**
     * 计算字段的默认值
     *
     * @param controlId controlId
     * @param view      view
     * @return 获取默认值
     */
    public static Object getDefaultValue(String controlId, IFormView view) {
        // The property is looked up on the view's entity metadata by control id, so the control id
        // must equal a field key of that entity. A non-blank static default wins; otherwise a
        // configured default expression is evaluated against the current data entity at row 0;
        // with neither, null is returned, which clears the field.
        MainEntityType type = EntityMetadataCache.getDataEntityType(view.getEntityId());
        IDataEntityProperty prop = (IDataEntityProperty)type.getProperties().get(controlId);
        IFieldHandle propHandle = (IFieldHandle)prop;
        Object defValue = propHandle.getDefValue();
        FieldDefValue defValue2 = propHandle.getDefValue2();
        if (StringUtils.isNotBlank((Object)propHandle.getDefValue())) {
            return defValue;
        }
        if (defValue2 != null) {
            DefaultValueCalculator calculator =
                    new DefaultValueCalculator(view.getModel(), view.getModel().getDataEntity(), 0);
            return calculator.getValue2(view.getModel(), view.getModel().getDataEntity(), prop, defValue2);
        }
        return null;
    }

    /**
     * Builds the request map that the rule service expects: tenant, app, scene and business unit
     * are always sent, while policy ids and input parameters are left out when empty rather than
     * sent as empty values.
     */
    public static Map<String, Object> callRuleEngine(String bizApp, String sceneNumber, String buNumber, List<Long> executePolicyIds,
        Map<String, Object> inputParams) {
        Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(6);
        requestMap.put("tenantId", RequestContext.get().getTenantId());
        requestMap.put("bizApp", bizApp);
        requestMap.put("sceneNumber", sceneNumber);
        requestMap.put("buNumber", buNumber);
        if (!CollectionUtils.isEmpty(executePolicyIds)) {
            requestMap.put("executePolicyIds", executePolicyIds);
        }
        if (!CollectionUtils.isEmpty(inputParams)) {
            requestMap.put("inputParams", inputParams);
        }
        // The remote result is cast to a map; the call is made synchronously through the HRMP
        // service bridge.
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[] {requestMap});
    }


    /**
     * 按编码规则生成编号
     *
     * @param dyName 实体标识
     * @return 编号
     */
    public static String getCodeRuleNumberByCurrentDy(String dyName) {
        // An empty object of the entity is generated only so the code rule has a data object to
        // evaluate against; no organisation is passed.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        return CodeRuleServiceHelper.getNumber(dyName, dynamicObject, null);
    }

    /**
     * Same as the one-argument overload but the number is generated under the rule that applies to
     * the given organisation id.
     */
    public static String getCodeRuleNumberByCurrentDy(String dyName, String orgId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        return CodeRuleServiceHelper.getNumber(dyName, dynamicObject, orgId);
    }

    /**
     * Reports whether a code rule exists for the entity, evaluated against an empty object and no
     * organisation.
     */
    public static boolean isExistByCurrentDy(String dyName) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        return CodeRuleServiceHelper.isExist(dyName, dynamicObject, null);
    }

    /**
     * Reports whether the number generated by the rule may be edited by the user for this
     * organisation; the result is logged.
     */
    public static boolean codeRuleIsModify(String dyName, String orgId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        boolean modifiable = CodeRuleServiceHelper.isModifiable(dyName, dynamicObject, orgId);
        LOGGER.info("ContractSignUtils.codeRuleIsModify.result:{}",modifiable);
        return modifiable;
    }

    /**
     * 获取合同编号
     *
     * @param billFormId 表单id
     * @param isSave     未使用
     * @return 合同编号
     */
    public static String getNumber(String billFormId, boolean isSave) {
        // Delegates with a null organisation, which makes the three-argument overload use the
        // organisation-less code rule.
        return getNumber(billFormId, isSave, null);
    }

    /**
     * The boolean parameter is ignored; the rule entity comes from the bill form id, and an empty
     * orgId chooses the organisation-less overload.
     */
    public static String getNumber(String billFormId, boolean isSave, String orgId) {
        String htNumber = null;
        // The form id is first mapped to its number-rule entity, so form ids without a mapping
        // reach the code-rule helpers with a null entity name.
        String contractBusinessType = getContractNumberRuleBySignBill(billFormId);
        if (HRStringUtils.isNotEmpty(orgId)) {
            htNumber = getCodeRuleNumberByCurrentDy(contractBusinessType, orgId);
        } else {
            htNumber = getCodeRuleNumberByCurrentDy(contractBusinessType);
        }
        return htNumber;
    }
    /**
     * Maps a sign bill form id to the business type key: new contracts, employee protocols and
     * other agreements count as NEW; renew, change, cancel and stop map to their own keys;
     * protocol relieve counts as CANCEL.
     */
    public static String getBusinessTypeByBillFormId(String billFormId) {
        String businessType = null;
        switch (billFormId) {
            case "hlcm_contractapplynew":
            case "hlcm_empprotocolnew":
            case "hlcm_otheragreements":
                businessType = BusinessTypeEnum.NEW.getCombKey();
                break;
            case "hlcm_contractapplyrenew":
                businessType = BusinessTypeEnum.RENEW.getCombKey();
                break;
            case "hlcm_contractapplychange":
                businessType = BusinessTypeEnum.CHANGE.getCombKey();
                break;
            case "hlcm_contractapplycancel":
            case "hlcm_empprotocolrelieve":
                businessType = BusinessTypeEnum.CANCEL.getCombKey();
                break;
            case "hlcm_contractapplyend":
                businessType = BusinessTypeEnum.STOP.getCombKey();
                break;
            // Any other form id, for example hlcm_empprotocolterminate or hlcm_billcontractinfo,
            // yields null, which HandleEntryInfo treats as a type outside new/renew/change.
            default:
                break;
        }
        return businessType;
    }

    /**
     * 根据签约单单据获取对应的合同编号规则名称
     *
     * @param billFormId 签约单
     * @return 合同编号标识
     */
    public static String getContractNumberRuleBySignBill(String billFormId) {
        // Maps a form id to the entity whose code rule numbers it: all labour contract bills share
        // hlcm_contractcr, other agreements use their own rule, and employee protocol bills share
        // a third; unknown ids give null.
        String ContractName = null;
        switch (billFormId) {
            case "hlcm_contractapplynew":
            case "hlcm_contractapplyrenew":
            case "hlcm_contractapplychange":
            case "hlcm_contractapplycancel":
            case "hlcm_contractapplyend":
            case "hlcm_billcontractinfo":
                ContractName = "hlcm_contractcr";
                break;
            case "hlcm_otheragreements":
                ContractName = "hlcm_contractfileothercr";
                break;
            case "hlcm_empprotocolnew":
            case "hlcm_empprotocolrelieve":
            case "hlcm_empprotocolterminate":
                ContractName = "hlcm_contractfileempcr";
                break;
            default:
                break;
        }
        return ContractName;
    }

    /**
     * 计算结束日期
     * 公式说明：
     * 根据合同期限和起始日期，自动计算对应的合同结束日期
     * 合同结束日期=合同起始日期+合同期（年）   -1
     * 计算逻辑：
     * 通过合同期限和起始日期的值，重新计算合同结束日期的值并赋值。
     *
     * @param model model
     */
    public static void calcEndDateInfo(IDataModel model) {
        // Reads period (in years) and start date from the header and writes enddate; nothing
        // changes when either is missing or the period is zero or negative.
        DynamicObject dataEntity = model.getDataEntity();
        BigDecimal period = dataEntity.getBigDecimal("period");
        Date startDate = dataEntity.getDate("startdate");
        // A zero or negative period leaves any existing end date untouched instead of clearing it.
        if (Objects.isNull(period) || Objects.isNull(startDate) || period.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        // 整数部分按年累加，小数部分按365天折算
        int year = period.intValue();
        // Worked example: a period of 2.5 adds 2 years; the remaining 0.5 becomes 0.5 × 365 =
        // 182.5 days, rounded half-up to 183, and the day before that date becomes the end date.
        Date result = HRDateTimeUtils.addYear(startDate, year);
        BigDecimal floatValue = period.subtract(new BigDecimal(year));
        if (floatValue.compareTo(BigDecimal.ZERO) > 0) {
            // Only a positive fractional part adds days, so a whole-number period such as 3 gives
            // start date plus 3 years minus one day.
            result = HRDateTimeUtils.addDay(result, floatValue.multiply(new BigDecimal("365")).setScale(0, RoundingMode.HALF_UP).intValue());
        }
        // Subtracting one day makes the term inclusive of the start date, so a one-year contract
        // ends on the day before the anniversary.
        result = HRDateTimeUtils.getBeforeDay(result);

        ModelUtils.setDateValue("enddate", result, model);
    }

    /**
     * 开始日期，结束日期逻辑校验
     *
     * @param view IFormView
     * @return true:校验通过
     */
    public static boolean setStartDateAndEndDateInfo(IFormView view) {
        // Validation is done by the repository against the whole header entity; a non-empty
        // message means the dates are inconsistent.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
        String errorMsg = instance.isDateStartEndValidate(dataEntity);
        if (!HRStringUtils.isEmpty(errorMsg)) {
            view.showErrorNotification(errorMsg);
            // On failure the header period is reset to 0 as well as showing the message, and false
            // tells the caller to stop further processing.
            view.getModel().setValue("period", 0);
            return false;
        }
        return true;
    }

    /**
     * 分录开始日期，结束日期逻辑校验
     *
     * @param view       IFormView
     * @param dataEntity 分录数据
     */
    public static void setEntryStartDateAndEndDateInfo(IFormView view, DynamicObject dataEntity) {
        // Entry-row version of the date check; it returns nothing, so callers cannot tell whether
        // the check failed apart from the message.
        ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
        String errorMsg = instance.isEntryDateStartEndValidate(dataEntity);
        if (!HRStringUtils.isEmpty(errorMsg)) {
            view.showErrorNotification(errorMsg);
            // The reset uses setValue without a row index, so it acts on the entry row the model
            // currently treats as focused.
            view.getModel().setValue("entryperiod", 0);
        }
    }

    /**
     * 是否是在审批界面打开该单据
     *
     * @param view IFormView
     * @return true:是 false:否
     */
    public static boolean isAuditView(IFormView view) {
        // The parent page is fetched without plugins; a view opened with no parent, or whose
        // parent is missing, is not treated as an approval view.
        IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        if (Objects.isNull(parentView)) {
            return false;
        }
        return HRStringUtils.equals("wftask", parentView.getFormShowParameter().getAppId());
    }

    /**
     * 根据期限类型设置分录字段可编辑性
     *
     * @param view              IFormView
     * @param dataEntity        分录数据
     * @param rowIndex          分录行号
     * @param isPropertyChanged 是否为期限类型变更触发
     */
    public static void updateEntryEndDateControlMustByPeriodType(IFormView view, DynamicObject dataEntity, int rowIndex, boolean isPropertyChanged) {
        // Rows without a period type are left untouched, including their editability.
        DynamicObject periodTypeDy = dataEntity.getDynamicObject("entryperiodtype");
        if (HRObjectUtils.isEmpty(periodTypeDy)) {
            return;
        }
        // Fixed and task-completion terms make end date, unit and period editable for this row; a
        // non-fixed term locks all three; any other type keeps the current editability.
        long periodTypeId = periodTypeDy.getLong("id");
        //期限类型=固定期限或完成某项任务期满时，合同结束日期、期限单位、期限可编辑
        if (periodTypeId == ContractPeriodTypeEnum.FIXED.getPkId() || periodTypeId == ContractPeriodTypeEnum.COMPTASK.getPkId()) {
            view.setEnable(true, rowIndex, new String[] {"entryenddate"});
            view.setEnable(true, rowIndex, new String[] {"entryperiodunit"});
            view.setEnable(true, rowIndex, new String[] {"entryperiod"});
        } else if (periodTypeId == ContractPeriodTypeEnum.NONFIXED.getPkId()) {
            //期限类型=无固定期限时，合同结束日期、期限单位、期限不可编辑
            view.setEnable(false, rowIndex, new String[] {"entryenddate"});
            view.setEnable(false, rowIndex, new String[] {"entryperiodunit"});
            view.setEnable(false, rowIndex, new String[] {"entryperiod"});
        }
        //修改期限类型时，合同结束日期，期限，期限单位给默认值
        if (isPropertyChanged) {
            // When the change came from the user editing the period type, the unit is reset to
            // years, or to "0" for a non-fixed term, and period and end date are cleared so stale
            // values do not survive the type change.
            String initPeriodUnit = PeriodUnitEnum.YEAR.getCombKey();
            if (periodTypeId == ContractPeriodTypeEnum.NONFIXED.getPkId()) {
                initPeriodUnit = "0";
            }
            // These writes carry no row index and therefore go to the model's current entry row,
            // not necessarily to rowIndex.
            view.getModel().setValue("entryperiodunit", initPeriodUnit);
            view.getModel().setValue("entryperiod", "");
            view.getModel().setValue("entryenddate", "");
        }
    }

    /**
     * 单据渲染,解除获取合同信息
     *
     * @param cancelContract 被解除合同
     * @param cancelModel    签约单据模型
     */
    public static void setCancelPartyABInfo(DynamicObject cancelContract, IDataModel cancelModel) {
        // Fills the cancel bill's party A fields (the old contract link and its signing company
        // snapshot) before the party B personal fields.
        setCancelPartyAInfo(cancelContract, cancelModel);
        setCancelPartyBInfo(cancelContract, cancelModel);
    }

    /**
     * Copies the employee's name, credential and address fields from the contract being cancelled
     * onto the cancel bill.
     */
    public static void setCancelPartyBInfo(DynamicObject cancelContract, IDataModel cancelModel) {
        cancelModel.setValue("empname", cancelContract.getString("name"));
        cancelModel.setValue("cardtype", cancelContract.getDynamicObject("cardtype"));
        cancelModel.setValue("cardnumber", cancelContract.getString("cardnumber"));
        cancelModel.setValue("householdregister", cancelContract.getString("householdregister"));
        cancelModel.setValue("residentialaddress", cancelContract.getString("residentialaddress"));
        // The property names of the bill's type are collected so the optional phone field is
        // written only on forms that declare it.
        Set<String> properties = cancelModel.getDataEntity().getDynamicObjectType().getProperties().stream()
            .map(dt -> dt.getName()).collect(Collectors.toSet());
        if (properties.contains("oldempphone")) {
            cancelModel.setValue("oldempphone", cancelContract.getString("empphone"));
        }
    }

    public static void setCancelPartyAInfo(DynamicObject cancelContract, IDataModel cancelModel) {
        // Linking the old contract here is what setReleaseContractStartEndDate later reads to copy
        // its start and end dates.
        cancelModel.setValue("oldcontract", cancelContract);
        cancelModel.setValue(ACTUAL_SIGNCOMPANY_HIS_DATA, cancelContract.getDynamicObject("actualsigncompanyhis"));
    }

    /**
     * 合同模版快照数据
     *
     * @param signTemplates 分录集合
     */
    public static void setSignTemplateHis(DynamicObjectCollection signTemplates) {
        // A null collection is ignored; rows without a template are skipped and keep their current
        // snapshot.
        if (Objects.isNull(signTemplates)) {
            return;
        }
        for (DynamicObject signTemplate : signTemplates) {
            DynamicObject curSignTemplate = signTemplate.getDynamicObject("contracttemplate");
            if (HRObjectUtils.isEmpty(curSignTemplate)) {
                continue;
            }
            // The template's vid is used directly as the primary key of the template history
            // entity, so each row points at the exact template version it was signed with; one
            // query is made per row.
            long curSignTemplateVid = signTemplate.getLong(CONTRACT_TEMPLATE_VID);
            signTemplate.set("texthis", HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contracttemplatehis", null, curSignTemplateVid));
        }
    }

    /**
     * 合同模版快照数据
     *
     * @param bill 签约单
     */
    public static void setSignTemplateHis(DynamicObject bill) {
        // Header snapshot is written only when the bill type has both the template and the
        // snapshot field; entry rows are processed regardless.
        if (Objects.isNull(bill)) {
            return;
        }

        // The property check lets the same method be called on bill types that lack a header
        // template without failing.
        DataEntityPropertyCollection propertys = bill.getDataEntityType().getProperties();
        if (propertys.containsKey("contractemplate") && propertys.containsKey("contractemplatehis")) {
            //单据上的合同模版快照数据
            DynamicObject curSignTemplate = bill.getDynamicObject("contractemplate");
            if (!HRObjectUtils.isEmpty(curSignTemplate)) {
                long curSignTemplateVid = bill.getLong("contractemplate.vid");
                bill.set("contractemplatehis", HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contracttemplatehis", null, curSignTemplateVid));
            }
        }
        // Entry rows get their own snapshots through the collection overload, one query per row.
        DynamicObjectCollection signTemplates = bill.getDynamicObjectCollection("entryentity");
        setSignTemplateHis(signTemplates);
    }

    /**
     * 实际签约法人主体快照，按合同开始日期获取
     *
     * @param bill 签约单
     */
    public static void setActualSignCompanyHis(DynamicObject bill) {
        // Missing bill, missing properties, or an empty signing company all leave the snapshot
        // unchanged.
        if (bill == null) {
            return;
        }
        DataEntityPropertyCollection propertys = bill.getDataEntityType().getProperties();
        if (!propertys.containsKey("actualsigncompany") || !propertys.containsKey("actualsigncompanyhis")) {
            return;
        }
        //实际签约主体
        DynamicObject actualSignCompany = bill.getDynamicObject("actualsigncompany");
        if (actualSignCompany == null) {
            return;
        }
        // The snapshot is chosen by the bill's contract start date, so the company data in force
        // on that date is used.
        DynamicObject actualSignCompanyHis = ContractFileHelper.getActualSignCompanyHis(actualSignCompany.getLong("id"), bill.getDate("startdate"));
        // If no snapshot is found for that date, any existing snapshot is kept rather than
        // cleared.
        if (actualSignCompanyHis != null) {
            bill.set("actualsigncompanyhis", actualSignCompanyHis);
        }

    }


    /**
     * 合同模版快照数据,批量获取版本数据
     *
     * @param billList 签约单集合
     */
    public static void setSignTemplateHisBatch(List<DynamicObject> billList) {
        // Batch version of setSignTemplateHis: a first pass collects every template vid from
        // headers and entries, one query loads all history rows, and a second pass assigns them,
        // replacing one query per bill and row.
        long start = System.currentTimeMillis();
        if (HRCollUtil.isEmpty(billList)) {
            return;
        }
        // A set removes duplicates, so bills sharing a template version trigger one lookup.
        Set<Long> tempVidList = new HashSet<>(16);
        billList.forEach(bill -> {
            DataEntityPropertyCollection propertys = bill.getDataEntityType().getProperties();
            // Bills lacking the header template fields are skipped entirely, including their entry
            // rows; the second pass applies the same rule, so both passes see the same rows.
            if (!propertys.containsKey("contractemplate") || !propertys.containsKey("contractemplatehis")) {
                return;
            }

            //单据上的合同模版快照数据
            DynamicObject curSignTemplate = bill.getDynamicObject("contractemplate");
            if (!HRObjectUtils.isEmpty(curSignTemplate)) {
                tempVidList.add(bill.getLong("contractemplate.vid"));
            }
            DynamicObjectCollection entrySignTemplateCollection = bill.getDynamicObjectCollection("entryentity");
            if (Objects.isNull(entrySignTemplateCollection)) {
                return;
            }
            for (DynamicObject signTemplate : entrySignTemplateCollection) {
                DynamicObject entryCurSignTemplate = signTemplate.getDynamicObject("contracttemplate");
                if (!HRObjectUtils.isEmpty(entryCurSignTemplate)) {
                    tempVidList.add(signTemplate.getLong(CONTRACT_TEMPLATE_VID));
                }
            }
        });

        // All collected vids are loaded in one query; the history primary key is the template vid.
        QFilter[] filter = new QFilter[] {new QFilter("id", "in", tempVidList)};
        DynamicObject[] tempHisDyArr = HLCMCommonRepository.queryDynamicObjects("hlcm_contracttemplatehis", null, filter);
        // Keyed by history id, which equals the vid collected above; a vid with no history row
        // maps to null, and the snapshot field is then set to null.
        Map<Long, DynamicObject> tempHisDyMap = Arrays.stream(tempHisDyArr).collect(
            Collectors.toMap(tempHisDy -> tempHisDy.getLong("id"), tempHisDy -> tempHisDy));

        LOGGER.info("##setSignTemplateHisBatch getvid :{}", System.currentTimeMillis() - start);

        // Null bills are skipped in this pass.
        billList.forEach(bill -> {
            if (Objects.isNull(bill)) {
                return;
            }

            DataEntityPropertyCollection propertys = bill.getDataEntityType().getProperties();
            if (!propertys.containsKey("contractemplate") || !propertys.containsKey("contractemplatehis")) {
                return;
            }

            //单据上的合同模版快照数据
            DynamicObject curSignTemplate = bill.getDynamicObject("contractemplate");
            if (!HRObjectUtils.isEmpty(curSignTemplate)) {
                long curSignTemplateVid = bill.getLong("contractemplate.vid");
                // Unlike setSignTemplateHis, this assignment overwrites the snapshot even when no
                // history row was found.
                bill.set("contractemplatehis", tempHisDyMap.get(curSignTemplateVid));
            }
            DynamicObjectCollection entrySignTemplateCollection = bill.getDynamicObjectCollection("entryentity");
            if (Objects.isNull(entrySignTemplateCollection)) {
                return;
            }

            for (DynamicObject entry : entrySignTemplateCollection) {
                DynamicObject entryCurSignTemplate = entry.getDynamicObject("contracttemplate");
                if (!HRObjectUtils.isEmpty(entryCurSignTemplate)) {
                    long curSignTemplateVid = entry.getLong(CONTRACT_TEMPLATE_VID);
                    entry.set("texthis", tempHisDyMap.get(curSignTemplateVid));
                }
            }


        });

        // The timer is not reset between logs, so this value is the total elapsed time of both
        // passes.
        LOGGER.info("##setSignTemplateHisBatch setvid:{}", System.currentTimeMillis() - start);

    }

    /**
     * 期限长度单位
     *
     * @param signBill 签约单
     */
    public static void setPeriodUnit(DynamicObject signBill) {
        // The steps run in order and later ones override earlier ones: blank unit becomes "0", a
        // stop bill becomes " ", and the period type rules below then win. For example a stop bill
        // with a non-fixed term ends with "0".
        if (HRObjectUtils.isEmpty(signBill.get("periodunit"))) {
            signBill.set("periodunit", "0");
        }
        //业务类型为停止时，期限单位=' '
        List<String> isStopBusinessType = Lists.newArrayList(BusinessTypeEnum.STOP.getCombKey());
        // The stop rule compares the bill's stored business type key with STOP's key.
        if (isStopBusinessType.contains(signBill.getString("businesstype"))) {
            signBill.set("periodunit", " ");
        }
        // A non-fixed term always has unit "0"; a task-completion term gets "0" only when the
        // period is empty or zero. A fixed term keeps whatever unit the earlier steps left.
        DynamicObject periodType = signBill.getDynamicObject("periodtype");
        BigDecimal period = signBill.getBigDecimal("period");
        if (!HRObjectUtils.isEmpty(periodType)) {
            Object periodTypeId = periodType.getPkValue();
            if (Objects.equals(ContractPeriodTypeEnum.NONFIXED.getPkId(), periodTypeId)) {
                signBill.set("periodunit", "0");
            } else if (Objects.equals(ContractPeriodTypeEnum.COMPTASK.getPkId(), periodTypeId)
                && (HRObjectUtils.isEmpty(period) || period.compareTo(BigDecimal.ZERO) == 0)) {
                signBill.set("periodunit", "0");
            }
        }

        // Each entry row gets the same period-type rules on its own fields; unlike the header, a
        // blank entry unit is not defaulted.
        DynamicObjectCollection dys = signBill.getDynamicObjectCollection("entryentity");
        for (DynamicObject dy : dys) {
            DynamicObject entryPeriodType = dy.getDynamicObject("entryperiodtype");
            BigDecimal entryPeriod = dy.getBigDecimal("entryperiod");
            if (!HRObjectUtils.isEmpty(entryPeriodType)) {
                Object entryPeriodTypeId = entryPeriodType.getPkValue();
                if (Objects.equals(ContractPeriodTypeEnum.NONFIXED.getPkId(), entryPeriodTypeId)) {
                    dy.set("entryperiodunit", "0");
                } else if (Objects.equals(ContractPeriodTypeEnum.COMPTASK.getPkId(), entryPeriodTypeId)
                    && (HRObjectUtils.isEmpty(entryPeriod) || entryPeriod.compareTo(BigDecimal.ZERO) == 0)) {
                    dy.set("entryperiodunit", "0");
                }
            }
        }
    }

    /**
     * 人员组织范围信息
     *
     * @param contractDy 签约单
     */
    public static void setOrgInfo(DynamicObject contractDy) {
        // An assignment id of 0 means the bill has no assignment, so nothing is changed.
        long assignmentId = contractDy.getLong("assignment_id");
        if (assignmentId == 0) {
            LOGGER.info("setOrgInfo assignmentId isEmpty...");
            return;
        }
        DynamicObject assignmentDy = AssignmentRepository.queryById(assignmentId);
        if (assignmentDy == null) {
            LOGGER.info("setOrgInfo assignmentDy is null...");
            return;
        }
        // The organisation, admin organisation and person group references are copied from the
        // assignment record as they stand.
        contractDy.set("ermanorg", assignmentDy.get("org"));
        contractDy.set("adminororg", assignmentDy.get("adminorg"));
        contractDy.set("ermanperorg", assignmentDy.get("persongroup"));
        LOGGER.info("setOrgInfo org:{} adminorg:{},emp:{}", assignmentDy.get("org"),assignmentDy.getLong("adminorg.id"),assignmentDy.get("persongroup"));
    }

    /**
     * 获取试用期信息
     *
     * @param contractDy 签约单
     */
    public static void setTrialPeriod(DynamicObject contractDy) {
        // Writes the trial period fields onto the bill from the assignment's trial period; nothing
        // changes when the bill has no assignment or no trial period exists.
        long assignmentId = contractDy.getLong("assignment_id");
        if (assignmentId == 0) {
            LOGGER.info("setTrialPeriod assignmentId isEmpty...");
            return;
        }
        DynamicObject trialperiodDy = AssignmentServiceHelper.getInstance().getTrialperiod(assignmentId);
        if (trialperiodDy == null) {
            LOGGER.info("setTrialPeriod trialperiodDy is null...");
            return;
        }
        contractDy.set("probationstartdate", trialperiodDy.get("trialstartdate"));
        Date preenddate = trialperiodDy.getDate("preenddate");
        // The stored end date is moved back one day before it is written, so a trial period whose
        // end is stored as the day after the last trial day shows that last day.
        contractDy.set("probationenddate", HRDateTimeUtils.getBeforeDay(preenddate));
        contractDy.set("probationperiod", trialperiodDy.get("probation"));
        contractDy.set("probationunit", trialperiodDy.get("probationunit"));
        LOGGER.info("setTrialPeriod trialstartdate:{} preenddate:{},probation:{},probationunit:{}",
            trialperiodDy.get("trialstartdate"),
            trialperiodDy.get("preenddate"),
            trialperiodDy.get("probation"),
            trialperiodDy.get("probationunit")
        );
    }

    /**
     * 解除合同类型-合同起始日期 合同结束日期取被解除合同存量数据
     *
     * @param signBill 签约单
     */
    public static void setReleaseContractStartEndDate(DynamicObject signBill) {

        // Only cancel bills are affected; any other business type returns at once.
        if (!BusinessTypeEnum.CANCEL.getCombKey().equals(signBill.getString("businesstype"))) {
            return;
        }
        DynamicObject oldContract = (DynamicObject)signBill.get("oldcontract");
        if (HRObjectUtils.isEmpty(oldContract)) {
            LOGGER.info("setReleaseContractStartEndDate isEmpty...");
            return;
        }
        Date oldStartDate = oldContract.getDate("startdate");
        Date oldEndDate = oldContract.getDate("enddate");
        // The cancel bill's dates are replaced by the old contract's stored dates, overwriting
        // whatever the user entered.
        signBill.set("startdate", oldStartDate);
        signBill.set("enddate", oldEndDate);
    }

    /**
     * 校验原合同签约状态，不通过则提示错误
     *
     * @param formView       表单view
     * @param clearErManFile 校验不通过时是否清空任职经历
     */
    public static void propertyChangedOldContractSignStatus(IFormView formView, boolean clearErManFile) {
        // Nothing is checked when the form is opened read-only.
        if (formView.getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            return;
        }
        IDataModel model = formView.getModel();
        String errorMsg = ContractSignApplyRepository.getInstance().checkOldContractSignStatus(model.getDataEntity());
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            formView.showErrorNotification(errorMsg);
            if (clearErManFile) {
                // Clearing the assignment on failure also removes the person the bad old contract
                // was chosen for, so the user must pick again.
                model.setValue("assignment", null);
            }
        }
    }

    /**
     * 约定的试用期期限单位（天,周）按照30天为一个月进行转换
     *
     * @param signBill 签约单
     * @return 约定的试用期期限-月
     */
    public static BigDecimal calcProbationPeriodMonth(DynamicObject signBill) {
        // Worked example: 3 weeks gives 3 × 7 / 30 = 0.7 months; 45 days gives 45 / 30 = 1.5.
        // Results are rounded half-up to one decimal, and any other unit is returned unchanged.
        BigDecimal probationPeriod = signBill.getBigDecimal("probationperiod");
        // 周乘以7/30保留1位小数，日/30保留1位小数，其余单位不转换
        String probationUnit = signBill.getString("probationunit");
        // The unconverted value is returned as the default, so month units and unknown units keep
        // the stored period.
        BigDecimal probationPeriodMonth = probationPeriod;
        if (HRStringUtils.equals(ProbationUnitEnum.WEEK.getCombKey(), probationUnit)) {
            probationPeriodMonth = probationPeriod.multiply(new BigDecimal(7)).divide(new BigDecimal(30), 1,
                RoundingMode.HALF_UP);
        } else if (HRStringUtils.equals(ProbationUnitEnum.DAY.getCombKey(), probationUnit)) {
            probationPeriodMonth = probationPeriod.divide(new BigDecimal(30), 1, RoundingMode.HALF_UP);
        } else {
            LOGGER.info("probationPeriod|{}", probationPeriod.toString());
        }
        return probationPeriodMonth;
    }

    /**
     * 如果签订的是合同，那么“用工与劳务合同信息”插入一行合同数据
     * 如果签订的是员工协议，那么插入一行员工协议数据
     *
     * @param signBill 签约单
     */
    public static void HandleEntryInfo(DynamicObject signBill) {
        // Contract protocol types add a contract row, employee protocol types add an
        // employee-agreement row; any other protocol type leaves the entry unchanged.
        if (HRStringUtils.equals(signBill.getString("protocoltype"), ProtocolTypeEnum.CON.getCombKey())) {
            HandleEntryInfo(signBill, ContractTypeCatEnum.CON);
        } else if (HRStringUtils.equals(signBill.getString("protocoltype"), ProtocolTypeEnum.YG.getCombKey())) {
            HandleEntryInfo(signBill, ContractTypeCatEnum.EMP);
        }
    }

    /**
     * Rebuilds the entry so its first row mirrors the header contract, only for bills whose form
     * id maps to NEW, RENEW or CHANGE.
     */
    private static void HandleEntryInfo(DynamicObject signBill, ContractTypeCatEnum contractTypeCatEnum) {
        //业务类型：新签、续签、变更
        List<String> businessType = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(),
            BusinessTypeEnum.RENEW.getCombKey(),
            BusinessTypeEnum.CHANGE.getCombKey());
        // The business type is derived from the bill's entity name, not from its stored
        // businesstype field.
        String billFormId = signBill.getDataEntityType().getName();
        String businessTypeEnum = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);
        // Form ids with no mapping give null, which is not in the list, so the method returns
        // without change.
        if (!businessType.contains(businessTypeEnum)) {
            return;
        }

        // Unless the bill links other existing agreements, every old row is removed first; when it
        // does link them, only rows of the same category are dropped below.
        DynamicObjectCollection dys = signBill.getDynamicObjectCollection("entryentity");
        // 关联其他已有协议的情况不执行清空
        if (!signBill.getBoolean("issignother") && !dys.isEmpty()) {
            dys.clear();
        }
        // Rows whose contract type group equals the category's id are removed, so calling this
        // method twice never leaves two header rows of the same category.
        dys.removeIf(val -> Objects.equals(contractTypeCatEnum.getPkId(),
            val.getLong("entrycontracttype.group.id")));
        // The new row is built from the entry's item type so it carries every field the entry
        // declares.
        EntryProp entryProp = (EntryProp)signBill.getDataEntityType().getProperties().get("entryentity");
        EntryType itemType = (EntryType)entryProp.getItemType();
        DynamicObject conNewRow = new DynamicObject(itemType);
        // Inserting at index 0 keeps the header contract as the first row; the following loop then
        // renumbers seq from 1 so existing rows shift down by one.
        dys.add(0, conNewRow);
        conNewRow.set("entrycontractnumber", signBill.get("contractnumber"));
        conNewRow.set("entrycontracttype", signBill.get("contracttype"));
        conNewRow.set("entryperiodtype", signBill.get("periodtype"));
        conNewRow.set("entrystartdate", signBill.get("startdate"));
        conNewRow.set("entryperiod", signBill.get("period"));
        conNewRow.set("entryperiodunit", signBill.get("periodunit"));
        conNewRow.set("entryenddate", signBill.get("enddate"));
        conNewRow.set("contracttemplate", signBill.get("contractemplate"));
        // Rows whose type has no seq property are left unnumbered; others get their position plus
        // one, for example three rows become 1, 2, 3.
        for (int ite = 0; ite < dys.size(); ite++) {
            DynamicObject row = (DynamicObject)dys.get(ite);
            if (row.getDynamicObjectType().getProperties().containsKey("seq")) {
                row.set("seq", ite + 1);
            }
        }
        // 操作人员
        if("hlcm_empprotocolnew".equals(signBill.getDataEntityType().getName())) {
            // For employee protocol bills the operator is copied from the last row after
            // insertion, or is the current user id when that row has none; other bills use the
            // current user id.
            DynamicObject bosUserDy = dys.get(dys.size() - 1).getDynamicObject("opperson");
            conNewRow.set("opperson", bosUserDy != null ? bosUserDy : RequestContext.get().getCurrUserId());
        }else {
            conNewRow.set("opperson", RequestContext.get().getCurrUserId());
        }
        // 操作时间
        conNewRow.set("opdate", new Date());
        // 备注
        conNewRow.set("remark", signBill.get("contractremark"));
    }

    /**
     * 是否是合同签订
     *
     * @param formId 单据标识
     * @return true-是，false-否
     */
    public static boolean isConNew(String formId) {
        // True for the bills that create or continue a contract: new, renew, change and new
        // employee protocol.
        return "hlcm_contractapplynew".equals(formId)
            || "hlcm_contractapplyrenew".equals(formId)
            || "hlcm_contractapplychange".equals(formId)
            || "hlcm_empprotocolnew".equals(formId);
    }

    /**
     * 是否是非终止类合同单据
     *
     * @param formId 单据标识
     * @return true-是，false-否
     */
    public static boolean isContractNotStop(String formId) {
        // Same set as isConNew plus the cancel bill; the stop bill and protocol relieve return
        // false.
        return "hlcm_contractapplynew".equals(formId)
            || "hlcm_contractapplyrenew".equals(formId)
            || "hlcm_contractapplychange".equals(formId)
            || "hlcm_empprotocolnew".equals(formId)
            || "hlcm_contractapplycancel".equals(formId);
    }

    /**
     * 其他协议合同编号
     *
     * @param formView 表单上下文view
     * @param rowNum   分录行号
     */
    public static void setOtherProtocolNumberForEntity(IFormView formView, int rowNum) {
        // Generates an other-agreement number for one entry row under the rule of the bill's
        // organisation, then sets editability of the number on every other-agreement row.
        IDataModel dataModel = formView.getModel();
        long orgId = dataModel.getDataEntity().getLong("ermanorg.id");
        // 合同编号生成
        String billFormId = "hlcm_otheragreements";
        // The isSave flag passed here has no effect on the number produced.
        String htNumber = ContractSignUtils.getNumber(billFormId, true, String.valueOf(orgId));
        // 自动生成合同编号不为空
        if (!HRStringUtils.isEmpty(htNumber)) {
            dataModel.setValue("entrycontractnumber", htNumber, rowNum);
        }
        // 合同编号规则是否可修改，缓存到页面
        String isModifyStr = formView.getPageCache().get("entrycontractnumber");
        // The modifiable flag is cached as a string under the field key, so the code-rule service
        // is asked once per page; later calls reuse the cached answer even if the organisation
        // changes.
        if (isModifyStr == null) {
            String businessTypeByBillFormId = ContractSignUtils.getContractNumberRuleBySignBill(billFormId);
            boolean isModify = ContractSignUtils.codeRuleIsModify(businessTypeByBillFormId, String.valueOf(orgId));
            isModifyStr = Boolean.toString(isModify);
            formView.getPageCache().put("entrycontractnumber", isModifyStr);
        }
        // 其他协议编号可编辑
        DynamicObjectCollection dys = dataModel.getDataEntity().getDynamicObjectCollection("entryentity");
        // Contract and employee-agreement rows keep their editability; every other row follows the
        // cached flag.
        for (int index = 0; index < dys.size(); index++) {
            if (!Objects.equals(ContractTypeCatEnum.CON.getPkId(),
                dys.get(index).getLong("entrycontracttype.group.id"))
                && !Objects.equals(ContractTypeCatEnum.EMP.getPkId(),
                dys.get(index).getLong("entrycontracttype.group.id"))) {
                formView.setEnable(Boolean.valueOf(isModifyStr), index, new String[] {"entrycontractnumber"});
            }
        }
    }

    /**
     * 用工与劳务合同信息分录不需要校验逻辑
     *
     * @param signBill 合同Bill
     * @return true:不需要校验
     */
    public static boolean notCheckEntryData(DynamicObject signBill) {
        // True only for contract protocol bills that neither link other agreements nor sign a
        // protocol; any failure reading the fields is logged and rethrown as a system error.
        try {
            String protocolType = signBill.getString("protocoltype");
            return ProtocolTypeEnum.CON.getCombKey().equals(protocolType)
                && !signBill.getBoolean("issignother")
                && !signBill.getBoolean("issignprotocol");
        } catch (Exception ex) {
            LOGGER.error("notCheckEntryData ex", ex);
            throw new KDException(ex, BosErrorCode.systemError);
        }
    }

    /**
     * 获取电子签约-本地签章模式
     *
     * @return 本地签章模式
     */
    public static String getSignModeVal() {
        // The sign mode comes from a developer parameter keyed "hlcm_sign_mode" and is trimmed
        // before it is returned.
        String signModeVal = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("hlcm_sign_mode");
        signModeVal = HRStringUtils.trim(signModeVal);

        return signModeVal;
    }

    /**
     * 设置合同文本附件、合同模板是否可见
     *
     * @param contractTypeCatEnum
     * @param view
     */
    public static void setVisible(ContractTypeCatEnum contractTypeCatEnum, IFormView view) {
        // First reapplies per-row editability for every entry row without resetting values, then,
        // only in view status, shows or hides the template and contract panels.
        IDataModel model = view.getModel();
        DynamicObjectCollection entryEntities = model.getEntryEntity("entryentity");
        for (int index = 0; index < entryEntities.size(); index++) {
            DynamicObject entryEntity = entryEntities.get(index);
            updateEntryEndDateControlMustByPeriodType(view, entryEntity, index, false);
        }

        // In edit or add status the panels keep their current visibility.
        if (view.getFormShowParameter().getStatus() != OperationStatus.VIEW) {
            return;
        }
        long pkId = model.getDataEntity().getLong("id");
        // Visibility depends on the saved bill, so it reflects the persisted data for the current
        // id rather than unsaved edits.
        view.setVisible(isVisible(contractTypeCatEnum, pkId), "templatebtnflex", "sidecontractflex");
    }

    /**
     * 校验合同文本附件、合同模板是否可见
     *
     * @param contractTypeCatEnum
     * @param pkId
     */
    public static boolean isVisible(ContractTypeCatEnum contractTypeCatEnum, long pkId) {
        // Loads the saved bill by id and looks at the first entry row whose contract type group
        // matches the category.
        DynamicObject dy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase", (String)null, pkId);
        Optional<DynamicObject> first = dy.getDynamicObjectCollection("entryentity").stream()
            .filter(entryRow -> entryRow.getLong("entrycontracttype.group.id") == contractTypeCatEnum.getPkId())
            .findFirst();
        if (!first.isPresent()) {
            return false;
        }
        DynamicObject entryEntity = first.get();
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        // A row without a template, or no matching row, hides the panels.
        if (contractTemplate == null) {
            return false;
        }
        //范本合同模板是否有附件
        String attachmentName = getAttachmentName(entryEntity);
        // The panels are shown only when the row's template snapshot has at least one attachment
        // with a name.
        return HRStringUtils.isNotEmpty(attachmentName);
    }

    /**
     * 获取合同模板快照的首个附件名称
     *
     * @param entryEntity
     * @return 附件名称，无附件时为null
     */
    public static String getAttachmentName(DynamicObject entryEntity) {
        // Attachments are found by bill type "hlcm_contracttemplatehis" and the snapshot's primary
        // key as a string; a missing snapshot searches with id 0.
        DynamicObject contractTemplateHis = entryEntity.getDynamicObject("texthis");
        QFilter[] filters = new QFilter[] {new QFilter("fbilltype", "=", "hlcm_contracttemplatehis"), new QFilter("finterid", "=", String
            .valueOf(Optional.ofNullable(contractTemplateHis).map(DataEntityBase::getPkValue).orElseGet(() -> 0L)))};
        DynamicObject[] attachments =
            CommonRepository.query("bos_attachment", String.join(",", "ffileid", "fattachmentname"), filters);
        // With several attachments, the first one returned by the query decides the name.
        if (attachments == null || attachments.length == 0) {
            LOGGER.info("attachments is empty");
            return null;
        }
        return attachments[0].getString("fattachmentname");
    }

    /**
     * 校验签约主体的法人主体在「签约主体打章配置」模块是否存在打章配置
     *
     * @param signBill
     * @param templateId
     * @return
     */
    public static String checkElectricSeal(DynamicObject signBill, Long templateId) {
        // The law entity id comes from the signing company snapshot when present, otherwise from
        // the current signing company, and is 0 when neither has one.
        long lawentityId = 0L;
        DynamicObject signComHis = signBill.getDynamicObject("actualsigncompanyhis");
        if (signComHis != null) {
            lawentityId = signComHis.getDynamicObject("lawentity") != null ? signComHis.getLong("lawentity.id") : 0L;
        } else {
            DynamicObject signCom = signBill.getDynamicObject("actualsigncompany");
            if (signCom != null) {
                lawentityId = signCom.getDynamicObject("lawentity") != null ? signCom.getLong("lawentity.id") : 0L;
            }
        }
        // The e-contract template id is read from the contract template given; the check is then
        // delegated to the HRCS service, whose string result is returned unchanged.
        DynamicObject eContractSignTemp =
            CommonRepository.queryDynamicObjectByPk("hlcm_contracttemplate", "econtemplate.id", templateId);
        long econTemplateId = eContractSignTemp.getLong("econtemplate.id");
        SignReqParam signReqParam = new SignReqParam(lawentityId, econTemplateId, null, true);
        return IHRCSService.getInstance().checkElectricSeal(signReqParam);
    }

    /**
     * 是否跳过签约中节点
     *
     * @param pkId     签约单id
     * @param signType 签署类型
     * @return
     */
    public static boolean isSkipSignNode(long pkId, String signType) {
        // Only the sign way is read from the saved bill; any way other than electronic never skips
        // the node.
        DynamicObject signBillDy = HLCMCommonRepository.queryDynamicObject("hlcm_contractapplybase", "signway",
            new QFilter("id", "=", pkId));
        // 不是电子签约，无需跳过节点
        if (!HRStringUtils.equals(signBillDy.getString("signway"), SignWayEnum.ELECTRONIC.getCombKey())) {
            return false;
        }
        // Entry rows are read from the entry table by bill id, and their e-contract template ids
        // are gathered into a set so shared templates count once.
        DynamicObject[] signBillEntryDys =
            HLCMCommonRepository.queryDynamicObjects("hlcm_contractapplyentry", "contracttemplate.econtemplate.id",
                new QFilter("billid", "=", pkId));
        Set<Long> econTemplateIds = Arrays.stream(signBillEntryDys)
            .map(dy -> dy.getLong("contracttemplate.econtemplate.id"))
            .collect(Collectors.toSet());
        DynamicObject[] eContemplateDys =
            HLCMCommonRepository.queryDynamicObjects("hrcs_econtemplate", "signtype",
                new QFilter("id", "in", econTemplateIds));
        // The distinct sign types of those templates decide the result.
        Set<String> signTypes = Arrays.stream(eContemplateDys).map(dy -> dy.getString("signtype")).collect(Collectors.toSet());
        LOGGER.info("signTypeIds|{}", signTypes);
        // The node is skipped only when all templates share one sign type equal to signType: {A}
        // with A gives true, {A, B} gives false, and no templates gives an empty set and false.
        boolean isSkip = signTypes.size() == 1 && signTypes.contains(signType);
        LOGGER.info("isSkip|{}", isSkip);
        return isSkip;
    }
}
