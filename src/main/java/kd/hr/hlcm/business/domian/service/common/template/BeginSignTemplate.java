/*
 * Supplies the texts, checks and export layout for the begin-sign operation (operate key
 * beginsign) on sign activities. validate maps each bill id to null when isAbleBeginSign accepts
 * the bill's activity status, or to a reason message otherwise. doOperation runs
 * beginSignHandler on each bill and keeps only non-empty results as failures.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;

/**
 * 发起签署对应的操作编码结果模板
 *
 */
@TemplateAnnotation(operateKey = "beginsign")
public class BeginSignTemplate implements MulSelectConfirmTemplate {
    /**
     * The display name is loaded from the hr-hlcm-business resources in the user's language.
     */
    @Override
    public String getName() {
        return ResManager.loadKDString("发起签署", "BeginSignTemplate_0", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("发起签署数据", "BeginSignTemplate_1", "hr-hlcm-business", new Object[0]);
    }

    /**
     * Text for when begin-sign is run with no bill selected.
     */
    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要发起签署的单据。", "BeginSignTemplate_2", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("发起签署成功。", "BeginSignTemplate_3", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        // The map is sized to the selection because each selected bill is put with either null or
        // a reason.
        Map<Long, String> resultMap = new HashMap<>(dynamicObjects.length);
        // Bills without an activity status are left out of the map and get the abnormal message.
        Map<Long, ActivityStatusEnum> activityStatusMap = ISignManageService.getInstance().getActivityStatusEnumMap(dynamicObjects);
        for (DynamicObject signBill : dynamicObjects) {
            long id = signBill.getLong("id");
            // The status is null when the service returned none for this bill, and isAbleBeginSign
            // receives that null as it is.
            ActivityStatusEnum activityStatusEnum = activityStatusMap.get(id);
            String result = null;
            // The activity status alone decides; nothing else about the bill is checked here.
            if (!ISignManageService.getInstance().isAbleBeginSign(activityStatusEnum)) {
                // A known status is named through its bridge text and formatted with Locale.ROOT,
                // so the substitution does not depend on the default locale; a null status takes
                // the generic abnormal message, because there is nothing to name.
                result = activityStatusEnum != null ? String.format(Locale.ROOT, ResManager.loadKDString("检测到当前活动状态为%s，不可发起签署。", "BeginSignTemplate_4", "hr-hlcm-business", new Object[0]), activityStatusEnum.getBridge().loadKDString())
                    : ResManager.loadKDString("检测到当前活动状态存在异常，不可发起签署。", "BeginSignTemplate_5", "hr-hlcm-business", new Object[0]);
            }
            // A null value marks a bill that may begin signing.
            resultMap.put(id, result);
        }
        // Every selected bill is a key, and only the rejected ones carry text.
        return resultMap;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        // Only failures are added, so a run where every bill succeeds returns an empty map.
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        // The bills are reloaded from hlcm_contractapplybase by id, so an id with no bill is
        // absent from the result.
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, ids);
        for (DynamicObject signBill : signBills) {
            // The second handler argument is passed as null for this batch path; a null or empty
            // result counts as success.
            String result = ISignManageService.getInstance().beginSignHandler(signBill, null);
            if (HRStringUtils.isNotEmpty(result)) {
                resultMap.put(signBill.getLong("id"), result);
            }
        }
        return resultMap;
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue, ConfirmCallBackListener confirmCallBackListener) {
        // The employee name of pkValue's activity fills the %s; the user's choice goes back to
        // confirmCallBackListener.
        formView.showConfirm(ResManager.loadKDString("将为%s发起签署，请确认？", "BeginSignTemplate_6", "hr-hlcm-business", new Object[]{getActivityEmpName(formView, pkValue)}), MessageBoxOptions.OKCancel,
                confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        // The multi-select prompt names no employee and takes no arguments.
        formView.showConfirm(ResManager.loadKDString("将为所选员工发起签署，请确认？", "BeginSignTemplate_7", "hr-hlcm-business", new Object[0]), MessageBoxOptions.OKCancel,
                confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // Two columns are appended to the shared columns for formId, keyed islegal and reason,
        // titled for whether begin-sign is allowed and why not.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否可发起签署", "BeginSignTemplate_8", "hr-hlcm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("不可发起签署原因", "BeginSignTemplate_9", "hr-hlcm-business", new Object[0])));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // These are the same keys titled for the outcome, so result rows fit the pre-check layout.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否发起签署成功", "BeginSignTemplate_10", "hr-hlcm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("发起签署失败原因", "BeginSignTemplate_11", "hr-hlcm-business", new Object[0])));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId) {
        // The pre-check rows are built from the selected keys and the messages from validate;
        // formId is not passed on.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, preErrorInfoMap);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorMap, String formId) {
        // The result rows use the same builder with doOperation's failures.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, errorMap);
    }
}
