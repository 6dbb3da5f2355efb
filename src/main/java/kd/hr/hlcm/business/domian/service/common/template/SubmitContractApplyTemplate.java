/*
 * Supplies the texts, checks and export layout for submitting sign bills (operate key submit).
 * validate reloads the bills and maps each id to null or to a reason: first the bill's own check,
 * none here, then the duplicate keyword check of validateMuchValueBatch. doOperation runs the
 * template's operation on each bill's own form and records the first error of a failed run.
 * SubmitEffectContractApplyTemplate and UnSubmitContractApplyTemplate reuse it with their own
 * texts, checks and operation key; the prompts and export heads are built from getName.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.utils.AttachmentUtils;

/**
 * 提交对应的操作编码结果模板
 *
 */
@TemplateAnnotation(operateKey = "submit")
public class SubmitContractApplyTemplate implements MulSelectConfirmTemplate {
    /**
     * getName also fills the prompts and the export titles, so a subclass that overrides it
     * changes them too.
     */
    @Override
    public String getName() {
        return ResManager.loadKDString("提交", "SubmitContractApplyTemplate_0", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("提交数据", "SubmitContractApplyTemplate_1", "hr-hlcm-business", new Object[0]);
    }

    /**
     * Text for when the operation is run with no bill selected.
     */
    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要提交的单据。", "SubmitContractApplyTemplate_2", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("提交成功。", "SubmitContractApplyTemplate_3", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        // The result keys come from the reloaded bills, not from the input, so a selected id whose
        // bill is not found gets no entry at all.
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, getIds(dynamicObjects));
        // The keyword check runs once for the whole batch, before the loop; a bill absent from its
        // map has passed it.
        Map<Long, String> keywordErrorMap = ISignManageService.getInstance().validateMuchValueBatch(Arrays.asList(signBills));
        Map<Long, String> resultMap = new HashMap<>(signBills.length);
        for (DynamicObject signBill : signBills) {
            long id = signBill.getLong("id");
            // The bill's own check wins. Own "X" with keyword "Y" gives X; own null with keyword
            // "Y" gives Y; both null gives null.
            String result = validateSignBill(signBill);
            // A null value marks a bill that passed both checks.
            resultMap.put(id, HRStringUtils.isNotEmpty(result) ? result : keywordErrorMap.get(id));
        }
        return resultMap;
    }

    /**
     * 单据自身的校验，通过时返回空
     */
    protected String validateSignBill(DynamicObject signBill) {
        // Returning null passes every bill; subclasses override this to add their rule.
        return null;
    }

    /**
     * The ids come out in input order; validate here and in subclasses use this.
     */
    protected List<Long> getIds(DynamicObject[] dynamicObjects) {
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        // Only failures are added, so a run where every bill succeeds returns an empty map.
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        // The key is read from the runtime annotation of the concrete class, so a subclass runs
        // its own operation. Every subclass must carry the annotation, or getAnnotation returns
        // null here.
        String operateKey = getClass().getAnnotation(TemplateAnnotation.class).operateKey();
        // protocoltype and businesstype are loaded so that getSignBillEntityId can choose each
        // bill's form.
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", "protocoltype,businesstype", ids);
        for (DynamicObject signBill : signBills) {
            // Each bill runs on the form of its protocol and business type.
            OperationResult operationResult = OperationServiceHelper.executeOperate(operateKey,
                    AttachmentUtils.getSignBillEntityId(signBill), new Object[]{signBill.getPkValue()}, OperateOption.create());
            // A null result or a success adds nothing. A failure records its first error or
            // validation message, or the result's overall message when that list is empty.
            if (operationResult != null && !operationResult.isSuccess()) {
                List<IOperateInfo> errors = operationResult.getAllErrorOrValidateInfo();
                resultMap.put(signBill.getLong("id"), errors.isEmpty() ? operationResult.getMessage() : errors.get(0).getMessage());
            }
        }
        // Keys are the ids of the failed bills only.
        return resultMap;
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue, ConfirmCallBackListener confirmCallBackListener) {
        // String.format with Locale.ROOT fills the positional arguments: %1$s with the employee
        // name from getEmpName, %2$s with getName, so a submit reads "将为<name>提交单据，请确认？".
        formView.showConfirm(String.format(Locale.ROOT, ResManager.loadKDString("将为%1$s%2$s单据，请确认？", "SubmitContractApplyTemplate_4", "hr-hlcm-business", new Object[0]),
                getEmpName(formView, pkValue), getName()), MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        // Only the operation name is filled in, since no single employee applies.
        formView.showConfirm(String.format(Locale.ROOT, ResManager.loadKDString("将为所选员工%s单据，请确认？", "SubmitContractApplyTemplate_5", "hr-hlcm-business", new Object[0]),
                getName()), MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // Both titles keep a %s that getExcelHead fills with the operation name.
        return getExcelHead(formId, ResManager.loadKDString("是否可%s", "SubmitContractApplyTemplate_6", "hr-hlcm-business", new Object[0]),
                ResManager.loadKDString("不可%s原因", "SubmitContractApplyTemplate_7", "hr-hlcm-business", new Object[0]));
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // These titles describe the outcome and are filled the same way.
        return getExcelHead(formId, ResManager.loadKDString("是否%s成功", "SubmitContractApplyTemplate_8", "hr-hlcm-business", new Object[0]),
                ResManager.loadKDString("%s失败原因", "SubmitContractApplyTemplate_9", "hr-hlcm-business", new Object[0]));
    }

    /**
     * The shared columns for formId come first, then islegal and reason, with getName formatted
     * into each title under Locale.ROOT.
     */
    private List<HRExportHeadObject> getExcelHead(String formId, String isLegal, String reason) {
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal", String.format(Locale.ROOT, isLegal, getName())));
        headObjectList.add(new HRExportHeadObject("reason", String.format(Locale.ROOT, reason, getName())));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId) {
        // The rows are built for apply bills, not activities as in the sign templates, and formId
        // is passed through.
        return ISignManageService.getInstance().applyBillPreValidateExportData(pkValues, preErrorInfoMap, formId);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorMap, String formId) {
        // The result export uses the same builder with doOperation's errors, so its rows match the
        // pre-check rows.
        return ISignManageService.getInstance().applyBillPreValidateExportData(pkValues, errorMap, formId);
    }
}
