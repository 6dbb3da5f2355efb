/*
 * Reuses ArchiveTemplate's behaviour for the confirmarchive operation and changes only the two
 * export-data builders and the single-bill confirmation. Both exports go through
 * applyBillPreValidateExportData, which, unlike the activity-based builder, also receives the form
 * id. The single-bill prompt loads the bill's empname and shows it as the employee whose signed
 * contract will be archived.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;

/**
 * 确认归档对应的操作编码结果模板
 *
 */
@TemplateAnnotation(operateKey = "confirmarchive")
public class ConfirmArchiveTemplate extends ArchiveTemplate {

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> preErrorInfoMap, String formId){
        return ISignManageService.getInstance().applyBillPreValidateExportData(pkValues, preErrorInfoMap,formId);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorMap, String formId){
        return ISignManageService.getInstance().applyBillPreValidateExportData(pkValues, errorMap,formId);
    }
    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue, ConfirmCallBackListener confirmCallBackListener) {
        // Casts the primary key to Long, so single-bill confirmation requires a Long key. Only
        // empname is requested, because the prompt reads no other field.
        DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", "empname", (Long) pkValue);
        formView.showConfirm(ResManager
                .loadKDString("确认归档后，%s签署的合同将自动归档，确定继续吗？", "ConfirmArchiveTemplate_1", "hr-hlcm-business", new Object[]{signBill.getString("empname")}), MessageBoxOptions.OKCancel, confirmCallBackListener);

    }
}
