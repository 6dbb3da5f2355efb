/*
 * Defines what a confirmation template must supply when one or many records are confirmed before
 * an operation. It supplies names and messages, validation and execution over record ids, the
 * confirm dialogs, and export headers and rows for the confirm and result sheets. Default methods
 * share the common work: invokeOperation runs a form operation and reduces its result to one error
 * message. The two name helpers read the employee name from storage on list views, or from the
 * open record on other views.
 */
package kd.hr.hlcm.business.domian.service.common;

import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * @description: 批量多选确认和单条多选确认接口
 */

public interface MulSelectConfirmTemplate {

    /**
     * Interface fields are implicitly static and final, so every template shares this one logger.
     */
    Log LOGGER = LogFactory.getLog(MulSelectConfirmTemplate.class);

    /**
     * 名字
     *
     * @return 名字
     */
    String getName();

    /**
     * 文件名
     *
     * @return 文件名
     */
    String getFileName();

    /**
     * 未选择任何数据提示
     *
     * @return 提示
     */
    String getEmptySelectMessage();

    /**
     * 单条成功提示
     *
     * @return 成功提示
     */
    String getSingleOkSuccessMessage();

    /**
     * 校验逻辑
     *
     * @param dataObjects 数据集合
     * @return key：校验成功，error：校验失败
     */
    Map<Long, String> validate(DynamicObject[] dataObjects);

    /**
     * 操作逻辑
     *
     * @param dataObjects 数据集合
     * @return key：操作成功，error：操作失败
     */
    Map<Long, String> doOperation(List<Long> dataObjects);

    /**
     * 单条确认弹窗
     *
     * @param formView         页面
     * @param pk               主键
     * @param callBackListener 回调函数
     */
    void singleOkCancelBox(IFormView formView, Object pk, ConfirmCallBackListener callBackListener);

    /**
     * 批量确认弹窗
     *
     * @param formView         页面
     * @param callBackListener 回调函数
     */
    void multiOkCancelBox(IFormView formView, ConfirmCallBackListener callBackListener);

    /**
     * 弹窗确定导出表头
     *
     * @param billFormId 页面
     * @return 表头对象
     */
    List<HRExportHeadObject> getMulSelectConfirmExcelHead(String billFormId);

    /**
     * 确定结果表头
     *
     * @param billFormId 页面
     * @return 表头对象
     */
    List<HRExportHeadObject> getConfirmResultExcelHead(String billFormId);

    /**
     * 确定导出
     *
     * @param pks              id集合
     * @param pkDynamicObjects id动态对象集合
     * @param billFormId       页面
     * @return 导出结果
     */
    List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pks, Map<Object, String> pkDynamicObjects, String billFormId);

    /**
     * 确定结果导出
     *
     * @param pks              id集合
     * @param pkDynamicObjects id动态对象集合
     * @param billFormId       页面
     * @return 导出结果
     */
    List<Map<String, Object>> getConfirmResultExportData(Object[] pks, Map<Object, String> pkDynamicObjects, String billFormId);

    /**
     * 默认接口-获取审批备注
     *
     * @return 是否需要备注
     */
    default Boolean isShowComment() {
        // Defaults to no comment; a template returns true to ask for one.
        return Boolean.FALSE;
    }

    /**
     * Returns null when the operation succeeds or yields no result; otherwise it returns the first
     * error or validation message, falling back to the result's overall message.
     */
    default String invokeOperation(IFormView formView, String operationKey, Object[] pks) {
        try {
            String billFormId = null;
            // List views name their bill through getBillFormId and bill views through their own
            // entity id; other views leave billFormId null, which is only logged.
            if (formView instanceof IListView) {
                billFormId = ((IListView) formView).getBillFormId();
            } else if (formView instanceof IBillView) {
                billFormId = formView.getEntityId();
            } else {
                LOGGER.warn("billFormId is not instanceof IListView or IBillView");
            }
            LOGGER.info("invoke operation billFormId:{},operationKey:{},pkValues:{}", billFormId, operationKey, pks);
            String appId = formView.getFormShowParameter().getAppId();
            LOGGER.info("invoke operation appId|{}", appId);

            OperateOption operateOption = OperateOption.create();
            // The current app id is passed to the operation as the currbizappid variable.
            operateOption.setVariableValue("currbizappid", appId);
            OperationResult operationResult;
            // On a list view the operation runs on the given pks; otherwise the view runs it on
            // its own loaded record and pks is not used.
            if (formView instanceof IListView) {
                operationResult = OperationServiceHelper.executeOperate(operationKey, billFormId, pks, operateOption);
            } else {
                operationResult = formView.invokeOperation(operationKey, operateOption);
            }
            if (operationResult == null || operationResult.isSuccess()) {
                return null;
            }
            List<IOperateInfo> validateErrors = operationResult.getAllErrorOrValidateInfo();
            if (validateErrors.size() > 0) {
                return validateErrors.get(0).getMessage();
            }
            return operationResult.getMessage();
        } catch (Exception e) {
            LOGGER.error("invoke operation error", e);
            // Any failure, including one thrown by the operation itself, is wrapped in a
            // system-error KDException.
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    /**
     * 获取签署活动对应的员工名称
     *
     * @param formView 页面
     * @param pk       主键
     * @return 员工名称
     */
    default String getActivityEmpName(IFormView formView, Object pk) {
        String empName;
        // On a list view pk must be a Long id of an hlcm_activity record; only its signapply field
        // is loaded, and the name is read from that linked signing application. On other views the
        // open record's empname is used and pk is ignored.
        if (formView instanceof IListView) {
            DynamicObject activity = CommonRepository.queryById("hlcm_activity", "signapply", (Long) pk);
            empName = activity.getDynamicObject("signapply").getString("empname");
        } else {
            empName = formView.getModel().getDataEntity().getString("empname");
        }
        return empName;
    }

    /**
     * 获取合同签署申请单的员工名称
     *
     * @param formView 页面
     * @param pk       主键
     * @return 员工名称
     */
    default String getEmpName(IFormView formView, Object pk) {
        String empName;
        if (formView instanceof IListView) {
            // Same split as getActivityEmpName, but the list case reads empname directly from the
            // hlcm_contractapplybase record with id pk.
            DynamicObject dynamicObject = CommonRepository.queryById("hlcm_contractapplybase", "empname", (Long) pk);
            empName = dynamicObject.getString("empname");
        } else {
            empName = formView.getModel().getDataEntity().getString("empname");
        }
        return empName;
    }
}
