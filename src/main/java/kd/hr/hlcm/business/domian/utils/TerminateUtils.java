/*
 * Prepares the modal dialogs for terminating a signing. One method opens a confirmation form at
 * once with a close callback. The other only builds the parameters for a stop-sign form and leaves
 * showing it to the caller.
 */
package kd.hr.hlcm.business.domian.utils;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 签约更多操作——终止操作 工具方法类
 */
public class TerminateUtils {

    /**
     * A single shared instance; the class has no other fields, so calls through it do not affect
     * each other.
     */
    private static final TerminateUtils TERMINATE_VALIDATOR = new TerminateUtils();

    public static TerminateUtils getInstance(){
        return TERMINATE_VALIDATOR;
    }

    /**
     * The record id is wrapped in a one-element array under terminateIDs, and the tip is added
     * only when it is not empty.
     */
    public void showOperationPage(String tip, IFormView view, Long pkValue, IFormPlugin plugin) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // 动态表单页面标识
        formShowParameter.setFormId("hlcm_terminateconfirm");
        formShowParameter.setCustomParam("terminateIDs", new Long[]{pkValue});
        if (HRStringUtils.isNotEmpty(tip)) {
            formShowParameter.setCustomParam("tip", tip);
        }
        // 设置打开类型，模态
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // When the dialog closes, the plugin's close callback receives the action id
        // "terminateOperation", which it uses to tell this dialog apart from others.
        CloseCallBack terminate_operation = new CloseCallBack(plugin, "terminateOperation");
        formShowParameter.setCloseCallBack(terminate_operation);
        //直接打开
        view.showForm(formShowParameter);
    }

    /**
     * 设置终止表单的基本信息
     *
     * @param tip        显示内容
     * @param pkValue    签约单ID
     * @param activityId 活动ID
     * @param formId     表单标识
     * @return 配置好的页面对象
     */
    public FormShowParameter returnOperationPage(String tip, Object pkValue, Long activityId, String formId) {
        // No close callback is set here, so a caller that needs the dialog's result must add one
        // before showing the form.
        FormShowParameter formShowParameter = new FormShowParameter();
        // 动态表单页面标识
        formShowParameter.setFormId("hlcm_stopsign");
        if (HRStringUtils.isNotEmpty(tip)) {
            formShowParameter.setCustomParam("tip", tip);
        }
        // 设置打开类型，模态
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("id", pkValue);
        formShowParameter.setCustomParam("activity", activityId);
        formShowParameter.setCustomParam("entityId",formId);
        return formShowParameter;
    }
}
