/*
 * Supplies the texts, checks and export layout for the complete-sign operation (operate key
 * compsign) on contract apply bills. validate runs first over the selected bills and maps each
 * bill id to null when its activity process status is P_COMP_PENDING, or to a reason message
 * otherwise. doOperation then runs completeSignHandler on each bill and keeps only non-empty
 * results as failures. The confirm-box methods ask the user before the run. The Excel head and
 * export-data methods add islegal and reason columns to the shared head from ISignManageService,
 * for both the pre-check sheet and the result sheet.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.utils.msg.MultiLangEnumBridge;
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
import kd.hr.hlcm.common.enums.ActivityProcessStatusEnum;

/**
 * 完成签署对应的操作编码结果模板
 *
 */
@TemplateAnnotation(operateKey = "compsign")
public class CompleteSignTemplate implements MulSelectConfirmTemplate {
    @Override
    public String getName() {
        return ResManager.loadKDString("完成签署", "CompleteSignTemplate_0", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("完成签署数据", "CompleteSignTemplate_1", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要操作完成签署的单据。", "CompleteSignTemplate_2", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("完成签署成功。", "CompleteSignTemplate_15", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        // Sized to the number of selected bills, since every selected bill gets exactly one entry
        // below.
        Map<Long, String> resultMap = new HashMap<>(dynamicObjects.length);
        // 活动相关校验
        DynamicObject[] activities = ActivityRepository.getInstance()
            .queryCompSignActivities(Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // Statuses are looked up by sign bill id, so a bill whose activity the query did not
        // return gets null here and falls into the abnormal-status message below.
        Map<Long, ActivityProcessStatusEnum> activityProcessStatusEnumMap = ISignManageService.getInstance().getActivityProcessStatusEnumMap(activities);
        Arrays.stream(dynamicObjects).forEach(signBill -> {
            long id = signBill.getLong("id");
            ActivityProcessStatusEnum activityProcessStatusEnum = activityProcessStatusEnumMap.get(id);
            // Turns the status into its localized description, and stays null when no status was
            // found for the bill.
            String activityStatus = Optional.ofNullable(activityProcessStatusEnum).map(ActivityProcessStatusEnum::getDesc).map(MultiLangEnumBridge::loadKDString).orElse(null);
            String result = null;
            // Any status other than P_COMP_PENDING blocks the bill, including null. A known status
            // yields the first message with its description in place of %s. A null status yields
            // the abnormal-status message instead.
            if (activityProcessStatusEnum != ActivityProcessStatusEnum.P_COMP_PENDING) {
                result = activityStatus != null ? String.format(Locale.ROOT, ResManager.loadKDString("检测到当前活动状态为%s，不可操作完成签署。", "CompleteSignTemplate_4", "hr-hlcm-business", new Object[0]), activityStatus)
                    : ResManager.loadKDString("检测到当前活动状态存在异常，不可操作完成签署。", "CompleteSignTemplate_13", "hr-hlcm-business", new Object[0]);
            }
            // A null value is stored for bills that pass, so the map has one key per selected bill
            // and callers tell pass from fail by the value.
            resultMap.put(id, result);
        });
        return resultMap;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        // Bills are reloaded by id from hlcm_contractapplybase rather than taken from validate, so
        // an id with no matching bill produces no entry.
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, ids);
        for (DynamicObject signBill : signBills) {
            String result = ISignManageService.getInstance().completeSignHandler(signBill, null);
            // Only non-empty handler results are recorded, so an empty returned map means every
            // loaded bill completed.
            if (HRStringUtils.isNotEmpty(result)){
                resultMap.put(signBill.getLong("id"), result);
            }
        }
        return resultMap;
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue, ConfirmCallBackListener confirmCallBackListener) {
        // The %s placeholder takes the name returned by getActivityEmpName for this form and
        // primary key.
        formView.showConfirm(ResManager.loadKDString("操作成功后，将更新%s合同的签署状态为“已完成签署”，请确认。", "CompleteSignTemplate_5", "hr-hlcm-business", new Object[]{getActivityEmpName(formView,pkValue)}), MessageBoxOptions.OKCancel,
                confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        formView.showConfirm(ResManager.loadKDString("操作成功后，将更新所选员工合同的签署状态为“已完成签署”，请确认。", "CompleteSignTemplate_3", "hr-hlcm-business", new Object[0]), MessageBoxOptions.OKCancel,
                confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId){
        // Both heads start from the same base columns from the service, and the two
        // operation-specific columns are appended at the end.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否可完成签署", "CompleteSignTemplate_7", "hr-hlcm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("不可完成签署原因", "CompleteSignTemplate_8", "hr-hlcm-business", new Object[0])));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId){
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否完成签署", "CompleteSignTemplate_11", "hr-hlcm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("未完成签署原因", "CompleteSignTemplate_12", "hr-hlcm-business", new Object[0])));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId){
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, preErrorInfoMap);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorMap, String formId){
        // The pre-check export and the result export share one activity-based builder and differ
        // only in the error map passed in.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, errorMap);
    }
}
