/*
 * Supplies the texts, checks and export layout for the archive operation (operate key archive) on
 * the check-and-archive activities; ConfirmArchiveTemplate reuses it for confirmarchive on sign
 * bills. validate maps each bill id to null when its electronic or paper check activity is
 * pending, or to a reason message otherwise. doOperation runs confirmArchiveHandler on each bill
 * and keeps only non-empty results as failures.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import com.google.common.collect.Lists;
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
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;

/**
 * 归档对应的操作编码结果模板
 *
 */
@TemplateAnnotation(operateKey = "archive")
public class ArchiveTemplate implements MulSelectConfirmTemplate {
    /**
     * The name is loaded from the hr-hlcm-business resources, so it follows the user's language
     * like every other text in this template.
     */
    @Override
    public String getName() {
        return ResManager.loadKDString("归档", "ArchiveTemplate_0", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("归档数据", "ArchiveTemplate_1", "hr-hlcm-business", new Object[0]);
    }

    /**
     * Text for when the user runs archive with no bill selected.
     */
    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要归档的单据。", "ArchiveTemplate_2", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("归档成功。", "ArchiveTemplate_3", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        // The map is sized to the selection because every selected bill gets an entry, either a
        // null or a reason.
        Map<Long, String> resultMap = new HashMap<>(dynamicObjects.length);
        // One query covers the whole selection: activities whose definition is the electronic or
        // the paper check and whose sign bill is among the selected ids. If a bill has more than
        // one such activity, the toMap merge below keeps the first status met, which avoids the
        // duplicate-key exception toMap would otherwise throw.
        DynamicObject[] activities = HLCMCommonRepository.queryDynamicObjects("hlcm_activity", "signapply,processstatus",
            new QFilter("activityins.activity.id", "in", Lists.newArrayList(SignTabEnum.E_CHECK.getActivityId(), SignTabEnum.P_CHECK.getActivityId())),
            new QFilter("signapply.id", "in", Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList())));
        // Process status of each bill's check activity, keyed by sign bill id.
        Map<Long, String> processStatusMap = Arrays.stream(activities).collect(Collectors.toMap(
            activity -> activity.getLong("signapply.id"), activity -> activity.getString("processstatus"), (v1, v2) -> v1));
        // The loop runs over the input rather than the activities, so a bill with no activity row
        // still gets a key, and with it the blocking message.
        for (DynamicObject signBill : dynamicObjects) {
            long id = signBill.getLong("id");
            String result = null;
            // Only a pending check activity may be archived; a bill without one is blocked too.
            if (!ProcessStatusEnum.PENDING.getValue().equals(processStatusMap.get(id))) {
                result = ResManager.loadKDString("检测到当前活动不是待处理状态，不可归档。", "ArchiveTemplate_4", "hr-hlcm-business", new Object[0]);
            }
            // Worked case: bill 1001 with a pending check activity maps to null, and so passes;
            // bill 1002 with no activity gets null from processStatusMap, equals fails, and it
            // maps to the message.
            resultMap.put(id, result);
        }
        return resultMap;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        // Only failures are added, so a run where every bill succeeds returns an empty map.
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        // The bills are reloaded from hlcm_contractapplybase by id rather than taken from the
        // caller, so an id with no bill gets no entry.
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, ids);
        for (DynamicObject signBill : signBills) {
            // A null or empty handler result counts as success; any other text becomes that bill's
            // failure reason.
            String result = ISignManageService.getInstance().confirmArchiveHandler(signBill);
            if (HRStringUtils.isNotEmpty(result)) {
                resultMap.put(signBill.getLong("id"), result);
            }
        }
        return resultMap;
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue, ConfirmCallBackListener confirmCallBackListener) {
        // The employee name of the activity behind pkValue fills the %s through loadKDString's
        // format arguments; OK or Cancel goes back to confirmCallBackListener.
        formView.showConfirm(ResManager.loadKDString("确认归档后，%s签署的合同将自动归档，确定继续吗？", "ArchiveTemplate_5", "hr-hlcm-business", new Object[]{getActivityEmpName(formView, pkValue)}), MessageBoxOptions.OKCancel,
                confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        // The multi-select prompt names no employee, so it takes no format arguments.
        formView.showConfirm(ResManager.loadKDString("确认归档后，所选员工签署的合同将自动归档，确定继续吗？", "ArchiveTemplate_6", "hr-hlcm-business", new Object[0]), MessageBoxOptions.OKCancel,
                confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // The list starts from the sign service's shared columns for formId, and two columns are
        // appended under the keys islegal and reason, titled for the pre-check.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否可归档", "ArchiveTemplate_7", "hr-hlcm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("不可归档原因", "ArchiveTemplate_8", "hr-hlcm-business", new Object[0])));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // The keys are the same as in the pre-check heads and only the titles change, so both
        // exports share one row layout.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否归档成功", "ArchiveTemplate_9", "hr-hlcm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("reason", ResManager.loadKDString("归档失败原因", "ArchiveTemplate_10", "hr-hlcm-business", new Object[0])));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId) {
        // The rows come from activityPreValidateExportData, built from the selected keys and the
        // per-bill messages; formId is not passed on.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, preErrorInfoMap);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorMap, String formId) {
        // The same builder is used with doOperation's error map, so the result rows match the
        // pre-check rows.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, errorMap);
    }
}
