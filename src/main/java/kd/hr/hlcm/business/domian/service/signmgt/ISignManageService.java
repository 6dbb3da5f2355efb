/*
 * Declares the service for contract-signing management. It builds export headers and
 * pre-validation export rows for bills and activities. It moves a sign bill through its signing
 * steps: beginning a sign, employee confirmation and signing, company signing, completion and
 * archiving. It also generates contract files by keyword replacement. Several steps come in two
 * forms, a plain one and a MulTaskMode one that also takes a task file id, and isMultiTask is
 * declared to report which form a bill uses. Activity status helpers turn activity objects into
 * status enums one at a time, or in batches keyed by activity id.
 */
package kd.hr.hlcm.business.domian.service.signmgt;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.domian.service.signmgt.impl.SignManageServiceImpl;
import kd.hr.hlcm.common.enums.ActivityProcessStatusEnum;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;

/**
 * Most methods take platform DynamicObject bills or activities rather than typed models, so the
 * fields each one reads are fixed by the implementation. Overloads differ in meaning:
 * beginSignHandler has a form with and a form without the isMultitask flag.
 * replaceKeywordGenContract either serves preview or download, driven by two booleans, or launches
 * signing when given a file id and returns the changed file name.
 */
public interface ISignManageService {

    /**
     * Static factory on the interface, so callers never name SignManageServiceImpl; every call
     * asks InstanceGenUtil.getSingletonInstance for the same class.
     */
    public static ISignManageService getInstance() {
        // The cast narrows the returned object to this interface; it would fail with
        // ClassCastException at run time if the class passed in did not implement
        // ISignManageService.
        return (ISignManageService) InstanceGenUtil.getSingletonInstance(SignManageServiceImpl.class);
    }

    /**
     * 获取活动处理表头
     *
     * @param entityNumber 模型标识
     * @return 表头对象集合
     */
    List<HRExportHeadObject> getSignBillBaseExcelHead(String entityNumber);

    /**
     * 获取自动层级的表头
     *
     * @param entityNumber 模型标识
     * @return
     */
    List<HRExportHeadObject> getMulSelectConfirmExcelHead(String entityNumber);

    /**
     * 申请单的预校验结果
     *
     * @param billIds         单据Id
     * @param billNumberMap   单据id和单据编号Map
     * @param billEntityName 申请单对象
     * @return
     */
    List<Map<String, Object>> applyBillPreValidateExportData(Object[] billIds, Map<Object, String> billNumberMap, String billEntityName);

    /**
     * 活动的预校验结果
     *
     * @param ids             活动Id
     * @param billNumberMap 申请单Map
     * @return
     */
    List<Map<String, Object>> activityPreValidateExportData(Object[] ids, Map<Object, String> billNumberMap);

    /**
     * 作废签约单据，对签署中的状态生效
     *
     * @param signBill 单据对象
     */
    void cancel(DynamicObject signBill);

    /**
     * 拟制签约方签署服务
     *
     * @param signBillId 单据Id
     * @return 单据id
     */
    String companySignNotify(String signBillId);

    /**
     * 拟制签约方签署服务-多版本落地
     *
     * @param signBillId
     * @param taskfileId
     * @return
     */
    String companySignNotifyMulTaskMode(DynamicObject signBillId, String taskfileId);

    /**
     * @return 获取签约单
     */
    DynamicObject loadCurUserSignBill(String fields);

    /**
     * 员工信息确认
     *
     * @param signBillId 单据id
     * @param signBill     签约单据
     */
    void empInfoConfirm(String signBillId, DynamicObject signBill);

    /**
     * 员工签署完成
     *
     * @param signBillId 签约单id
     */
    void empSignComplete(DynamicObject signBillId);

    /**
     * 员工签署完成-多版本落地
     *
     * @param taskfileId
     * @param signBillId
     */
    void empSignCompleteMulTaskMode(DynamicObject signBillId, String taskfileId);

    /**
     * 判断是否满足开始签署条件
     *
     * @param activityProcessStatus 活动状态
     * @return
     */
    public boolean isAbleBeginSign(ActivityStatusEnum activityProcessStatus);

    /**
     * 判断是否满足催签条件
     *
     * @param activityProcessStatusEnum 活动状态
     * @return
     */
    public boolean isAbleRemindSign(ActivityStatusEnum activityProcessStatusEnum);

    /**
     * 批量获取活动状态对活动状态的map
     *
     * @param activities 活动
     * @return 活动id对活动状态枚举的map
     */
    public Map<Long, ActivityStatusEnum> getActivityStatusEnumMap(DynamicObject[] activities);

    /**
     * 批量获取活动过程状态对活动过程状态的map
     *
     * @param activities 活动
     * @return 活动id对活动状态枚举的map
     */
    public Map<Long, ActivityProcessStatusEnum> getActivityProcessStatusEnumMap(DynamicObject[] activities);

    /**
     * 获得当前活动状态
     *
     * @param activity 活动
     * @return 活动状态
     */
    public ActivityStatusEnum getActivityStatusEnum(DynamicObject activity);

    /**
     * 获得当前活动过程状态
     *
     * @param activity 活动
     * @return 活动过程状态
     */
    public ActivityProcessStatusEnum getActivityProcessStatusEnum(DynamicObject activity);

    /**
     * 开始签署处理
     *
     * @param currentActDy 当前活动
     * @param billDy       单据对象
     * @return String 返回值
     */
    String beginSignHandler(DynamicObject currentActDy, DynamicObject billDy);

    /**
     * 开始签署处理
     *
     * @param currentActDy 当前活动
     * @param billDy       单据对象
     * @param isMultitask  是否多版本落地
     * @return String 返回值
     */
    String beginSignHandler(DynamicObject currentActDy, DynamicObject billDy, boolean isMultitask);


    /**
     * 员工签署
     */
    void empSign(IFormView view, DynamicObject currentActDy, DynamicObject signBill);

    /**
     * 员工批量签署
     */
    void empBatchSign(IFormView view, DynamicObject signBill);

    /**
     * 事务提交后归档
     * @param currentActDy 当前活动
     */
    void archiveAfterTransaction(DynamicObject... currentActDy);

    /**
     * 公司签署
     *
     * @param bill 单据对象
     * @return 单据id
     */
    String companySignHandler(DynamicObject bill);

    /**
     * @param billDy       单据对象
     * @param currentActDy 当前活动
     * @return 单据id
     */
    String completeSignHandler(DynamicObject billDy, DynamicObject currentActDy);

    /**
     * 签约失败触发通知列表
     *
     * @param dy
     */
    void signFailNotifyHandler(DynamicObject dy);

    /**
     * 签约失败触发通知列表--通知取消人员
     *
     * @param dy
     * @param reason
     */
    void signFailNotifyHandlerMulTaskMode(DynamicObject dy, String reason, String filedId);

    /**
     * 确认归档
     *
     * @param bill 单据对象
     * @return 返回消息
     */
    String confirmArchiveHandler(DynamicObject bill);

    /**
     * 签约权限校验
     *
     * @param view          当前视图对象
     * @param entityNo      单据标识
     * @param permissionKey 权限项标识
     * @param strId         业务对象id
     * @return 返回旧状态值
     */
    String permissionValidate(IFormView view, String entityNo, String permissionKey, String strId);

    /**
     * 初始化提示界面控件
     *
     * @param view          当前视图对象
     * @param bill          业务对象id
     * @param promptContent 提示内容
     */
    void initPrompt(IFormView view, Long bill, String promptContent);

    /**
     * 批量生成签约文件
     *
     * @param dys       签约单数组
     * @param toExcel 是否导出excel
     */
    void batchReplaceKeywordGenContract(DynamicObject[] dys, boolean toExcel);

    /**
     * 通过关键字替换-预览或下载生成合同
     *
     * @param dy             单据实体
     * @param selectTemplate 已填写模板
     * @param toExcel 是否导出成Excel
     */
    String replaceKeywordGenContract(DynamicObject dy, DynamicObject selectTemplate, boolean toExcel, boolean isPreview);

    /**
     * 发起签署-通过关键字替换生成合同
     *
     * @param dy             单据实体
     * @param selectTemplate 已填写模板
     * @param fileId         附件Id
     * @return 修改文件名
     */
    String replaceKeywordGenContract(DynamicObject dy, DynamicObject selectTemplate, String fileId);

    /**
     * 员工选择电子签，重新获取个人的手机号和证件号
     *
     */
    void refreshPersonInfo(DynamicObject dy);

    /**
     * 更新签约文件地址
     *
     * @param billDy      签约单据
     * @param NodeMapList 所有扩展关键字的值的集合，可保证顺序
     * @param IsPreview   是否预览
     */
    void updateSignDocUrl(DynamicObject billDy, List<String> NodeMapList, String IsPreview);

    /**
     * 做高并发的校验
     *
     * @param signBillDy 单据对象
     */
    void validateMuchValue(DynamicObject signBillDy);

    /**
     * 批量做高并发的校验
     *
     * @param signBillDyList 单据对象
     */
    Map<Long, String> validateMuchValueBatch(List<DynamicObject> signBillDyList);

    /**
     * 批量废弃签约流程
     */
    void abandonSignProcess(List<Long> billIds, List<String> reasons, Long funcId);

    /**
     * 通过关键字的替换生成pdf文件，返回entity的资源路径
     */
    Map<String, String> replaceKeywordGenFile(DynamicObject signBill, DynamicObject selectTemplateUrl1, boolean stringToLong, boolean toBeReturn);

    /**
     * 是否多版本落地
     *
     * @param signBillDy
     * @return
     */
    boolean isMultiTask(DynamicObject signBillDy);

    /**
     * 批量作废合同
     *
     * @param view
     * @param rowId
     * @param cancelResonID
     */
    void invalidateContract(IFormView view, String rowId, String cancelResonID);

    /**
     * 获取员工登录的用户的合同
     *
     * @param empRelationId
     * @return
     */
    DynamicObject loadCurUserContract(String empRelationId);

    /**
     * Takes no bill, template or flag, so unlike the toExcel and isPreview arguments on the
     * generation methods, its answer cannot be chosen per call.
     */
    boolean isToPDF();

    /**
     * 获取下一环节
     *
     * @param signBillDy
     * @return
     */
    Map<String, List<String>> getNextActivities(DynamicObject signBillDy);


    /**
     * Checks a single element id and target id against the sign bill. By contrast,
     * getNextActivities returns the whole map of string keys to string lists for the same bill.
     */
    boolean isNextTargetActivity(DynamicObject signBillDy, String elementID, String targetId);

    /**
     * Works on a batch of bill ids and returns a string-keyed map of untyped values, so callers
     * must read its entries by the keys the implementation fills. isAbleRemindSign above judges an
     * activity status rather than bills.
     */
    Map<String, Object> urgeSignMessage(List<Long> billIds);
}
