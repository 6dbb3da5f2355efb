/*
 * Handles the two phases of a shared list-operation flow. preValidate looks at the operation key
 * and the selected rows and tells the caller what to show first: a tip, a confirm box, a modal
 * form or an immediate result. validCallBack later runs the operation on the keys that passed and
 * reports the outcome. Both return the same five-key map from resultMap, whose showType code
 * drives the caller and whose passValidateKeys carries the ids to forward. Multi-row flows use the
 * MulSelectConfirmTemplate for the key to build their confirm and result pages, and every
 * operation run here sets currbizappid to hstc.
 */
package kd.hr.hlcm.business.domian.sharecenter.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.TerminateRepository;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmEnum;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.sharecenter.ShowFormService;
import kd.hr.hlcm.business.domian.utils.SignListPermissionUtils;
import kd.hr.hlcm.business.domian.utils.SignUploadUtil;
import kd.hr.hlcm.business.domian.utils.TerminateUtils;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * Keeps no instance fields; every call rebuilds what it needs from its input map and returns a
 * fresh result map.
 */
public class ShowFormServiceImpl implements ShowFormService {
    private static final Log LOG = LogFactory.getLog(ShowFormServiceImpl.class);
    /**
     * App id handed, with the bill form id and a permission item, to
     * SignListPermissionUtils.checkPermission in validCallBack.
     */
    private static final String SHARE_BIZ_APP_ID = "40A+670S4LST";
    // 操作标识对应的权限项
    private static final Map<String, String> OPERATE_KEY_PERMISSION_MAP = Collections.unmodifiableMap(new HashMap<String, String>() {{
        // Only companysign and terminate have a permission item here; for any other key the lookup
        // in validCallBack yields null, and that null is passed to the permission check as is. The
        // double-brace map is wrapped unmodifiable, so the table cannot change after class load.
        put("companysign", "2BEGQLHRN9JX");
        put("terminate", "2BEGMIB+UGLX");
    }});

    @Override
    public Map<String, Object> preValidate(Map<String, Object> validateInfo) {
        LOG.info("ShowFormServiceImpl.preValidate.begin.and.param={}", validateInfo);
        try {
            // String.valueOf turns a missing operateKey into the text "null", so the equals checks
            // below just fail instead of throwing.
            String operateKey = String.valueOf(validateInfo.get("operateKey"));
            String formId = String.valueOf(validateInfo.get("billFormId"));
            // selectedKeys must be a list of Long ids, since the (Long) casts below depend on it;
            // a wrong type or a missing list throws into the catch and ends in the generic code
            // "12" failure.
            List<Object> pkValues = (List<Object>) validateInfo.get("selectedKeys");
            List<String> formList = Arrays.asList("hlcm_electric_beginlist",
                    "hlcm_electric_checklist",
                    "hlcm_paper_beginlist",
                    "hlcm_paper_checklist",
                    "hlcm_paper_complist");
            // For consent on one of these five sign list forms, the operation is executed right
            // here and no confirm step follows; a null OperationResult is treated as success.
            if (operateKey.equals("consent") && formList.contains(formId)) {
                OperationResult operationResult = OperationServiceHelper.executeOperate(operateKey, formId, pkValues.toArray(),
                        shareOperateOption());
                if (operationResult != null && !operationResult.isSuccess()) {
                    // On failure the caller gets code "40", the raw OperationResult and all
                    // selected keys, so it can show the per-row errors itself.
                    Map<String, Object> resultMap = resultMap(null, "40", null, pkValues, Boolean.TRUE);
                    resultMap.put("operationResult", operationResult);
                    return resultMap;
                }
                String tip = ResManager.loadKDString("操作成功。", "ShowFormServiceImpl_0",
                        "hr-hlcm-formplugin");
                return resultMap(tip, "10", null, null, Boolean.TRUE);
            }

            if (operateKey.equals("terminate")) {
                // Exactly one row is required because the termination page is built for one
                // activity and its apply bill; the size checks run before pkValues.get(0) is read.
                if (pkValues.size() > 1) {
                    String tip = ResManager.loadKDString("每次只能终止一个流程，请选择需要终止流程的单据。", "ShowFormServiceImpl_1",
                            "hr-hlcm-formplugin");
                    return resultMap(tip, "11", null, null, Boolean.TRUE);
                }

                if (pkValues.size() == 0) {
                    String tip = ResManager.loadKDString("请先选择需要终止流程的单据。", "ShowFormServiceImpl_2",
                            "hr-hlcm-formplugin");
                    return resultMap(tip, "11", null, null, Boolean.TRUE);
                }
                String tip = ResManager.loadKDString("终止流程后人员的流程将全部终止，且不可撤销，如果确认终止，请填写以下信息：",
                        "ShowFormServiceImpl_3", "hr-hlcm-formplugin");
                // Resolves the selected activity's signapply reference, then loads only
                // handlestatus and activityins of that contract apply bill for the status check
                // and the page below.
                DynamicObject activity = CommonRepository.queryById("hlcm_activity",
                        "signapply", (Long) pkValues.get(0));
                DynamicObject billApply = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase",
                        String.join(",", Lists.newArrayList("handlestatus",
                                "activityins")), activity.getLong("signapply.id"));
                // A present message means the bill cannot be terminated now; it goes back as tip
                // code "12" and no page is opened.
                Optional<String> optionalResult = TerminateRepository.getInstance().validateStatus(billApply);
                if (optionalResult.isPresent()) {
                    return resultMap(optionalResult.get(), "12", null, null, Boolean.TRUE);
                }
                // The termination page receives the warning text, the apply bill pk, the activity
                // id and the list form id; code "20" tells the caller to open it.
                FormShowParameter formShowParameter = TerminateUtils.getInstance().returnOperationPage(tip, billApply.getPkValue(), activity.getLong("id"), formId);
                return resultMap(tip, "20", formShowParameter, pkValues, Boolean.TRUE);
            }
            // A key without a template, such as consent on a form outside the list above, gets
            // code "11" with a fixed text and no further checks.
            MulSelectConfirmTemplate templateEnum = MulSelectConfirmEnum.getTemplate(operateKey);
            // 暂不管的操作
            if (templateEnum == null) {
                return resultMap("do not need preValid", "11", null, null, Boolean.TRUE);
            }
            // 未选择任何一条数据
            if (pkValues.size() == 0) {
                // An empty selection gets the template's own empty-selection text, so the wording
                // matches the operation.
                return resultMap(templateEnum.getEmptySelectMessage(), "11", null, null, Boolean.TRUE);
            }
            // 单条数据操作
            if (pkValues.size() == 1) {
                // A single submit skips confirmation: code "13" returns the key straight back so
                // it can go on to validCallBack.
                if (HRStringUtils.equals(operateKey, "submit")) {
                    return resultMap("single submit need not valid", "13", null, pkValues, Boolean.TRUE);
                }
                DynamicObject activity = CommonRepository.queryById("hlcm_activity",
                        "signapply", (Long) pkValues.get(0));
                // singleOperateTips reads empname from the activity's signapply, so the activity
                // must have signapply set or the call throws into the catch.
                String msg = singleOperateTips(operateKey, activity, formId);
                // compsign started with sourcesscdetail true does not confirm but opens the
                // paper-sign attachment modal. The emptiness check runs before the boolean cast,
                // so a missing flag skips this branch.
                if (("compsign".equals(operateKey))
                        && !HRObjectUtils.isEmpty(validateInfo.get("sourcesscdetail"))
                        && (boolean) validateInfo.get("sourcesscdetail")) {
                    DynamicObject dataEntity = activity.getDynamicObject("signapply");
                    FormShowParameter formShowParameter = new FormShowParameter();
                    formShowParameter.setFormId("hlcm_papersign_attach");
                    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                    // When the modal closes, the platform calls back ConfirmCommonFormPlugin with
                    // the action id upload.
                    formShowParameter.setCloseCallBack(new CloseCallBack("kd.hr.hlcm.formplugin.common.ConfirmCommonFormPlugin",
                            "upload"));
                    formShowParameter.setCustomParam("id", dataEntity.getPkValue());
                    formShowParameter.setCustomParam("enddate", dataEntity.getDate("enddate"));
                    formShowParameter.setCustomParam("signeddate", dataEntity.getDate("signeddate"));
                    // The modal carries the apply bill pk and its end and signed dates; its sizing
                    // is left to SignUploadUtil.setHeight based on the same bill.
                    SignUploadUtil.setHeight(formShowParameter, dataEntity);
                    return resultMap(msg, "20", formShowParameter, pkValues, Boolean.TRUE);
                }
                // 有一定风险的操作，弹确认框
                return resultMap(msg, "30", null, pkValues, Boolean.TRUE);
            } else {
                // preErrorInfoMap is created empty and nothing fills it before use, so the counts
                // are always total, 0, total. With 5 rows selected, sumlabel is 5,
                // incongruentlabel 0 and coincidentlabel 5, and the export data covers every row.
                Map<Object, String> preErrorInfoMap = new HashMap<>(pkValues.size());
                // 传递预校验失败的数据，弹框界面不再展示失败的数据
                Map<String, Object> params = new HashMap<>(8);
                params.put("sumlabel", pkValues.size());
                params.put("incongruentlabel", preErrorInfoMap.size());
                params.put("coincidentlabel", pkValues.size() - preErrorInfoMap.size());
                params.put("filename", templateEnum.getFileName());
                params.put("headDataList", templateEnum.getMulSelectConfirmExcelHead(formId));
                params.put("exportDataList", templateEnum.getMulSelectConfirmExportData(pkValues.toArray(), preErrorInfoMap, formId));
                // Passes the operation key to the hlcm_mulselectconfirm form under
                // donothing_confirm, next to the template's Excel head and rows.
                params.put("donothing_confirm", operateKey);
                // 是否展示备注
                params.put("isShowCommentFlag", templateEnum.isShowComment());
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("hlcm_mulselectconfirm");
                showParameter.setCaption(templateEnum.getName());
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParams(params);
                // An empty msg with code "20" means only the modal is shown, and all selected keys
                // go back as passValidateKeys.
                return resultMap("", "20", showParameter, pkValues, Boolean.TRUE);
            }
        } catch (Exception exe) {
            LOG.error("sharecenter.impl.ShowFormServiceImpl.preValidate", exe);
            // Any exception ends with code "12", success false and a fixed message key rather than
            // the exception text.
            return resultMap("hlcm.prevalid.fail", "12", null, null, false);
        }
    }

    @Override
    public Map<String, Object> validCallBack(Map<String, Object> executeInfo) {
        LOG.info("ShowFormServiceImpl.validCallBack.begin.and.param={}", executeInfo);
        try {
            String operateKey = String.valueOf(executeInfo.get("operateKey"));
            String billFormId = String.valueOf(executeInfo.get("billFormId"));
            String formName = SignTabEnum.getTableNameByListFormId(billFormId);
            MulSelectConfirmTemplate templateEnum = MulSelectConfirmEnum.getTemplate(operateKey);
            // The permission check runs before anything executes. The error text names the tab
            // found through SignTabEnum and the template's operation name, and is formatted with
            // Locale.ROOT.
            if (!SignListPermissionUtils.checkPermission(SHARE_BIZ_APP_ID, billFormId, OPERATE_KEY_PERMISSION_MAP.get(operateKey))) {
                String errorInfo = String.format(Locale.ROOT, ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "ShowFormServiceImpl_4",
                        "hr-hlcm-business", new Object[0]), formName, templateEnum.getName());
                return resultMap(errorInfo, "12", null, null, true);
            }

            // Keys come only from passValidateKeys; a missing or non-list value becomes an empty
            // array, which falls through to the batch path with zero ids.
            Object pkValueObj = executeInfo.get("passValidateKeys");
            List<Object> pkList = new ArrayList<>();
            if (pkValueObj instanceof List) {
                pkList = (List<Object>) pkValueObj;
            }
            Object[] pkValues = pkList.toArray();
            // 单条数据操作
            if (pkValues.length == 1) {
                String errorInfo = invokeSingleOperation(billFormId, operateKey, pkValues);
                //说明校验成功
                if (HRStringUtils.isEmpty(errorInfo)) {
                    return resultMap(templateEnum.getSingleOkSuccessMessage(), "10",
                            null, null, true);
                } else {
                    return resultMap(errorInfo, "12", null, null, true);
                }
            }
            // Several ids (or none) run as one batch; failed ids map to their message, and the
            // result page derives its counts from that map.
            Map<Object, String> errorInfoMap = batchInvokeOperation(billFormId, operateKey, pkValues);
            FormShowParameter formShowParameter = showConfirmResultPage(billFormId, errorInfoMap, templateEnum, pkValues);
            return resultMap("", "20", formShowParameter, pkList, true);

        } catch (Exception exe) {
            LOG.error("sharecenter.impl.ShowFormServiceImpl.validCallBack", exe);
            return resultMap("hlcm.rpc.fail", "12", null, null, false);
        }
    }

    /**
     * Adds the pre-run's success ids to the caller's list and merges each failing id's messages
     * into preErrorInfoMap, joining several messages for one id with a space. It then returns the
     * distinct message bodies. indexOf returns -1 when a message has no full-width colon, so
     * substring(0) keeps the whole message. Two rows failing with different prefixes but the same
     * text give a set of one entry.
     */
    private Set<String> assembleValidResult(List<Object> successPkValues, Map<Object, String> preErrorInfoMap, OperationResult preOpResult) {
        // 预校验操作成功的数据，继续实际操作

        successPkValues.addAll(preOpResult.getSuccessPkIds());

        // 构建同步预校验失败内容
        preErrorInfoMap.putAll(preOpResult.getAllErrorOrValidateInfo().stream().collect(
                Collectors.toMap(IOperateInfo::getPkValue, IOperateInfo::getMessage, (v1, v2) -> v1 + " " + v2)));

        // 去掉全角冒号之前的前缀后的错误信息集合
        Set<String> errorSet = preErrorInfoMap.values().stream().map(value -> value.substring(value.indexOf(65306) + 1)).collect(
                Collectors.toSet());
        return errorSet;
    }

    /**
     * 单条操作执行，错误信息通过String来返回
     */
    private String invokeSingleOperation(String formId, String operateKey, Object[] pkValues) {
        // Builds the same option as shareOperateOption, with currbizappid set to hstc.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", "hstc");
        OperationResult operationResult = OperationServiceHelper.executeOperate(operateKey, formId, pkValues, operateOption);
        String errorInfo = "";
        // A null or successful result leaves errorInfo empty, which validCallBack reads as
        // success.
        if (operationResult != null && !operationResult.isSuccess()) {
            List<IOperateInfo> validateErrors = operationResult.getAllErrorOrValidateInfo();
            // Prefers the first validation or error detail; the overall result message is used
            // only when there are no details.
            if (validateErrors.size() > 0) {
                errorInfo = validateErrors.get(0).getMessage();
            } else {
                errorInfo = operationResult.getMessage();
            }
        }
        return errorInfo;
    }

    private FormShowParameter showConfirmResultPage(String formId, Map<Object, String> errorInfoMap,
                                                    MulSelectConfirmTemplate templateEnum, Object[] pkValues) {
        Map<String, Object> params = new HashMap<>(9);
        params.put("hasoperation", false);
        // The success count is the total minus the failures, and both are stored as strings: 10
        // keys with 3 errors give "7" and "3".
        params.put("successperson", String.valueOf(pkValues.length - errorInfoMap.size()));
        params.put("successoperation", getSuccessOperation());
        params.put("failperson", String.valueOf(errorInfoMap.size()));
        params.put("failoperation", getFailOperation());
        params.put("excelname", templateEnum.getFileName());
        params.put("headdatalist", templateEnum.getConfirmResultExcelHead(formId));
        // The template builds the export rows from all keys together with their error messages, so
        // successful rows appear too.
        params.put("exportdatalist", templateEnum.getConfirmResultExportData(pkValues, errorInfoMap, formId));
        // 是否展示备注
        params.put("isShowCommentFlag", templateEnum.isShowComment());
        // Opens hlcm_result as a modal, with the template's name as the caption.
        FormShowParameter formShow = new FormShowParameter();
        formShow.getOpenStyle().setShowType(ShowType.Modal);
        formShow.setFormId("hlcm_result");
        formShow.setCustomParams(params);
        formShow.setCaption(templateEnum.getName());

        return formShow;
    }

    /**
     * Runs the operation once on all ids and returns only failed ids, each with one message. An
     * empty map means no id was recorded as failed, including when the result is null or
     * successful.
     */
    public Map<Object, String> batchInvokeOperation(String billFormId, String operationKey, Object[] pkValues) {
        Map<Object, String> errorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
        try {
            LOG.info("invoke operation billFormId:{},operationKey:{},pkValues:{}", billFormId, operationKey, pkValues);
            OperationResult operationResult = OperationServiceHelper.executeOperate(
                    operationKey, billFormId, pkValues,
                    shareOperateOption());
            if (operationResult != null && !operationResult.isSuccess()) {
                List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                String wfAssignPersonsMsg = ResManager.loadKDString("在需要指定下一步参与人的情况下不允许多选。",
                        "ShowFormServiceImpl_5", "bos-wf-facade");
                // Three failure shapes are handled: details that carry no pk, details that carry
                // pks, and no details at all.
                if (!CollectionUtils.isEmpty(allErrorOrValidateInfo)) {
                    List<Object> notNullPkValue = allErrorOrValidateInfo.stream().map(IOperateInfo::getPkValue).filter(Objects::nonNull).collect(Collectors.toList());
                    // 指定下一步参与人提示不返回pkValue
                    if (notNullPkValue.isEmpty()) {
                        Map<Object, String> wfAssignPersonsErrorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
                        allErrorOrValidateInfo.stream().map(IOperateInfo::getMessage)
                                .filter(msg -> HRStringUtils.equals(msg, wfAssignPersonsMsg))
                                .findFirst()
                                .ifPresent(msg -> wfAssignPersonsErrorMap.putAll(Arrays.stream(pkValues).collect(Collectors.toMap(id -> id, id -> msg))));
                        errorMap.putAll(wfAssignPersonsErrorMap);
                    } else {
                        // 包含具体错误信息的详情
                        Map<Object, List<IOperateInfo>> operationInfoMap = allErrorOrValidateInfo
                                .stream()
                                .filter(info -> info.getPkValue() != null)
                                .collect(Collectors.groupingBy(IOperateInfo::getPkValue));
                        // Only the last message per id is kept: an id reported with messages X and
                        // then Y maps to Y.
                        errorMap = operationInfoMap.keySet().stream().collect(Collectors.toMap(
                                key -> key,
                                key -> {
                                    List<IOperateInfo> operateInfos = operationInfoMap.get(key);
                                    return operateInfos.get(operateInfos.size() - 1).getMessage();
                                }, (v1, v2) -> v1 + " " + v2));
                        // 系统处理异常数据提示
                        String unKnowErrorMsg = ResManager.loadKDString("数据有误", "ShowFormServiceImpl_6",
                                "hr-hlcm-business", new Object[0]);

                        // 确保成功和校验失败的数量和等同于总数
                        Set<Object> failIds = errorMap.keySet();
                        List<Object> successPkIds = operationResult.getSuccessPkIds();
                        Map<Object, String> unKnowErrorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
                        // Ids that are neither failed nor in the success list get the generic
                        // data-error text, so successes and failures add up to the total. Example:
                        // 4 ids, 1 failed and 1 successful, gives 2 more marked ids and a failure
                        // count of 3.
                        Arrays.stream(pkValues).filter(pkValue -> !failIds.contains(pkValue))
                                .filter(pkValue -> !successPkIds.contains(pkValue))
                                .forEach(failId -> unKnowErrorMap.put(failId, unKnowErrorMsg));
                        errorMap.putAll(unKnowErrorMap);
                    }
                } else {
                    // 无错误详情时，所有数据使用统一的错误信息
                    errorMap = Arrays.stream(pkValues).collect(Collectors.toMap(id -> id,
                            id -> pkValues.length == 1 && operationResult.isNeedWfAssignPersons()
                                    ? wfAssignPersonsMsg : operationResult.getMessage()));
                }
            }
        } catch (Exception e) {
            // Any exception marks every id failed with the exception's message, or the
            // failed-operation label when it has none.
            LOG.error("invoke operation error", e);
            String message = Objects.toString(e.getMessage(), getFailOperation());
            errorMap = Arrays.stream(pkValues).collect(Collectors.toMap(pkValue -> pkValue, pkValue -> message));
        }
        return errorMap;
    }

    /**
     * Localized label for the success column of the hlcm_result page, used by both result-page
     * builders.
     */
    public String getSuccessOperation() {
        return ResManager.loadKDString("操作成功", "ShowFormServiceImpl_7", "hr-hlcm-business", new Object[0]);
    }

    /**
     * Localized label for the failure column of the same result page.
     */
    public String getFailOperation() {
        return ResManager.loadKDString("操作失败", "ShowFormServiceImpl_8", "hr-hlcm-business", new Object[0]);
    }

    /**
     * 拼接返回结果
     */
    private Map<String, Object> resultMap(String msg, String showType, FormShowParameter formShowParameter, List<Object> passValidKeys, Boolean isSuccess) {
        // All five keys are always present, even with null values; callers read showType to choose
        // their reaction. isSuccess is false only on the catch paths.
        Map<String, Object> resultMap = new HashMap<>(5);
        resultMap.put("msg", msg);
        resultMap.put("showParameter", formShowParameter);
        resultMap.put("showType", showType);
        resultMap.put("passValidateKeys", passValidKeys);
        resultMap.put("success", isSuccess);
        return resultMap;
    }

    /**
     * Unknown keys return an empty string, which then becomes the text of the confirm box. The
     * beginsign text depends on whether formId is the SignTabEnum.P_BEGIN list form: one text
     * starts signing, the other sends a signing notice.
     */
    private String singleOperateTips(String operateKey, DynamicObject activity, String formId) {
        String msg = "";
        String empName = activity.getDynamicObject("signapply").getString("empname");
        switch (operateKey) {
            case "beginsign":
                msg = HRStringUtils.equals(formId, SignTabEnum.P_BEGIN.getListFormId())
                        ? ResManager.loadKDString("将为%s发起签署，请确认？", "ShowFormServiceImpl_9",
                        "hr-hlcm-business", empName) :
                        ResManager.loadKDString("将为%s发送签署通知消息，是否确认发送？",
                                "ShowFormServiceImpl_10", "hr-hlcm-business", empName);
                break;
            case "compsign":
                msg = ResManager.loadKDString("操作成功后，将更新%s合同的签署状态为“已完成签署”，请确认。", "ShowFormServiceImpl_11",
                        "hr-hlcm-business", empName);
                break;
            case "archive":
                msg = ResManager.loadKDString("确认归档后，%s签署的合同将自动归档，确定继续吗？", "ShowFormServiceImpl_12",
                        "hr-hlcm-business", empName);
                break;
            case "companysign":
                msg = ResManager.loadKDString("将为%s的合同发起企业签署，发起成功后可刷新页面查看签署结果。" +
                                "若签署成功。活动状态将更新为“已签署”且无法撤销；若签署失败可重新发起签署。" +
                                "请务必仔细核对，确定继续吗？", "ShowFormServiceImpl_13",
                        "hr-hlcm-business", empName);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Makes the same choices as singleOperateTips but uses wording for all selected employees,
     * with no name placeholder.
     */
    private String multOperateTips(String operateKey, String formId) {
        String msg = "";
        switch (operateKey) {
            case "beginsign":
                msg = HRStringUtils.equals(formId, SignTabEnum.P_BEGIN.getListFormId()) ?
                        ResManager.loadKDString("将为所选员工发起签署，请确认？", "ShowFormServiceImpl_14",
                                "hr-hlcm-business") :
                        ResManager.loadKDString("将为所选员工发送签署通知消息，确认全部发送？",
                                "ShowFormServiceImpl_15", "hr-hlcm-business");
                break;
            case "compsign":
                msg = ResManager.loadKDString("操作成功后，将更新所选员工合同的签署状态为“已完成签署”，请确认。",
                        "ShowFormServiceImpl_16", "hr-hlcm-business");
                break;
            case "archive":
                msg = ResManager.loadKDString("确认归档后，所选员工签署的合同将自动归档，确定继续吗？", "ShowFormServiceImpl_17",
                        "hr-hlcm-business");
                break;
            case "companysign":
                msg = ResManager.loadKDString("将为所选员工的合同发起企业签署，发起成功后可刷新页面查看签署结果。" +
                                "若签署成功，活动状态将更新为“已签署”且无法撤销；若签署失败可重新发起。" +
                                "请务必仔细核对，确定继续吗？", "ShowFormServiceImpl_18",
                        "hr-hlcm-business");
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Shared option for the consent and batch runs; it sets the business app variable read during
     * operation execution.
     */
    private OperateOption shareOperateOption() {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", "hstc");
        return operateOption;
    }

    /**
     * 构建显示操作成功、失败数量的结果界面参数
     */
    private FormShowParameter showBeginOpPage(String formId, Map<Object, String> errorInfoMap, Object[] pkValues) {
        // Builds the same counts and labels as showConfirmResultPage, without a caption, file name
        // or export rows. Example: 6 ids with 2 errors show "4" and "2".
        Map<String, Object> params = new HashMap<>(9);
        params.put("hasoperation", false);
        params.put("successperson", String.valueOf(pkValues.length - errorInfoMap.size()));
        params.put("successoperation", getSuccessOperation());
        params.put("failperson", String.valueOf(errorInfoMap.size()));
        params.put("failoperation", getFailOperation());
        FormShowParameter formShow = new FormShowParameter();
        formShow.getOpenStyle().setShowType(ShowType.Modal);
        formShow.setFormId("hlcm_result");
        formShow.setCustomParams(params);
        return formShow;
    }
}
