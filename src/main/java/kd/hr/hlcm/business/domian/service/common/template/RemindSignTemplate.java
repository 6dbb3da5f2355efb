/*
 * Drives the remind-sign operation (operate key remindsign) on contract apply bills. validate
 * decides for each bill whether a reminder may be sent. doOperation sends the reminders through
 * urgeSignMessage and turns the reply into per-bill error messages, and the remaining methods
 * supply prompts and export columns. The check combines the activity status from
 * getActivityStatusEnumMap with the processstatus of the bill's hlcm_electric_esignlist row. Both
 * result maps are keyed by bill id; a null or absent value means the bill passed.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;

/**
 * 提醒签署对应的操作编码结果模板
 *
 */
@TemplateAnnotation(operateKey = "remindsign")
public class RemindSignTemplate implements MulSelectConfirmTemplate {

    private static final Log LOGGER = LogFactory.getLog(RemindSignTemplate.class);

    @Override
    public String getName() {
        return ResManager.loadKDString("提醒签署", "RemindSignTemplate_0", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("提醒签署数据", "RemindSignTemplate_1", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要提醒签署的单据。", "RemindSignTemplate_2", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("提醒签署成功。", "RemindSignTemplate_3", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        Map<Long, String> resultMap = new HashMap<>(dynamicObjects.length);
        List<Long> signBillIdList =
                Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());

        // Loads activityins so the activity instance id can be read for each bill. The loop below
        // walks these reloaded bills, not the input array.
        DynamicObject[] signBills = CommonRepository
                .queryByIds("hlcm_contractapplybase", "signway,activityins", signBillIdList);
        // This status map is built from the input objects and is keyed by bill id, matching the
        // ids of the reloaded bills.
        Map<Long, ActivityStatusEnum> activityStatusMap =
                ISignManageService.getInstance().getActivityStatusEnumMap(dynamicObjects);

        Arrays.stream(signBills).forEach(signBill -> {
            Long id = signBill.getLong("id");
            ActivityStatusEnum activityStatusEnum = activityStatusMap.get(id);
            String result = null;
            // 活动为待签署且电子签署子流程处理中时，也允许提醒签署
            long activityInsId = signBill.getLong("activityins.id");
            // Runs one query per bill to find the e-sign list row that belongs to that bill's
            // activity instance.
            QFilter filter = new QFilter("activityins", "=", activityInsId);
            DynamicObject activity =
                CommonRepository.queryOne("hlcm_electric_esignlist", "id,processstatus", new QFilter[] {filter});
            // Without an e-sign list row the process status is treated as absent, so the bill is
            // judged by its activity status alone.
            String processStatus = activity == null ? null : activity.getString("processstatus");
            boolean toBeSign = ActivityStatusEnum.E_P_TO_SIGN == activityStatusEnum;
            boolean isProcessing = ProcessStatusEnum.PROCESSING.getValue().equals(processStatus);
            // A reminder is allowed when the activity is E_P_TO_SIGN and the e-sign row is
            // PROCESSING, or when isAbleRemindSign accepts the status. For example, E_P_TO_SIGN
            // with a non-processing row passes only if isAbleRemindSign also accepts E_P_TO_SIGN;
            // otherwise the bill gets the message.
            if ((!toBeSign || !isProcessing) && !ISignManageService.getInstance().isAbleRemindSign(activityStatusEnum)) {
                result = ResManager.loadKDString("仅支持对活动状态等于待确认或者待签署的员工发起签署提醒。",
                    "RemindSignTemplate_5", "hr-hlcm-business", new Object[0]);
            }

            // A null value marks a bill that may be reminded.
            resultMap.put(id, result);
        });
        return resultMap;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        // Sends reminders for all ids in one call. The reply is read through its success, data and
        // description keys.
        Map<String, Object> sendMessageResult = ISignManageService.getInstance().urgeSignMessage(ids);
        // A null or empty reply returns an empty map, which reports every bill as reminded.
        if (sendMessageResult == null || sendMessageResult.isEmpty()) {
            return resultMap;
        }
        String defaultErrMsg = ResManager.loadKDString("提醒签署失败，请稍后重试。",
                "RemindSignTemplate_6", "hr-hlcm-business", new Object[0]);
        // A missing success key counts as an overall failure.
        Boolean success = (Boolean) sendMessageResult.getOrDefault("success", false);
        if (success) {
            // 解析单据处理结果信息
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) sendMessageResult.get("data");
            // On success, only bills listed under data's failMsgs get an error. All other ids stay
            // absent from the map and count as reminded.
            if (data != null && !data.isEmpty()) {
                @SuppressWarnings("unchecked")
                Map<MessageInfo, String> failMessages = (Map<MessageInfo, String>) data.get("failMsgs");
                if (failMessages != null && !failMessages.isEmpty()) {
                    for (Map.Entry<MessageInfo, String> entry : failMessages.entrySet()) {
                        MessageInfo messageInfo = entry.getKey();
                        String errMsg = entry.getValue();
                        // The bill id comes from the failed MessageInfo's getBizDataId and is used
                        // directly as the map key.
                        resultMap.put(messageInfo.getBizDataId(), errMsg);
                    }
                }
            }
        } else {
            // On overall failure every requested id gets the same message: the reply's
            // description, or the default retry message when that key is absent.
            String errMsg = (String) sendMessageResult.getOrDefault("description", defaultErrMsg);
            for (Long signBillId : ids) {
                resultMap.put(signBillId, errMsg);
            }
        }

        return resultMap;
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue, ConfirmCallBackListener confirmCallBackListener) {
        formView.showConfirm(ResManager.loadKDString("将为所选员工发送提醒签署消息，确认发送？", "RemindSignTemplate_7",
                "hr-hlcm-business", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        // The single and multi selection prompts show the same text, so changing one text means
        // changing both.
        formView.showConfirm(ResManager.loadKDString("将为所选员工发送提醒签署消息，确认发送？", "RemindSignTemplate_7",
                "hr-hlcm-business", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // The base columns come from the shared service head, and the remind-specific islegal and
        // reason columns are appended after them.
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal",
                ResManager.loadKDString("是否可提醒签署", "RemindSignTemplate_8", "hr-hlcm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("reason",
                ResManager.loadKDString("不可提醒签署原因", "RemindSignTemplate_9", "hr-hlcm-business", new Object[0])));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        List<HRExportHeadObject> headObjectList = ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal",
            ResManager.loadKDString("是否提醒签署成功", "RemindSignTemplate_10", "hr-hlcm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("reason",
            ResManager.loadKDString("提醒签署失败原因", "RemindSignTemplate_11", "hr-hlcm-business", new Object[0])));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId) {
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, preErrorInfoMap);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorMap, String formId) {
        // Both exports use the same activity-based builder as the complete-sign operation and
        // differ only in which error map is passed.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, errorMap);
    }
}
