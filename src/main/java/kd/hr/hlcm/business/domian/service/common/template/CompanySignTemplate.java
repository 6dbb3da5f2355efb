/*
 * Supplies the texts, checks and export layout for the company-sign operation (operate key
 * companysign) on electronic sign activities. validate maps each bill id to null when its
 * company-sign activity is pending, or to a reason message otherwise. doOperation runs
 * companySignHandler on each bill and keeps only non-empty results as failures.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ActivityRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;

/**
 * 企业签署对应的操作编码结果模板
 *
 */
@TemplateAnnotation(operateKey = "companysign")
public class CompanySignTemplate implements MulSelectConfirmTemplate {
    /**
     * The display name is loaded from the hr-hlcm-business resources in the user's language.
     */
    @Override
    public String getName() {
        return ResManager.loadKDString("企业签署", "CompanySignTemplate_0", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("企业签署数据", "CompanySignTemplate_1", "hr-hlcm-business", new Object[0]);
    }

    /**
     * Text for when company-sign is run with no bill selected.
     */
    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要企业签署的单据。", "CompanySignTemplate_2", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getSingleOkSuccessMessage() {
        // The success text says the signing was started, matching the prompt's advice to refresh
        // the page for the signing result.
        return ResManager.loadKDString("发起企业签署成功。", "CompanySignTemplate_3", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        // The map is sized to the selection because every selected bill gets an entry, null or a
        // reason.
        Map<Long, String> resultMap = new HashMap<>(dynamicObjects.length);
        // One query fetches the company-sign activities of every selected bill. If a bill has
        // several, the toMap merge keeps the first status met, avoiding the duplicate-key
        // exception.
        DynamicObject[] activities = ActivityRepository.getInstance()
            .queryCompanySignActivities(Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // Process status of each bill's company-sign activity, keyed by sign bill id.
        Map<Long, String> processStatusMap = Arrays.stream(activities).collect(Collectors.toMap(
            activity -> activity.getLong("signapply.id"), activity -> activity.getString("processstatus"), (v1, v2) -> v1));
        // The loop runs over the input, so a bill with no company-sign activity still gets a key,
        // and the blocking message with it.
        for (DynamicObject signBill : dynamicObjects) {
            long id = signBill.getLong("id");
            String result = null;
            // Only a pending company-sign activity may be signed; a bill without one is blocked too.
            if (!ProcessStatusEnum.PENDING.getValue().equals(processStatusMap.get(id))) {
                result = ResManager.loadKDString("检测到当前活动不是待处理状态，不可操作企业签署。", "CompanySignTemplate_4", "hr-hlcm-business", new Object[0]);
            }
            // Worked case: bill 3001 with a pending activity maps to null and may proceed; bill
            // 3002 with any other status, or none, maps to the message.
            resultMap.put(id, result);
        }
        return resultMap;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        // Only failures are added, so a run where every bill succeeds returns an empty map.
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        // The bills are reloaded from hlcm_contractapplybase by id; an id with no bill is left out
        // of the result.
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, ids);
        for (DynamicObject signBill : signBills) {
            // A null or empty handler result counts as success; any other text is that bill's
            // failure reason.
            String result = ISignManageService.getInstance().companySignHandler(signBill);
            if (HRStringUtils.isNotEmpty(result)) {
                resultMap.put(signBill.getLong("id"), result);
            }
        }
        return resultMap;
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue, ConfirmCallBackListener confirmCallBackListener) {
        // The employee name of pkValue's activity fills the %s; the choice goes to
        // confirmCallBackListener.
        formView.showConfirm(ResManager.loadKDString("将为%s的合同发起企业签署，发起成功后可刷新页面查看签署结果。请务必仔细核对，确定继续吗？", "CompanySignTemplate_5", "hr-hlcm-business", new Object[]{getActivityEmpName(formView, pkValue)}), MessageBoxOptions.OKCancel,
                confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        // The multi-select prompt names no employee and so takes no format arguments.
        formView.showConfirm(ResManager.loadKDString("将为所选员工的合同发起企业签署，发起成功后可刷新页面查看签署结果。请务必仔细核对，确定继续吗？", "CompanySignTemplate_6", "hr-hlcm-business", new Object[0]), MessageBoxOptions.OKCancel,
                confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // The shared columns for formId are extended by islegal and reason, titled for whether
        // company-sign is allowed and why not.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否可企业签署", "CompanySignTemplate_7", "hr-hlcm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("不可企业签署原因", "CompanySignTemplate_8", "hr-hlcm-business", new Object[0])));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // These are the same keys titled for the outcome, so pre-check and result exports share
        // one layout.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否发起企业签署成功", "CompanySignTemplate_9", "hr-hlcm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("发起企业签署失败原因", "CompanySignTemplate_10", "hr-hlcm-business", new Object[0])));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId) {
        // The rows are built from the selected keys and validate's messages; formId is not passed
        // on.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, preErrorInfoMap);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorMap, String formId) {
        // The same builder is used with doOperation's failures.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, errorMap);
    }
}
