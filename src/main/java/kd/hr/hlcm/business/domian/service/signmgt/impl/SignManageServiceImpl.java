/*
 * Runs the contract sign-bill workflow for HR contract applications. It builds export headers and
 * rows for pre-validation results and maps bills and activities to status enums. It handles
 * company and employee e-signature callbacks in single-task and multi-task modes, and it builds
 * contract documents by replacing keywords in Word templates, running in parallel when there are
 * several. It downloads signed PDFs into attachment storage and moves bills through begin, sign,
 * complete, archive and terminate. Each step updates bill and entry status, then the matching
 * "hlcm_activity" row (processstatus, processtime), and workflow next-node data decides whether a
 * bill is archived or kept open for a check step.
 */
package kd.hr.hlcm.business.domian.service.signmgt.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.base.utils.msg.MultiLangEnumBridge;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.HtmlAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.FileNameUtils;
import kd.bos.util.HttpClientUtils;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFCustomParam;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.econtract.HRWordUtils;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractApplyEntryRepository;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.sharecenter.IShareService;
import kd.hr.hlcm.business.domian.utils.AttachmentUtils;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.domian.utils.HLCMExceptionUtils;
import kd.hr.hlcm.business.domian.utils.OperationLogUtils;
import kd.hr.hlcm.business.domian.utils.ProxyUtils;
import kd.hr.hlcm.business.domian.utils.SignListPermissionUtils;
import kd.hr.hlcm.business.infrastructure.client.PersonService;
import kd.hr.hlcm.business.infrastructure.client.hbpm.IHbpmService;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.ActivityProcessStatusEnum;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.EmpCompSignStatusEnum;
import kd.hr.hlcm.common.enums.SignModeEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.hr.hlcm.common.utils.DateUtil;
import kd.sdk.hr.hlcm.common.enums.BillStatusEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;
import kd.sdk.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.SignStatusEnum;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;

/**
 * 签署单据服务实现
 *
 */
public class SignManageServiceImpl implements ISignManageService {
    private static final Log LOG = LogFactory.getLog(SignManageServiceImpl.class);
    /**
     * Cached pool used only by batchReplaceKeywordGenContract to build several contract documents
     * at once. The name, 5 and 20 are passed to ThreadPools.newCachedThreadPool as they stand.
     * Each task is also given the caller's RequestContext.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool(
            SignManageServiceImpl.class.getName() + ".batchReplaceKeywordGenContract", 5, 20);
    /**
     * The only two properties loaded from an activity row when its status is updated, since
     * updateCurrentActivityProcessStatus sets and saves nothing else.
     */
    private static final String GET_ACTIVITY_SELECT_PROPERTIES = "processstatus,processtime";
    /**
     * Key that getKeyWordRepMapWithCust can return alongside the replacement values. When it is
     * non-empty, getKeyWordMap and getKeyWordMapBatch throw an error naming the template and the
     * variable held under this key.
     */
    private static final String MUCH_FLAG = "muchflag";

    /**
     * Seven activity states from which signing may begin, checked by isAbleBeginSign; filled once
     * in the static block and wrapped unmodifiable.
     */
    private final static Set<ActivityStatusEnum> ABLE_BEGIN_SIGN_ACTIVITY_STATUS_SET;
    /**
     * Two activity states (E_TO_CONFIRM, E_P_TO_SIGN) in which a signing reminder is allowed,
     * checked by isAbleRemindSign.
     */
    private final static Set<ActivityStatusEnum> ABLE_REMIND_SIGN_ACTIVITY_STATUS_SET;
    /**
     * 合同废止/终止申请单据类型
     */
    private static final Set<String> contractApplyTypes = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("hlcm_contractapplycancel", "hlcm_contractapplyend")));
    /**
     * User-Agent header sent on the HTTP GET that downloads signed documents in
     * getSignDocIdFormHttp.
     */
    private static final String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)";

    static {
        // Both sets are built before any instance method can run, and wrapping them with
        // Collections.unmodifiableSet keeps callers of the membership checks from changing them.
        ABLE_BEGIN_SIGN_ACTIVITY_STATUS_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                ActivityStatusEnum.P_TO_LAUNCH, ActivityStatusEnum.E_TO_LAUNCH,
                ActivityStatusEnum.E_LUNCHED, ActivityStatusEnum.E_TO_CONFIRM,
                ActivityStatusEnum.E_CONFIRMED, ActivityStatusEnum.E_P_TO_SIGN,
                ActivityStatusEnum.E_P_SIGNED)));
        ABLE_REMIND_SIGN_ACTIVITY_STATUS_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                ActivityStatusEnum.E_TO_CONFIRM, ActivityStatusEnum.E_P_TO_SIGN)));
    }

    /**
     * 获取签署单据基础导出模板头
     *
     * @return
     */
    @Override
    public List<HRExportHeadObject> getSignBillBaseExcelHead(String formId) {
        // The keys added here are the same keys that setSignBillBaseExcelData and
        // setExcelDataForContractCancelAndStop put into each export row, so a header and its cell
        // share one key string.
        List<HRExportHeadObject> headObjectList = new ArrayList<>();
        // 员工姓名
        headObjectList.add(new HRExportHeadObject("empname",
                ResManager.loadKDString("姓名", "SignManageServiceImpl_2", "hr-hlcm-business", new Object[0])));
        // 员工工号
        headObjectList.add(new HRExportHeadObject("empnumber",
                ResManager.loadKDString("工号", "SignManageServiceImpl_3", "hr-hlcm-business", new Object[0])));
        // 实际签署单位
        headObjectList.add(new HRExportHeadObject("actualsigncompany",
                ResManager.loadKDString("实签单位", "SignManageServiceImpl_4", "hr-hlcm-business", new Object[0])));
        // Cancel and end apply forms get bill number then contract number as columns 4 and 5;
        // every other form gets contract number then expected signing date. For
        // "hlcm_contractapplyend" the contract number is the fifth column, otherwise the fourth.
        if (contractApplyTypes.contains(formId)) {
            // 单据编号
            headObjectList.add(new HRExportHeadObject("billno",
                    ResManager.loadKDString("单据编号", "SignManageServiceImpl_10", "hr-hlcm-business", new Object[0])));
            // 合同编号
            headObjectList.add(new HRExportHeadObject("contractnumber",
                    ResManager.loadKDString("合同编号", "SignManageServiceImpl_5", "hr-hlcm-business", new Object[0])));
        } else {
            // 合同编号
            headObjectList.add(new HRExportHeadObject("contractnumber",
                    ResManager.loadKDString("合同编号", "SignManageServiceImpl_5", "hr-hlcm-business", new Object[0])));
            // 签订日期
            headObjectList.add(new HRExportHeadObject("signeddate",
                    ResManager.loadKDString("预计签订日期", "SignManageServiceImpl_6", "hr-hlcm-business", new Object[0])));
        }
        return headObjectList;
    }

    /**
     * 获取签署单据基础导出模板头
     *
     * @return
     */
    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // getSignBillBaseExcelHead builds a new ArrayList on each call, so appending the two
        // activity columns here does not change any other caller's list; the result has seven
        // columns.
        List<HRExportHeadObject> headObjectList = getSignBillBaseExcelHead(formId);
        // 活动名称
        headObjectList.add(
                new HRExportHeadObject("activity.number",
                        ResManager.loadKDString("活动名称", "SignManageServiceImpl_7", "hr-hlcm-business", new Object[0])));
        // 活动状态
        headObjectList.add(new HRExportHeadObject("taskstatus",
                ResManager.loadKDString("活动状态", "SignManageServiceImpl_8", "hr-hlcm-business", new Object[0])));
        return headObjectList;
    }

    /**
     * 合同申请处理处预校验导出数据
     *
     * @param pkValues 用户选中的申请单ID数组
     * @param errorMap    预校验错误信息
     * @param formId 列表formId
     * @return 导出数据List
     */
    @Override
    public List<Map<String, Object>> applyBillPreValidateExportData(Object[] pkValues,
                                                                    Map<Object, String> errorMap,
                                                                    String formId) {
        // Ids arrive as Objects and are turned into longs through their string form, so a
        // non-numeric key throws NumberFormatException before any query runs.
        DynamicObject[] dynamicObjects = CommonRepository.queryByIds(
                "hlcm_contractapplybase", null,
                Arrays.stream(pkValues).map(Object::toString).map(Long::parseLong).collect(Collectors.toList()));
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        for (DynamicObject signBill : dynamicObjects) {
            Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(8);
            // The row layout follows the same formId rule as the header: cancel/end forms get the
            // bill number and no signing date.
            if (contractApplyTypes.contains(formId)) {
                // errorMap is read with a boxed Long bill id, so it must be keyed by Long. A
                // missing key gives a null errorInfo and the row is exported as legal with no
                // reason.
                this.setExcelDataForContractCancelAndStop(exportData, signBill, errorMap.get(signBill.getLong("id")));
            } else {
                this.setSignBillBaseExcelData(exportData, signBill, errorMap.get(signBill.getLong("id")));
            }
            // A bill without an activity instance gets no activity name and no task status cell.
            DynamicObject activityIns = signBill.getDynamicObject("activityins");
            if (!HRObjectUtils.isEmpty(activityIns)) {
                exportData.put("activity.number", activityIns.getString("activity.number"));
                // The status comes from three inputs: the bill's handlestatus, the activity id and
                // the instance's taskstatus. A null enum leaves the cell null rather than failing.
                ActivityStatusEnum activityStatusEnum = ActivityStatusEnum.getActivityStatusEnum(
                        signBill.getString("handlestatus"),
                        activityIns.getLong("activity.id"),
                        activityIns.getString("taskstatus")
                );
                exportData.put("taskstatus", activityStatusEnum != null ?
                        activityStatusEnum.getBridge().loadKDString() : null);
            }
            exportDataList.add(exportData);
        }
        return exportDataList;
    }

    /**
     * 活动预校验导出数据
     *
     * @param pkValues 用户选中的活动ID数组
     * @param errorMap    预校验错误信息
     * @return 导出数据List
     */
    @Override
    public List<Map<String, Object>> activityPreValidateExportData(Object[] pkValues,
                                                                   Map<Object, String> errorMap) {
        // Only these four properties are requested. The sign bill for each row is reached through
        // the "signapply" reference, and the status through "processstatus".
        DynamicObject[] activities = CommonRepository.queryByIds("hlcm_activity",
                String.join(",",
                        "activityins.activity.id",
                        "activityins",
                        "signapply",
                        "processstatus"),
                Arrays.stream(pkValues).map(Object::toString).map(Long::parseLong).collect(Collectors.toList()));
        // The list is presized from the number of requested ids. A requested id with no stored
        // activity simply produces no row.
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(pkValues.length);
        for (DynamicObject activity : activities) {
            Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(8);
            DynamicObject signBill = activity.getDynamicObject("signapply");
            // Errors here are looked up by activity id, not by bill id as in
            // applyBillPreValidateExportData, so the caller's errorMap must be keyed accordingly.
            this.setSignBillBaseExcelData(exportData, signBill, errorMap.get(activity.getLong("id")));
            DynamicObject activityIns = activity.getDynamicObject("activityins");
            if (!HRObjectUtils.isEmpty(activityIns)) {
                exportData.put("activity.number", activityIns.getString("activity.number"));

                // The Optional chain turns a missing enum or missing description into a null cell
                // instead of a NullPointerException.
                exportData.put("taskstatus", Optional.ofNullable(this.getActivityProcessStatusEnum(activity))
                        .map(ActivityProcessStatusEnum::getDesc)
                        .map(MultiLangEnumBridge::loadKDString)
                        .orElse(null));
            }
            exportDataList.add(exportData);
        }
        return exportDataList;
    }

    /**
     * 获取签署单据对应的活动状态
     *
     * @param signBills 用户选中的签署单据数组
     * @return key-签署单据ID, value-活动状态
     */
    @Override
    public Map<Long, ActivityStatusEnum> getActivityStatusEnumMap(DynamicObject[] signBills) {
        // getActivityStatusEnum runs twice per bill, once in the filter and once for the value,
        // and logs each time. Bills whose status resolves to null are dropped. Collectors.toMap
        // throws IllegalStateException if the same bill id appears twice in the array.
        return Arrays.stream(signBills)
                .filter(signBill -> this.getActivityStatusEnum(signBill) != null)
                .collect(Collectors.toMap(
                        signBill -> signBill.getLong("id"),
                        this::getActivityStatusEnum));
    }

    @Override
    public ActivityStatusEnum getActivityStatusEnum(DynamicObject signBill) {
        // When the bill has no activity instance, both activityId and taskStatus are null and the
        // result depends on handlestatus alone.
        DynamicObject activityIns = signBill.getDynamicObject("activityins");
        Long activityId = !HRObjectUtils.isEmpty(activityIns) ? Long.valueOf(activityIns.getLong("activity.id")) : null;
        String taskStatus = !HRObjectUtils.isEmpty(activityIns) ? activityIns.getString("taskstatus") : null;
        LOG.info("SignManageServiceImpl.getActivityStatusEnum : activityId = {}, taskStatus = {}", activityId, taskStatus);
        return ActivityStatusEnum.getActivityStatusEnum(signBill.getString("handlestatus"), activityId, taskStatus);
    }

    /**
     * 根据原始信息获取状态
     *
     * @param activities
     * @return
     */
    @Override
    public Map<Long, ActivityProcessStatusEnum> getActivityProcessStatusEnumMap(DynamicObject[] activities) {
        // Keyed by the owning sign bill ("signapply.id"), so two activities of the same bill in
        // the array make toMap throw on the duplicate key. Activities whose status resolves to
        // null are skipped.
        return Arrays.stream(activities)
                .filter(activity -> this.getActivityProcessStatusEnum(activity) != null)
                .collect(Collectors.toMap(
                        activity -> activity.getLong("signapply.id"),
                        this::getActivityProcessStatusEnum));
    }

    @Override
    public ActivityProcessStatusEnum getActivityProcessStatusEnum(DynamicObject activity) {
        // The activity id is read through the activity-instance reference and combined with the
        // raw processstatus value to pick the enum.
        Long activityId = activity.getLong("activityins.activity.id");
        return ActivityProcessStatusEnum.getValueByKey(activityId, activity.getString("processstatus"));
    }


    // region 签署回调业务处理

    /**
     * 单公司回调接口
     *
     * @param contractNo 合同编号
     * @return
     */
    @Override
    public String companySignNotify(String contractNo) {
        // Single-task company callback: one call covers every entry of the bill found by this
        // contract number.
        LOG.info("company sign notify contractNo:{}", contractNo);
        // The bill is found by the contract number sent with the callback; the code that follows
        // reads it without a null check.
        DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNo);

        // Cancel-type bills are not advanced by a company-sign callback; the method returns before
        // any transaction is opened.
        if (HRStringUtils.equals(signBill.getString("businesstype"), BusinessTypeEnum.CANCEL.getCombKey())) {
            LOG.info("businessType is cancel need not companySignNotify");
            return null;
        }
        // The E_CSIGN activity instance is resolved before the transaction, because it is needed
        // both inside it and for the workflow step after it.
        long activityInsId = this.getCurActivityInsId(signBill, SignTabEnum.E_CSIGN);
        LOG.info("companySignNotify activityInsId|{}", activityInsId);
        LOG.info("TXHandle get|{}", TXHandle.get());
        // Entry, document and activity updates run in a new transaction that is closed before the
        // workflow step below, so the task is consented and the result published only after these
        // changes commit. Any exception marks rollback and is rethrown, which skips the workflow
        // step.
        TXHandle txHandle = TX.requiresNew();
        try {
            // 更新单据信息
            DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");
            // 因为是单附件模式，所以签署状态特殊处理
            for (DynamicObject entryEntityDy : entryEntityCollection) {
                entryEntityDy.set("entrycompsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
            }
            // getPrevAndDown returns the signed-file URLs, which updateSignDocUrl pairs with
            // entries by index. Passing false stops it from saving the bill, leaving saving to
            // completeCompanySign.
            SignRespParam signRespParam = IHRCSService.getInstance().getPrevAndDown(signBill, contractNo);
            this.updateSignDocUrl(signBill, signRespParam.getSealInfo().getDownloadUrlList(), "companysignnotify", false);
            this.completeCompanySign(signBill, activityInsId);
        } catch (Exception e) {
            LOG.error("company sign notify error", e);
            txHandle.markRollback();
            throw e;
        } finally {
            txHandle.close();
        }

        // Runs outside the committed transaction; an error here leaves the bill and activity
        // updates already saved.
        ISignActivity.getInstance().companyAssignAndConsentTask(activityInsId, SignTabEnum.E_CSIGN);

        // 发布消息
        IShareService.getInstance().publishSignResult(activityInsId);

        LOG.info("company sign notify end");
        return null;
    }

    /**
     * Stamps the actual signing date, marks the activity processed, then picks one of two outcomes
     * for a bill not yet archived. If the workflow's next activity after E_CSIGN is not E_CHECK,
     * the bill is archived and the post-archive sync runs. If it is E_CHECK and the business
     * status is CSIGN, the bill is marked company-signed and approved.
     */
    private void completeCompanySign(DynamicObject signBill, long activityInsId) {
        signBill.set("actualsigndate", new Date());

        this.updateCurrentActivityProcessStatus(activityInsId, ProcessStatusEnum.PROCESSED);

        boolean existECheckActivity = ISignActivity.getInstance().isExistActivity(signBill.getLong("id"), SignTabEnum.E_CHECK);
        boolean isArchive = HRStringUtils.equals(signBill.getString("handlestatus"), HandleStatusEnum.ARCHIVE.getCombKey());
        boolean isCSignActivity = HRStringUtils.equals(BusinessStatusEnum.CSIGN.getCombKey(),
                signBill.getString("businessstatus"));
        LOG.info("existECheckActivity |{}, isArchive|{}, isCSignActivity|{}",
                existECheckActivity, isArchive, isCSignActivity);

        // archive node
        // 单据处理状态变更：更新单据处理状态让其处于“归档”节点
        // 单据的期限：将截至日期清空
        if (!isArchive) {
            // isNextTargetActivity reads the workflow's node relations. For a flow E_CSIGN →
            // archive it returns false and the bill is archived here; for E_CSIGN → E_CHECK the
            // bill stays open for the check step.
            if (!this.isNextTargetActivity(signBill,
                    String.valueOf(SignTabEnum.E_CSIGN.getActivityId()),
                    String.valueOf(SignTabEnum.E_CHECK.getActivityId()))) {

                //更新单据处理状态
                this.archiveUpdateSignBill(signBill);
                //更新签署单
                ISignManageService.getInstance().archiveAfterTransaction(signBill);
            } else if (isCSignActivity) {
                signBill.set("signstatus", SignStatusEnum.C_SIGNED.getCombKey());
                signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
                signBill.set("compsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
                CommonRepository.updateOne("hlcm_contractapplybase", signBill);
            }
        }
    }

    /**
     * 多任务模式-单公司回调接口
     *
     * @param contractNo
     */
    @Override
    public String companySignNotifyMulTaskMode(DynamicObject signBill, String contractNo) {
        // Multi-task company callback: each contract number maps to one entry. Only that entry is
        // updated first, and the bill is finished only once every entry is successful or not
        // needed.
        long signBillId = signBill.getLong("id");
        LOG.info("MulTaskMode company sign notify contractNo:{}, signBillId:{}", contractNo, signBillId);

        if (HRStringUtils.equals(signBill.getString("businesstype"), BusinessTypeEnum.CANCEL.getCombKey())) {
            LOG.info("businessType is cancel need not companySignNotify");
            return null;
        }

        // Unlike the single-task path, this first step joins any caller transaction (TX.required),
        // and failures are wrapped in a KDBizException carrying the handled message.
        TXHandle txHandleOne = TX.required();
        try {
            // 更新对应的分录信息
            DynamicObject entryEntityDy = this.getEntryEntityDyByConstractNo(signBill, contractNo);
            entryEntityDy.set("entrycompsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());

            //获取文件信息
            SignRespParam signRespParam = IHRCSService.getInstance().getPrevAndDown(signBill, contractNo);
            List<String> downloadUrlList = signRespParam.getSealInfo().getDownloadUrlList();
            // An empty URL list is only logged; the entry is still marked as successfully signed,
            // but no document is stored for it.
            if (downloadUrlList == null || downloadUrlList.size() == 0) {
                LOG.error("eSignatureTracking SignManageServiceImpl.companySignNotifyMulTaskMode billID:{}", signBillId);
            } else {
                // Only the first URL is used for this single entry, and false defers the bill save
                // to the explicit updates below.
                this.updateOneSignDocUrl(signBill, downloadUrlList.get(0),
                        "companysignnotify", entryEntityDy, false);
            }

            // 更新分录
            CommonRepository.updateOne("hlcm_contractapplyentry", entryEntityDy);
            // 更新单据
            if (HRStringUtils.equals(
                    signBill.getString("signtasknumber"),
                    contractNo)) {
                LOG.info("update signbill");
                signBill.set("compsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
                CommonRepository.updateOne("hlcm_contractapplybase", signBill);
            }
        } catch (Exception e) {
            LOG.error("emp sign complete error", e);
            txHandleOne.markRollback();
            throw new KDBizException(HLCMExceptionUtils.handleException(e));
        } finally {
            txHandleOne.close();
        }

        // checkExistUnsuccessful reads the entries from the database and so sees the entry saved
        // above. While any entry is still pending, the method returns "" and stops; after full
        // completion it returns null.
        if (this.checkExistUnsuccessful(signBillId, "entrycompsignstatus")) {
            return "";
        }

        // 单据签署状态 中的某个分录的所有状态均达到 签署成功 后，再创建回调更改单据任务，实际此时只需要更新单据状态
        long activityInsId = this.getCurActivityInsId(signBill, SignTabEnum.E_CSIGN);
        LOG.info("companySignNotify activityInsId|{}", activityInsId);
        LOG.info("TXHandle get|{}", TXHandle.get());
        // The completion step commits in its own new transaction before the workflow task is
        // consented below.
        TXHandle txHandleSecond = TX.requiresNew();
        try {
            this.completeCompanySign(signBill, activityInsId);
        } catch (Exception e) {
            LOG.error("company sign notify error", e);
            txHandleSecond.markRollback();
            throw new KDBizException(HLCMExceptionUtils.handleException(e));
        } finally {
            txHandleSecond.close();
        }

        ISignActivity.getInstance().companyAssignAndConsentTask(activityInsId, SignTabEnum.E_CSIGN);

        // 发布消息
        IShareService.getInstance().publishSignResult(activityInsId);

        LOG.info("company sign notify end");
        return null;
    }

    /**
     * The last entry whose contractno matches wins. With no match the id stays 0 and the
     * repository is asked for entry id 0.
     */
    private DynamicObject getEntryEntityDyByConstractNo(DynamicObject signBill, String contractNo) {
        DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");
        long entryid = 0L;
        for (DynamicObject entryEntityDy : entryEntityCollection) {
            if (HRStringUtils.equals(entryEntityDy.getString("contractno"),
                    contractNo)) {
                entryid = entryEntityDy.getLong("id");
            }
        }
        return ContractApplyEntryRepository.getInstance().queryByContractEntryId(entryid);
    }

    /**
     * true-存在未成功分录
     * false-无未成功分录
     *
     * @param signBillId
     * @param empCompSignStatusKey
     * @return
     */
    public boolean checkExistUnsuccessful(long signBillId, String empCompSignStatusKey) {
        // An entry counts as finished only when its status is SIGN_SUCCESSED or NOT_NEED_SIGN, so
        // null or empty values count as unsuccessful. A bill with no stored entries returns false.
        DynamicObject[] billAllEntry = ContractApplyEntryRepository.getInstance().queryAllEntryByApplyId(signBillId);
        for (DynamicObject entry : billAllEntry) {
            String signStatus = entry.getString(empCompSignStatusKey);
            if (!Sets.newHashSet(
                    EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue(),
                    EmpCompSignStatusEnum.NOT_NEED_SIGN.getValue()
            ).contains(signStatus)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DynamicObject loadCurUserSignBill(String id) {
        DynamicObject signBill;
        // Guards against an empty id; a non-numeric id still fails later in Long.parseLong.
        if (HRStringUtils.isEmpty(id)) {
            throw new KDBizException(
                    ResManager.loadKDString("参数错误",
                            "SignManageServiceImpl_13",
                            "hr-hlcm-business", new Object[0])
            );
        }
        // The bill must belong to the current user's person. A user without a person (null or 0)
        // gets the same "not found" message as a missing bill, so the two cases look alike to the
        // caller.
        Long userId = RequestContext.get().getCurrUserId();
        Long employeeId = PersonService.getInstance().getPersonIdByUserId(userId);
        if (employeeId == null || employeeId == 0) {
            throw new KDBizException(
                    ResManager.loadKDString("未找到合同单据。",
                            "SignManageServiceImpl_12",
                            "hr-hlcm-business", new Object[0])
            );
        }
        // Filtering on both id and employee means a bill of another employee is reported as not
        // found rather than returned.
        QFilter[] filters = {
                new QFilter("id", "=", Long.parseLong(id)),
                new QFilter("employee", "=", employeeId)
        };
        signBill = CommonRepository.queryOne("hlcm_contractapplybase", null, filters);
        if (HRObjectUtils.isEmpty(signBill)) {
            throw new KDBizException(
                    ResManager.loadKDString("未找到合同单据。",
                            "SignManageServiceImpl_12",
                            "hr-hlcm-business", new Object[0])
            );
        }
        return signBill;
    }

    /**
     * 员工信息确认
     *
     * @param id
     * @param dataEntity
     */
    @Override
    public void empInfoConfirm(String id, DynamicObject dataEntity) {
        // Copies the confirmed identity and contact fields, generates the contract, marks the bill
        // approved and to-sign, then closes the confirm activity and consents the E_CONFIRM task,
        // all in one transaction.
        LOG.info("empInfoConfirm#id:{}", id);
        DynamicObject signBill = this.loadCurUserSignBill(id);
        TXHandle txHandle = TX.required();
        try {
            signBill.set("cardtype", dataEntity.get("cardtype"));
            signBill.set("cardnumber", dataEntity.get("cardnumber"));
            signBill.set("residentialaddress", dataEntity.getLocaleString("residentialaddress"));
            String empPhone = dataEntity.getString("empphone");
            // Normalises a mainland prefix written without a dash: "+86123" becomes "+86-123",
            // while "+86-123" is left as it is. A null phone makes startsWith throw, and the
            // generic catch turns that into the localized confirmation error.
            if (empPhone.startsWith("+86") && !empPhone.startsWith("+86-")) {
                empPhone = empPhone.replace("+86", "+86-");
            }
            signBill.set("empphone", empPhone);
            signBill.set("signstatus", SignStatusEnum.TO_SIGN.getCombKey());
            signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
            // 批量合同生成
            this.batchReplaceKeywordGenContract(new DynamicObject[]{signBill}, this.isToPDF());
            CommonRepository.updateOne("hlcm_contractapplybase", signBill);
            this.updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSED);
            ISignActivity.getInstance().assignAndConsentTask(signBill.getLong("activityins.id"), SignTabEnum.E_CONFIRM);
        } catch (KDBizException e) {
            LOG.error("emp info confirm error", e);
            txHandle.markRollback();
            throw e;
        } catch (Exception e) {
            LOG.error("emp info confirm error", e);
            txHandle.markRollback();
            throw new KDBizException(
                    ResManager.loadKDString(
                            "个人信息确认失败。", "SignManageServiceImpl_9",
                            "hr-hlcm-business", new Object[0])
            );
        } finally {
            txHandle.close();
        }
    }

    /**
     * 替换合同内容并生成合同文件
     *
     * @param signBills 签署单据
     */
    @Override
    public void batchReplaceKeywordGenContract(DynamicObject[] signBills, boolean isToPdf) {
        // Collects every entry across the given bills that still lacks a presigndocurl, mapped to
        // its owning bill, and generates one document per entry.
        Map<DynamicObject, DynamicObject> contractTemplateEntryMap = new HashMap<>(signBills.length);
        Arrays.stream(signBills).forEach(signBill -> {
            DynamicObjectCollection dynamicObjectCollection = signBill.getDynamicObjectCollection("entryentity");
            dynamicObjectCollection.stream()
                    // 只有没有生成电签文档，才需要生成
                    .filter(contractTemplateEntry -> HRStringUtils.isEmpty(contractTemplateEntry.getString("presigndocurl")))
                    .forEach(contractTemplateEntry -> {
                        DynamicObject object = contractTemplateEntryMap.put(contractTemplateEntry, signBill);
                    });
        });

        // No pending entries means nothing to do. One entry is generated on the current thread;
        // two or more go to the thread pool.
        int size = contractTemplateEntryMap.size();
        if (size == 0) {
            return;
        }
        // In the single case exceptions from replaceKeywordGenContract propagate directly. A "" or
        // null result (no template history, or no source attachment) leaves presigndocurl
        // unchanged.
        if (size == 1) {
            Map.Entry<DynamicObject, DynamicObject> entry = contractTemplateEntryMap.entrySet().iterator().next();
            DynamicObject contractTemplateEntry = entry.getKey();
            String replacedFilePath = this.replaceKeywordGenContract(entry.getValue(), contractTemplateEntry, true, isToPdf);
            if (!HRStringUtils.isEmpty(replacedFilePath)) {
                contractTemplateEntry.set("presigndocurl", replacedFilePath);
            }
        } else {
            // The latch is counted down in finally, so it reaches zero even when a task throws.
            // The success counter only grows after a task completes without error.
            CountDownLatch countDownLatch = new CountDownLatch(size);
            AtomicInteger atomicSuccessCount = new AtomicInteger(0);
            contractTemplateEntryMap
                    .forEach((contractTemplateEntry, signBill) -> THREAD_POOL.execute(() -> {
                        try {
                            String replacedFilePath = this.replaceKeywordGenContract(signBill, contractTemplateEntry, true, isToPdf);
                            if (!HRStringUtils.isEmpty(replacedFilePath)) {
                                contractTemplateEntry.set("presigndocurl", replacedFilePath);
                            }
                            atomicSuccessCount.incrementAndGet();
                        } catch (Exception e) {
                            LOG.error(e.getMessage(), e);
                            throw new KDException(e, BosErrorCode.systemError);
                        } finally {
                            countDownLatch.countDown();
                        }
                    }, RequestContext.get()));

            try {
                // Waits at most 180 seconds. Both a timeout and an interruption end up wrapped by
                // the catch below as a KDException with a system error code.
                if (!countDownLatch.await(180, TimeUnit.SECONDS)) {
                    throw new KDBizException(
                            ResManager.loadKDString("替换关键字生成合同失败。",
                                    "SignManageServiceImpl_16",
                                    "hr-hlcm-business", new Object[0])
                    );
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                throw new KDException(e, BosErrorCode.systemError);
            }

            // With four entries and one failed task, 4 != 3 and the localized generation error is
            // thrown. Entries whose tasks succeeded still hold their new presigndocurl in memory.
            if (size != atomicSuccessCount.get()) {
                throw new KDBizException(
                        ResManager.loadKDString("替换关键字生成合同失败。",
                                "SignManageServiceImpl_16",
                                "hr-hlcm-business", new Object[0])
                );
            }
        }
    }

    /**
     * 替换关键字并生成合同文件，不会更新实体，只生成文件并返回文件信息
     *
     * @param signBill      签署单据实体
     * @param isAlterFileName 是否修改文件名
     * @param isToPdf       是否生成文件为pdf格式
     * @return fileId-生成文件的fileId, realPath-生成文件的存储地址
     */
    @Override
    public Map<String, String> replaceKeywordGenFile(DynamicObject signBill, DynamicObject contractTemplateEntry, boolean isAlterFileName, boolean isToPdf) {
        // Generates the document, then resolves the returned file id to its real storage path, and
        // returns both in insertion order ("fileId", then "realPath").
        String fileId = this.replaceKeywordGenContract(signBill, contractTemplateEntry, isAlterFileName, isToPdf);
        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        String realPath = attachFileServiceExt.getRealPath(fileId);
        Map<String, String> result = Maps.newLinkedHashMapWithExpectedSize(2);
        result.put("fileId", fileId);
        result.put("realPath", realPath);
        return result;
    }

    /**
     * 替换合同内容并生成合同文件，不会更新实体，只生成文件并返回fileID
     *
     * @param isAlterFileName 是否修改文件名
     * @param isToPdf       是否生成文件为pdf格式
     * @return 生成文件fileId
     */
    @Override
    public String replaceKeywordGenContract(DynamicObject signBill, DynamicObject contractTemplateEntry,
                                            boolean isAlterFileName, boolean isToPdf) {
        try {
            // An entry without a template history yields "" rather than an error.
            if (contractTemplateEntry.getDynamicObject("texthis") == null) {
                return "";
            }
            // The template history is queried afresh by id so the keyword mapping and attachments
            // are read from stored data.
            DynamicObject contractTemplateHis = CommonRepository
                    .queryById("hlcm_contracttemplatehis", null,
                            contractTemplateEntry.getDynamicObject("texthis")
                                    .getLong("id"));
            // 获取关键字替换map
            Map<String, String> keyWordMap = this.getKeyWordMap(signBill, contractTemplateHis, contractTemplateEntry);
            // The first attachment of the template history is used as the source Word file; none
            // means null is returned and nothing is generated.
            DynamicObject[] attachments = BosAttachmentRepository.getInstance().queryByInterId(contractTemplateHis.getString("id"),
                    "hlcm_contracttemplatehis", "ffileid");
            if (attachments == null || attachments.length == 0) {
                return null;
            }
            String fileId = attachments[0].getString("ffileid");
            FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
            String wordFilePath = attachFileServiceExt.getRealPath(fileId);
            // The source file name is the last path segment of its real storage path.
            String wordFileName = wordFilePath.substring(wordFilePath.lastIndexOf('/') + 1);

            FileService fileService = FileServiceFactory.getAttachmentFileService();
            RequestContext requestContext = RequestContext.get();
            // The target path is built from tenant, account, app, entity and entry id, and any
            // file already at that path is deleted so regeneration does not collide. The check
            // uses the template's own file name, computed before any rename below.
            String pathParam = FileNameUtils.getAttachmentFileName(
                    requestContext.getTenantId(),
                    requestContext.getAccountId(),
                    "hlcm",
                    "hlcm_contractapplybase",
                    contractTemplateEntry.getString("id"),
                    wordFileName);
            if (fileService.exists(pathParam)) {
                fileService.delete(pathParam);
                LOG.info("delete pathParam:{}", pathParam);
            }
            // The contract number falls back from the entry's own number to the bill's number and
            // then to the old contract's number, the same chain used for signed-PDF names.
            if (isAlterFileName) {
                String contractNumber = contractTemplateEntry.getString("entrycontractnumber");
                if (HRStringUtils.isEmpty(contractNumber)) {
                    contractNumber = signBill.getString("contractnumber");
                }
                if (HRStringUtils.isEmpty(contractNumber)) {
                    contractNumber = signBill.getDynamicObject("oldcontract").getString("number");
                }
                // 员工姓名-合同编号-合同模板名称.docx
                wordFileName = String.format("%s-%s-%s.docx",
                        signBill.getString("empname"), contractNumber,
                        contractTemplateEntry.getDynamicObject("contracttemplate").getString("name"));
            }

            LOG.info("replaceWordKeyword fileId:{},wordFilePath:{},wordFileName:{}",
                    fileId, wordFilePath, wordFileName);
            // keyworddouble comes from the linked e-contract template and falls back to "" when no
            // template is linked.
            String keyWordDouble = contractTemplateHis.getDynamicObject("econtemplate") != null ?
                    contractTemplateHis.getDynamicObject("econtemplate").getString("keyworddouble") : "";
            String replacedFilePath = HRWordUtils.replaceWordKeyword(wordFilePath, wordFileName, "hlcm_contractapplybase",
                    keyWordMap, isToPdf, keyWordDouble, "hlcm", contractTemplateEntry.getLong("id"));
            LOG.info("replaceWordKeyword replacedFilePath:{}", replacedFilePath);
            // Fails when the returned path is empty, so callers never receive an empty path from
            // this point.
            Assert.hasText(replacedFilePath, "replaceWordKeyword file path is incorrect");
            return replacedFilePath;
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            LOG.error(e);
            throw new KDBizException(
                    ResManager.loadKDString("替换关键字生成合同失败。",
                            "SignManageServiceImpl_16",
                            "hr-hlcm-business", new Object[0])
            );
        }
    }

    /**
     * 替换合同内容并生成合同文件
     *
     * @param contract 合同单据
     * @param contractTemplate    合同单据模板单据
     * @return 模板明细重新生成的合同文件id
     */
    @Override
    public String replaceKeywordGenContract(DynamicObject contract, DynamicObject contractTemplate, String filePath) {
        // Contract-source variant: the caller passes the source file path, keywords come from the
        // contract's own fields, the output belongs to "hlcm_contractsource" keyed by template id,
        // and PDF output is always requested.
        try {
            String contractTemplateId = contractTemplate.getString("id");
            // 获取关键字替换map
            Map<String, String> keyWordMap = this.getKeyWordMap(contract);

            FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
            String wordFilePath = attachFileServiceExt.getRealPath(filePath);
            String wordFileName = wordFilePath.substring(wordFilePath.lastIndexOf('/') + 1);

            FileService fileService = FileServiceFactory.getAttachmentFileService();
            RequestContext requestContext = RequestContext.get();
            String pathParam = FileNameUtils.getAttachmentFileName(
                    requestContext.getTenantId(),
                    requestContext.getAccountId(),
                    "hlcm",
                    "hlcm_contractsource",
                    contractTemplateId,
                    wordFileName);
            // Any earlier file at the computed target path is deleted before replacement, as in
            // the entry variant.
            if (fileService.exists(pathParam)) {
                fileService.delete(pathParam);
                LOG.info("delete pathParam:{}", pathParam);
            }

            LOG.info("replaceWordKeyword filePath:{},wordFilePath:{},wordFileName:{}",
                    filePath, wordFilePath, wordFileName);
            String keyWordDouble = contractTemplate.getDynamicObject("econtemplate") != null ?
                    contractTemplate.getDynamicObject("econtemplate").getString("keyworddouble") : "";
            String replacedFilePath = HRWordUtils.replaceWordKeyword(wordFilePath, wordFileName,
                    "hlcm_contractsource", keyWordMap,
                    true, keyWordDouble, "hlcm", contractTemplateId);
            LOG.info("replaceWordKeyword replacedFilePath:{}", replacedFilePath);
            Assert.hasText(replacedFilePath, "replaceWordKeyword file path is incorrect");
            return replacedFilePath;
        }  catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            LOG.error(e);
            throw new KDBizException(
                    ResManager.loadKDString(
                            "替换关键字生成合同失败。",
                            "SignManageServiceImpl_16",
                            "hr-hlcm-business", new Object[0])
            );
        }
    }

    /**
     * 获取替换后的关键子Map
     *
     * @param signBill              签署单据
     * @param contractTemplateHis     合同单模板
     * @param contractTemplateEntry 合同单模板明细
     * @return 替换后的关键子Map
     */
    private Map<String, String> getKeyWordMap(DynamicObject signBill, DynamicObject contractTemplateHis,
                                              DynamicObject contractTemplateEntry) {
        // Without a keyword mapping for the template history, an empty map is returned and the
        // document is produced with no replacements.
        DynamicObject keywordMappingDy = IHRCSService.getInstance().selectKeywordMappingWithCondition(contractTemplateHis.getLong("id"));
        Map<String, String> keywordMap = new HashMap<>();
        if (!HRObjectUtils.isEmpty(keywordMappingDy)) {
            Map<String, String> syspresetCustomizeKVsMap = this.getSyspresetCustomizeKVs(keywordMappingDy, signBill, contractTemplateEntry);
            // 获取之前的自定义关键字和取值
            Map<String, String> customizeKVs = ProxyUtils.getKeyWordRepMapWithCust(signBill, contractTemplateHis);
            // putAll runs after the custom values are fetched, so on a key clash the entry-level
            // preset value wins; for example entry_contractno always comes from the entry.
            customizeKVs.putAll(syspresetCustomizeKVsMap);
            // 返回 key-替换的关键字；value-替换后的结果
            keywordMap = IHRCSService.getInstance().getKeyWordRepMapWithCust(
                    Lists.newArrayList(signBill), keywordMappingDy,
                    "hlcm_contractapplybase", customizeKVs);
            // A non-empty muchflag value stops generation with a message naming the template and
            // the ambiguous variable.
            String muchFlag = keywordMap.get(MUCH_FLAG);
            if (HRStringUtils.isNotEmpty(muchFlag)) {
                String errMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到合同签署模板“%1$s”中配置的变量字段“%2$s”无法匹配到唯一的字段值，请联系合同模板管理员重新配置模板字段。",
                                "SignManageServiceImpl_20",
                                "hr-hlcm-business", new Object[0]),
                        contractTemplateHis.getString("name"), muchFlag);
                throw new KDBizException(errMsg);
            }
        }
        return keywordMap;
    }

    /**
     * 获取替换后的关键子Map
     *
     * @param signBill              签署单据
     * @param contractTemplateHis     合同单模板
     * @return 替换后的关键子Map
     */
    private Map<String, String> getKeyWordMapBatch(DynamicObject signBill, DynamicObject keywordMappingDy,
                                                   DynamicObject contractTemplateHis) {
        // Same as getKeyWordMap, but the mapping is passed in (fetched once per template history
        // by validateMuchValueBatch), and entry-level preset values are skipped because a null
        // entry is passed on.
        Map<String, String> keywordMap = new HashMap<>();
        if (!HRObjectUtils.isEmpty(keywordMappingDy)) {
            Map<String, String> syspresetCustomizeKVsMap = this.getSyspresetCustomizeKVs(keywordMappingDy, signBill, null);
            // 获取之前的自定义关键字和取值
            Map<String, String> customizeKVs = ProxyUtils.getKeyWordRepMapWithCust(signBill, contractTemplateHis);
            customizeKVs.putAll(syspresetCustomizeKVsMap);
            // 返回 key-替换的关键字；value-替换后的结果
            keywordMap = IHRCSService.getInstance().getKeyWordRepMapWithCust(
                    Lists.newArrayList(signBill), keywordMappingDy,
                    "hlcm_contractapplybase", customizeKVs);
            String muchFlag = keywordMap.get(MUCH_FLAG);
            if (HRStringUtils.isNotEmpty(muchFlag)) {
                String errMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到合同签署模板“%1$s”中配置的变量字段“%2$s”无法匹配到唯一的字段值，请联系合同模板管理员重新配置模板字段。",
                                "SignManageServiceImpl_20",
                                "hr-hlcm-business", new Object[0]),
                        contractTemplateHis.getString("name"), muchFlag);
                throw new KDBizException(errMsg);
            }
        }
        return keywordMap;
    }

    /**
     * Entry-level values are added only when the mapping has at least one row flagged iscustomize
     * "1" with a non-empty customizekey. The collected keys only decide whether any exist; the
     * returned map always holds the nine fixed entry_* keys.
     */
    private Map<String, String> getSyspresetCustomizeKVs(DynamicObject keywordMappingDy, DynamicObject signBill,
                                                         DynamicObject contractTemplateEntry) {
        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(16);
        // A null entry, as the validation paths pass, returns an empty map so no per-entry values
        // are computed.
        if (contractTemplateEntry == null) {
            return resultMap;
        }
        DynamicObjectCollection customizeCol = keywordMappingDy.getDynamicObjectCollection("entryentity");
        if (customizeCol == null || customizeCol.size() == 0) {
            return resultMap;
        } else {
            List<String> customizeKeyList = new ArrayList<>(customizeCol.size());
            customizeCol.forEach(customizeDyn -> {
                if (HRStringUtils.equals("1", customizeDyn.getString("iscustomize"))) {
                    String customizeKey = customizeDyn.getString("customizekey");
                    if (HRStringUtils.isNotEmpty(customizeKey)) {
                        customizeKeyList.add(customizeDyn.getString("customizekey"));
                    }
                }
            });

            if (customizeKeyList.size() == 0) {
                return resultMap;
            }
            return this.getValueFromContractTemplateEntry(signBill, contractTemplateEntry);
        }
    }

    /**
     * Builds the nine entry_* placeholder values from one contract-template entry, with type names
     * and period unit in both Chinese and US English.
     */
    private Map<String, String> getValueFromContractTemplateEntry(DynamicObject signBill, DynamicObject contractTemplateEntry) {
        String contractNumber = contractTemplateEntry.getString("entrycontractnumber");
        DynamicObject contractType = contractTemplateEntry.getDynamicObject("entrycontracttype");
        DynamicObject periodtype = contractTemplateEntry.getDynamicObject("entryperiodtype");
        String period = contractTemplateEntry.getString("entryperiod");
        Date startDate = contractTemplateEntry.getDate("entrystartdate");
        Date endDate = contractTemplateEntry.getDate("entryenddate");
        // A period unit stored as "0" gives a null locale string, which later turns into empty
        // unit text.
        LocaleString periodunitLocaleString = HRStringUtils.equals(contractTemplateEntry.getString("entryperiodunit"), "0") ? null
                : ComboUtils.getComboOptionName(contractTemplateEntry, "entryperiodunit");

        // Keeps at most one decimal digit, then removes ".0". "12.00" gives "12", "1.50" gives
        // "1.5" and "2.99" gives "2.9" (truncated, not rounded). "6" has no dot and stays "6".
        period = period.substring(0, period.indexOf(".") > 0 ? period.indexOf(".") + 2 : period.length()).replace(".0", "");

        // Date masks are looked up for the bill's entity type, one per entry date field, so each
        // date follows its configured display format.
        Map<String, String> maskMap = DateUtil.getTimeMask(signBill.getDataEntityType().getName(),
                Arrays.asList("entrystartdate", "entryenddate"));
        String startDateStr = DateUtil.formatDateByMask(startDate, maskMap.get("entrystartdate"));
        String endDateStr = DateUtil.formatDateByMask(endDate, maskMap.get("entryenddate"));

        String contractType_CN = getNameLocalStringValue(contractType, "zh_CN");
        String contractType_US = getNameLocalStringValue(contractType, "en_US");
        String periodtype_CN = getNameLocalStringValue(periodtype, "zh_CN");
        String periodtype_US = getNameLocalStringValue(periodtype, "en_US");
        String periodunit_CN = getLocalStringValue(periodunitLocaleString, "zh_CN");
        String periodunit_US = getLocalStringValue(periodunitLocaleString, "en_US");

        // 无固定期限时不需要期限、单位和结束日期，直接留空
        if (periodtype != null && Objects.equals(periodtype.getLong("id"), ContractPeriodTypeEnum.NONFIXED.getPkId())) {
            period = "";
            periodunit_CN = "";
            periodunit_US = "";
            endDateStr = "";
        }

        Map<String, String> valueMap = new HashMap<>(16);
        valueMap.put("entry_contractno", contractNumber);
        valueMap.put("entry_contracttype_cn", contractType_CN);
        valueMap.put("entry_contracttype_us", contractType_US);
        valueMap.put("entry_periodtype_cn", periodtype_CN);
        valueMap.put("entry_periodtype_us", periodtype_US);
        valueMap.put("entry_startdate", startDateStr);
        valueMap.put("entry_enddate", endDateStr);
        // Period and unit are joined with no separator, for example "3" followed by the unit's
        // localized name.
        valueMap.put("entry_period_periodunit_cn", period + periodunit_CN);
        valueMap.put("entry_period_periodunit_us", period + periodunit_US);
        return valueMap;
    }

    /**
     * 获取用来替换的所有关键字和取值，规则：key-关键字 value-取值
     *
     * @return key-关键字 value-取值
     */
    private Map<String, String> getKeyWordMap(DynamicObject contract) {
        // Builds the fixed Con_* placeholder values for a contract-source document; the reason and
        // probation-period keys are always empty strings.
        Map<String, String> maskMap = DateUtil.getTimeMask(contract.getDataEntityType().getName(),
                Arrays.asList("signeddate", "probationenddate", "probationstartdate",
                        "contractenddate", "startdate"));
        Date signedDate = contract.getDate("signeddate");
        Date probationEndDate = contract.getDate("probationenddate");
        Date probationStartDate = contract.getDate("probationstartdate");
        Date contractEndDate = contract.getDate("contractenddate");
        Date startDate = contract.getDate("startdate");

        // Each date is formatted with the mask configured for its own field on the contract's
        // entity type.
        String signedDateStr = DateUtil.formatDateByMask(signedDate, maskMap.get("signeddate"));
        String probationEndDateStr = DateUtil.formatDateByMask(probationEndDate, maskMap.get("probationenddate"));
        String probationStartDateStr = DateUtil.formatDateByMask(probationStartDate, maskMap.get("probationstartdate"));
        String contractEndDateStr = DateUtil.formatDateByMask(contractEndDate, maskMap.get("contractenddate"));
        String startDateStr = DateUtil.formatDateByMask(startDate, maskMap.get("startdate"));

        DynamicObject actualsigncompanyDy = contract.getDynamicObject("actualsigncompany");
        String actualsigncompany_CN = getNameLocalStringValue(actualsigncompanyDy, "zh_CN");
        String actualsigncompany_US = getNameLocalStringValue(actualsigncompanyDy, "en_US");

        Map<String, String> valueMap = new HashMap<>(16);
        valueMap.put("Con_Reason_ad", "");
        valueMap.put("Con_probation_period_ad", "");
        // Company contact number, address, representative and unified code are read through the
        // actualsigncompanyhis reference, so they come from that history version.
        String contactnumber = contract.getString("actualsigncompanyhis.contactnumber");
        valueMap.put("Con_tel_ad", contactnumber);
        String number = contract.getString("number");
        valueMap.put("Con_Document_code_ad", number);
        valueMap.put("Con_Contract_code_ad", number);
        valueMap.put("Con_sign_date_ad", signedDateStr);
        DynamicObject positionDy = contract.getDynamicObject("position");
        String position_CN = getNameLocalStringValue(positionDy, "zh_CN");
        valueMap.put("Con_post_ad", position_CN);
        valueMap.put("Con_End_date_probationary_period_ad", probationEndDateStr);
        valueMap.put("Con_Trial_period_start_date_ad", probationStartDateStr);
        valueMap.put("Con_End_Date_ad", contractEndDateStr);
        valueMap.put("Con_start_date_ad", startDateStr);
        DynamicObject periodtype = contract.getDynamicObject("periodtype");
        String periodtype_CN = getNameLocalStringValue(periodtype, "zh_CN");
        valueMap.put("Con_term_type_ad", periodtype_CN);
        String empphone = contract.getString("empphone");
        valueMap.put("Con_contact_number_ad", empphone);
        String residentialaddress = contract.getString("residentialaddress");
        valueMap.put("Con_Residential_address_ad", residentialaddress);
        String householdregister = contract.getString("householdregister");
        valueMap.put("Con_Permanent_address_ad", householdregister);
        String cardnumber = contract.getString("cardnumber");
        valueMap.put("Con_ID_number_ad", cardnumber);
        // Reads the contract's own "name" locale string in both languages.
        String name_CN = getNameLocalStringValue(contract, "zh_CN");
        valueMap.put("Con_name_ad_en", name_CN);
        String name_US = getNameLocalStringValue(contract, "en_US");
        valueMap.put("Con_name_ad_cn", name_US);
        String addressfield = contract.getString("actualsigncompanyhis.address");
        valueMap.put("Con_address_ad", addressfield);
        String legalpersonfield = contract.getString("actualsigncompanyhis.representative");
        valueMap.put("Con_Legal_representative_ad", legalpersonfield);
        String creditcodefield = contract.getString("actualsigncompanyhis.unifiedcode");
        valueMap.put("Con_Unified_Social_Credit_Code_ad", creditcodefield);

        valueMap.put("Con_employt_ad_en", actualsigncompany_CN);
        valueMap.put("Con_employt_ad_cn", actualsigncompany_US);
        return valueMap;
    }

    private String getNameLocalStringValue(DynamicObject dyn, String ormLocaleValue) {
        // A missing reference gives "" so the placeholder is blanked rather than left null.
        if (dyn != null) {
            ILocaleString localeString = dyn.getLocaleString("name");
            return getLocalStringValue(localeString, ormLocaleValue);
        }
        return "";
    }

    private String getLocalStringValue(ILocaleString localeString, String ormLocaleValue) {
        // A missing or empty value for the requested language gives "", not a fallback to another
        // language.
        if (localeString != null) {
            String value = (String) localeString.getItem(ormLocaleValue);
            if (HRStringUtils.isNotEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    @Override
    public void validateMuchValue(DynamicObject signBill) {
        // Fills in each entry's keywords only to trigger the ambiguous-keyword exception; the maps
        // are discarded. The first failing entry throws out of the method.
        long startTime = System.currentTimeMillis();
        DynamicObjectCollection collection = signBill.getDynamicObjectCollection("entryentity");
        if (collection == null || collection.isEmpty()) {
            return;
        }
        // 获取所有合同模板历史id
        Set<String> textHisIds = collection.stream().map(contractTemplateEntry -> contractTemplateEntry.getDynamicObject("texthis"))
                .filter(contractTemplate -> !HRObjectUtils.isEmpty(contractTemplate))
                .map(contractTemplate -> contractTemplate.getLong("id"))
                .map(String::valueOf).collect(Collectors.toSet());
        // 获取关键模板历史id包含的附件
        QFilter filter = new QFilter("finterid", "in", textHisIds).and("fbilltype", "=", "hlcm_contracttemplatehis")
                .and("fattachmentpanel", "=", "attachmentpanelap");
        // Only template histories with an attachment in the attachment panel are checked, since a
        // history without a source file produces no document.
        DynamicObject[] attachmentDys = HLCMCommonRepository.queryDynamicObjects("bos_attachment", "finterid", filter);
        Set<String> existAttachmentIds = Stream.of(attachmentDys).map(attachment -> attachment.getString("finterid")).collect(Collectors.toSet());
        Set<Long> textHisIdList = collection.stream()
                .map(entry -> entry.getLong("texthis.id")).collect(Collectors.toSet());
        DynamicObject[] contractTemplateHisArr = CommonRepository.queryByIds("hlcm_contracttemplatehis", null, new ArrayList<>(textHisIdList));
        // Histories are loaded once and indexed by id so the loop below does no further queries.
        Map<Long, DynamicObject> templateHisIdAndDyMap = Arrays.stream(contractTemplateHisArr).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        LOG.info("validateMuchValue -query cost time:{}", System.currentTimeMillis() - startTime);
        // 校验合同模板明细对应模板历史包含的附件
        for (DynamicObject contractTemplateEntry : collection) {
            DynamicObject contractTemplate = contractTemplateEntry.getDynamicObject("texthis");
            if (HRObjectUtils.isEmpty(contractTemplate)) {
                continue;
            }
            long textHisId = contractTemplate.getLong("id");
            if (!existAttachmentIds.contains(String.valueOf(textHisId))) {
                continue;
            }
            // Passing null for the entry skips entry-level preset values, so only the mapping and
            // custom keywords are checked.
            this.getKeyWordMap(signBill, templateHisIdAndDyMap.get(textHisId), null);
        }
        LOG.info("validateMuchValue -getKeyWordMap cost time:{}", System.currentTimeMillis() - startTime);
    }

    /**
     * 合同生成预校验重复校验关键字
     *
     * @param signBillList
     * @return key -> signBillId , value -> errorMesage
     */
    @Override
    public Map<Long, String> validateMuchValueBatch(List<DynamicObject> signBillList) {
        // Batch variant that collects one message per failing bill instead of throwing; if several
        // entries of one bill fail, the last message overwrites the earlier ones.
        Map<Long, String> errorMap = new HashMap<>();
        // 耗时统计
        long startTime = System.currentTimeMillis();
        if (signBillList == null || signBillList.isEmpty()) {
            return errorMap;
        }
        // Entries of all bills are pooled only to gather distinct template history ids for the two
        // queries below.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        signBillList.forEach(signBill -> collection.addAll(signBill.getDynamicObjectCollection("entryentity")));
        if (collection.isEmpty()) {
            return errorMap;
        }
        // 获取所有合同模板历史id
        Set<String> textHisIds = collection.stream()
                .map(contractTemplateEntry -> contractTemplateEntry.getDynamicObject("texthis"))
                .filter(contractTemplate -> !HRObjectUtils.isEmpty(contractTemplate))
                .map(contractTemplate -> contractTemplate.getLong("id"))
                .map(String::valueOf).collect(Collectors.toSet());
        // 获取关键模板历史id包含的附件
        QFilter filter = new QFilter("finterid", "in", textHisIds).and("fbilltype", "=", "hlcm_contracttemplatehis")
                .and("fattachmentpanel", "=", "attachmentpanelap");
        DynamicObject[] attachmentDys = HLCMCommonRepository.queryDynamicObjects("bos_attachment", "finterid", filter);
        Set<String> existAttachmentIds = Stream.of(attachmentDys).map(attachment -> attachment.getString("finterid")).collect(Collectors.toSet());
        Set<Long> textHisIdList = collection.stream()
                .map(entry -> entry.getLong("texthis.id")).collect(Collectors.toSet());
        DynamicObject[] contractTemplateHisArr = CommonRepository.queryByIds("hlcm_contracttemplatehis", null, new ArrayList<>(textHisIdList));
        Map<Long, DynamicObject> templateHisIdAndDyMap = Arrays.stream(contractTemplateHisArr).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        LOG.info("validateMuchValueBatch -query cost time:{}", System.currentTimeMillis() - startTime);
        // Distinct histories with attachments are gathered so the keyword mapping is fetched once
        // per history; fifty bills sharing two templates need two lookups.
        Set<Long> textHisIdSet = new HashSet<>(16);
        for (DynamicObject contractTemplateEntry : collection) {
            DynamicObject contractTemplate = contractTemplateEntry.getDynamicObject("texthis");
            if (HRObjectUtils.isEmpty(contractTemplate)) {
                continue;
            }
            long textHisId = contractTemplate.getLong("id");
            if (!existAttachmentIds.contains(String.valueOf(textHisId))) {
                continue;
            }
            textHisIdSet.add(textHisId);
        }
        Map<Long, DynamicObject> keywordMappingMap = new HashMap<>(16);
        if (textHisIdSet.isEmpty()) {
            LOG.info("validateMuchValueBatch -textHisIdSet is empty cost time:{}", System.currentTimeMillis() - startTime);
            return errorMap;
        }
        for (Long textHisId : textHisIdSet) {
            DynamicObject keywordMappingDy = IHRCSService.getInstance().selectKeywordMappingWithCondition(textHisId);
            // Histories without a mapping are left out. Their lookup later yields null,
            // getKeyWordMapBatch returns an empty map, and no error is recorded.
            if (keywordMappingDy != null) {
                keywordMappingMap.put(textHisId, keywordMappingDy);
            }
        }
        if (keywordMappingMap.isEmpty()) {
            LOG.info("validateMuchValueBatch -keywordMappingMap is empty cost time:{}", System.currentTimeMillis() - startTime);
            return errorMap;
        }
        // 校验合同模板明细对应模板历史包含的附件
        for (DynamicObject signBill : signBillList) {
            DynamicObjectCollection entryCollection = signBill.getDynamicObjectCollection("entryentity");
            for (DynamicObject contractTemplateEntry : entryCollection) {
                DynamicObject contractTemplate = contractTemplateEntry.getDynamicObject("texthis");
                if (HRObjectUtils.isEmpty(contractTemplate)) {
                    continue;
                }
                long textHisId = contractTemplate.getLong("id");
                if (!existAttachmentIds.contains(String.valueOf(textHisId))) {
                    continue;
                }
                try {
                    long startTimeBatch = System.currentTimeMillis();
                    this.getKeyWordMapBatch(signBill, keywordMappingMap.get(textHisId), templateHisIdAndDyMap.get(textHisId));
                    LOG.info("validateMuchValueBatch -getKeyWordMapBatch cost time:{}", System.currentTimeMillis() - startTimeBatch);
                } catch (Exception e) {
                    // The exception message becomes the bill's error text, keyed by bill id.
                    errorMap.put(signBill.getLong("id"), e.getMessage());
                }
            }
        }
        LOG.info("validateMuchValueBatch -getKeyWordMap cost time:{}", System.currentTimeMillis() - startTime);
        return errorMap;
    }

    /**
     * 员工签署完成
     *
     * @param signBill
     */
    @Override
    public void empSignComplete(DynamicObject signBill) {
        // Single-task employee callback: marks every entry signed, stores the signed files and
        // finishes the bill in one transaction.
        long signBillId = signBill.getLong("id");
        long activityInsId = this.getCurActivityInsId(signBill, SignTabEnum.E_ESIGN);
        LOG.info("emp sign complete id:{},activityInsId:{}", signBill.getLong("id"), activityInsId);
        TXHandle txHandle = TX.required();
        try {
            DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");
            // 因为是单附件模式，所以需要将所有合同明细的员工签署状态设置已经签署完成
            for (DynamicObject entryEntityDy : entryEntityCollection) {
                // A done flag on any entry ends the method at once. Entries marked earlier in this
                // loop keep their in-memory changes, but nothing is saved, so a repeated callback
                // changes nothing stored.
                boolean isDone = entryEntityDy.getBoolean("isdone");
                if (isDone) {
                    LOG.warn("emp sign repeat signBillId|{}", signBillId);
                    return;
                }
                entryEntityDy.set("isdone", Boolean.TRUE);
                entryEntityDy.set("signdate", new Date());
                entryEntityDy.set("entryempsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
            }
            // 取第一个分录的契约编号
            DynamicObject contract = signBill.getDynamicObjectCollection("entryentity").get(0);
            String contractNo = contract.getString("contractno");
            SignRespParam signRespParam = IHRCSService.getInstance().getPrevAndDown(signBill, contractNo);
            List<String> downloadUrlList = signRespParam.getSealInfo().getDownloadUrlList();
            // false defers the save; completeEmpSign saves the bill on both of its branches.
            this.updateSignDocUrl(signBill, downloadUrlList, "empsignnotify", false);
            this.completeEmpSign(signBill, activityInsId, contractNo);
        } catch (Exception e) {
            LOG.error("emp sign complete error", e);
            txHandle.markRollback();
            throw new KDBizException(HLCMExceptionUtils.handleException(e));
        } finally {
            txHandle.close();
        }
    }

    /**
     * Runs inside the caller's transaction. Cancel-type bills not yet archived are archived at
     * once; all others become approved and employee-signed. Then the E_ESIGN task is consented and
     * the result published, still inside that transaction.
     */
    private void completeEmpSign(DynamicObject signBill, long activityInsId, String contractNo) {
        // 废止业务且未归档时，直接走归档
        if (HRStringUtils.equals(signBill.getString("businesstype"),
                BusinessTypeEnum.CANCEL.getCombKey()) &&
                !HRStringUtils.equals(signBill.getString("handlestatus"),
                        HandleStatusEnum.ARCHIVE.getCombKey())) {

            signBill.set("actualsigndate", new Date());
            this.archiveUpdateSignBill(signBill);
            this.updateCurrentActivityProcessStatus(activityInsId, ProcessStatusEnum.PROCESSED);
            ISignManageService.getInstance().archiveAfterTransaction(signBill);
        } else {
            signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
            signBill.set("signstatus", SignStatusEnum.P_SIGNED.getCombKey());
            signBill.set("empsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
            CommonRepository.updateOne("hlcm_contractapplybase", signBill);
            this.updateCurrentActivityProcessStatus(activityInsId, ProcessStatusEnum.PROCESSED);
        }

        LOG.info("assignAndConsentTask activityInsId:{} contractNo:{}", activityInsId, contractNo);
        ISignActivity.getInstance().assignAndConsentTask(activityInsId, SignTabEnum.E_ESIGN);

        // 发布契约管理事件
        IShareService.getInstance().publishSignResult(activityInsId);
    }

    /**
     * 多任务模式-员工签署完成
     *
     * @param signBill
     */
    @Override
    public void empSignCompleteMulTaskMode(DynamicObject signBill, String contractNo) {
        // Multi-task employee callback: updates the one entry for this contract number, then
        // finishes the bill only once every entry is signed or not needed.
        long signBillId = signBill.getLong("id");
        long activityInsId = this.getCurActivityInsId(signBill, SignTabEnum.E_ESIGN);
        LOG.info("MulTaskMode emp sign complete id:{},activityInsId:{},contractNo:{}", signBillId, activityInsId, contractNo);
        TXHandle txHandleOne = TX.required();
        try {
            DynamicObject entryEntityDy = this.getEntryEntityDyByConstractNo(signBill, contractNo);
            // An entry already done skips its update, but the bill-level checks below still run.
            boolean isDone = entryEntityDy.getBoolean("isdone");
            if (!isDone) {
                entryEntityDy.set("isdone", Boolean.TRUE);
                entryEntityDy.set("signdate", new Date());
                entryEntityDy.set("entryempsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());

                SignRespParam signRespParam = IHRCSService.getInstance().getPrevAndDown(signBill, contractNo);
                List<String> downloadUrlList = signRespParam.getSealInfo().getDownloadUrlList();
                if (downloadUrlList == null || downloadUrlList.size() == 0) {
                    LOG.error("eSignatureTracking SignManageServiceImpl.empSignCompleteMulTaskMode billID:{}", signBillId);
                } else {
                    this.updateOneSignDocUrl(signBill, downloadUrlList.get(0), "empsignnotify", entryEntityDy, false);
                }

                // 更新分录
                CommonRepository.updateOne("hlcm_contractapplyentry", entryEntityDy);
                // 放到单据上
                if (HRStringUtils.equals(
                        signBill.getString("signtasknumber"),
                        contractNo)) {
                    signBill.set("empsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
                    CommonRepository.updateOne("hlcm_contractapplybase", signBill);
                }
            }
        } catch (Exception e) {
            LOG.error("emp sign complete error", e);
            txHandleOne.markRollback();
            throw new KDBizException(HLCMExceptionUtils.handleException(e));
        } finally {
            txHandleOne.close();
        }
        // Only a bill still in TO_SIGN continues. Once completeEmpSign sets P_SIGNED, or archiving
        // sets COMPLETE_SIGN, later callbacks stop here.
        if (!HRStringUtils.equals(signBill.getString("signstatus"),
                SignStatusEnum.TO_SIGN.getCombKey())) {
            // 幂等处理，保证不重复计算状态，不重复走流程
            return;
        }

        // With three entries and two signed, an unsigned entry remains and the method returns; the
        // third callback passes this check.
        if (this.checkExistUnsuccessful(signBillId, "entryempsignstatus")) {
            LOG.info("check Exist Unsuccessful signBillId|{}", signBillId);
            return;
        }
        // 单据签署状态 中的某个分录的所有状态均达到 签署成功 后，再创建回调更改单据任务，实际此时只需要更新单据状态
        LOG.info("signBillId|{} has been callback success", signBillId);
        // Unlike the company path, completion joins any caller transaction instead of starting a
        // new one.
        TXHandle txHandleSecond = TX.required();
        try {
            this.completeEmpSign(signBill, activityInsId, contractNo);
        } catch (Exception e) {
            LOG.error("emp sign complete error", e);
            txHandleSecond.markRollback();
            throw new KDBizException(HLCMExceptionUtils.handleException(e));
        } finally {
            txHandleSecond.close();
        }
    }

    /**
     * 开始签署业务处理
     *
     * @param signBill
     * @return
     */
    @Override
    public String beginSignHandler(DynamicObject signBill, DynamicObject nextActivity, boolean isToPDF) {
        // All steps, including the begin message, share one transaction, so a failure while
        // sending the message rolls back the refresh and generation.
        TXHandle txHandle = TX.required();
        try {
            ActivityStatusEnum activityStatusEnum = this.getActivityStatusEnum(signBill);
            String signWay = signBill.getString("signway");
            // Only bills about to launch (E_TO_LAUNCH or P_TO_LAUNCH) are refreshed and get
            // documents; bills in later states only receive the electronic begin message.
            if ((activityStatusEnum == ActivityStatusEnum.E_TO_LAUNCH)
                    || (activityStatusEnum == ActivityStatusEnum.P_TO_LAUNCH)
            ) {
                signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
                // 刷新人员信息
                this.refreshPersonInfo(signBill);
                // 重新加载单据
                DynamicObject reloadSignBill = CommonRepository.reload(signBill);
                if (HRStringUtils.equals(signWay, SignWayEnum.ELECTRONIC.getCombKey())) {
                    // 下一节点是个人信息确认时，暂不生成合同，待确认后再生成并置为待签署
                    if (!this.isNextTargetActivity(signBill,
                            String.valueOf(SignTabEnum.E_BEGIN.getActivityId()),
                            String.valueOf(SignTabEnum.E_CONFIRM.getActivityId()))) {
                        // 批量合同生成
                        this.batchReplaceKeywordGenContract(new DynamicObject[]{reloadSignBill}, isToPDF);
                        reloadSignBill.set("signstatus", SignStatusEnum.TO_SIGN.getCombKey());
                    }
                    // Every electronic bill gets its sign mode and per-entry sign statuses set
                    // here, whether or not a document was generated.
                    this.initSignStatus(reloadSignBill);
                } else {
                    // Non-electronic bills always get Word output, whatever isToPDF says.
                    this.batchReplaceKeywordGenContract(new DynamicObject[]{reloadSignBill}, false);
                }
                CommonRepository.updateOne("hlcm_contractapplybase", reloadSignBill);
                this.updateCurrentActivityProcessStatus(reloadSignBill, ProcessStatusEnum.PROCESSED);
            }
            // The begin message goes out for any electronic bill that reaches this handler, not
            // just those in the launch states.
            if (HRStringUtils.equals(signWay, SignWayEnum.ELECTRONIC.getCombKey())) {
                ISendMessageService.getInstance().beginSignSendMessage(signBill.getLong("id"));
            }
        } catch (Exception e) {
            LOG.error("begin sign error", e);
            txHandle.markRollback();
            throw new KDBizException(HLCMExceptionUtils.handleException(e));
        } finally {
            txHandle.close();
        }
        return null;
    }

    @Override
    public String beginSignHandler(DynamicObject signBill, DynamicObject nextActivity) {
        // Always requests PDF output without reading the "hlcm_sign_by_pdf" setting.
        return this.beginSignHandler(signBill, nextActivity, true);
    }

    /**
     * 单签署
     *
     * @param formView
     * @param signBill
     * @param contractTemplate
     */
    @Override
    public void empSign(IFormView formView, DynamicObject signBill, DynamicObject contractTemplate) {
        // Starts signing for one entry at the e-sign service, marks the activity processing, saves
        // the bill and opens the returned URL. It opens no transaction of its own, and errors are
        // shown on the view and rethrown.
        LOG.info("===SignManageServiceImpl.empSign begin===");
        try {
            SignRespParam signRespParam = IHRCSService.getInstance().toSign(signBill, contractTemplate);
            this.updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSING);
            DynamicObjectCollection signTextCollection = signBill.getDynamicObjectCollection("entryentity");
            // In single-task mode every entry shares the one contract number returned; in
            // multi-task mode each entry keeps its own.
            if (!this.isMultiTask(signBill)) {
                signTextCollection
                        .forEach(signTextDy -> signTextDy.set("contractno", signRespParam.getContractNo()));
            }
            CommonRepository.updateOne("hlcm_contractapplybase", signBill);
            String authUrl = signRespParam.getAuthUrl();
            // The authorisation URL takes priority; the hand-sign URL is used only when no
            // authorisation is required.
            String jumpUrl = HRStringUtils.isEmpty(authUrl) ? signRespParam.getHandSignUrl() : authUrl;
            formView.openUrl(jumpUrl);
        } catch (Exception exp) {
            LOG.error("===SignManageServiceImpl.empSign error===", exp);
            formView.showErrorNotification(HLCMExceptionUtils.handleException(exp));
            throw new KDBizException(HLCMExceptionUtils.handleException(exp));
        }
        LOG.info("===SignManageServiceImpl.empSign end===");
    }

    /**
     * 多签署
     *
     * @param formView
     * @param signBill
     */
    @Override
    public void empBatchSign(IFormView formView, DynamicObject signBill) {
        // Collects the contract numbers still awaiting the employee's signature and opens one
        // batch URL for them, or falls back to empSign. A bill with no entries fails on get(0).
        DynamicObjectCollection entryEntity = signBill.getDynamicObjectCollection("entryentity");
        DynamicObject firstContractTemplate = entryEntity.get(0);
        int count = entryEntity.size();
        List<String> contractNos = Lists.newArrayListWithCapacity(count);
        if (this.isMultiTask(signBill)) {
            for (DynamicObject contractTemplate : entryEntity) {
                String contractNo = contractTemplate.getString("contractno");
                String empSignStatus = contractTemplate.getString("entryempsignstatus");

                if (HRStringUtils.isEmpty(contractNo)) {
                    // Entries without a contract number are first registered at the sign service.
                    // If authorisation is needed, its URL is opened and the method stops, and
                    // numbers assigned earlier in this loop are not saved.
                    SignRespParam signRespParam = IHRCSService.getInstance().toSign(signBill, contractTemplate);
                    if (HRStringUtils.isNotEmpty(signRespParam.getAuthUrl())) {
                        formView.openUrl(signRespParam.getAuthUrl());
                        return;
                    }
                    String contractNewNo = signRespParam.getContractNo();
                    contractTemplate.set("contractno", contractNewNo);
                    contractNos.add(contractNewNo);
                } else if (HRStringUtils.equals(empSignStatus, EmpCompSignStatusEnum.TO_SIGN.getValue()) || HRStringUtils.isEmpty(empSignStatus)) {
                    contractNos.add(contractNo);
                } else {
                    LOG.info("contractNo|{} has been signed or signing", contractNo);
                }
            }
            CommonRepository.updateOne("hlcm_contractapplybase", signBill);
        }
        // Three entries with one already signed give two numbers and one batch URL. With zero or
        // one number, or in single-task mode where the list stays empty, empSign runs for the
        // first entry.
        if (contractNos.size() > 1) {
            SignRespParam batchSignUrlResp = IHRCSService.getInstance().getBatchSignUrl(signBill, contractNos);
            formView.openUrl(batchSignUrlResp.getHandSignUrl());
        } else {
            this.empSign(formView, signBill, firstContractTemplate);
        }
    }

    @Override
    public String companySignHandler(DynamicObject signBill) {
        // TX.notSupported runs this outside any caller transaction, so the external sign requests
        // and the status update are not undone if the caller later rolls back.
        TXHandle ignored = TX.notSupported();
        try {
            IHRAppCache cache = HRAppCache.get("hlcm");
            String value = String.valueOf((RequestContext.get().getCurrUserId()));
            long pkValue = signBill.getLong("id");
            // For bill id 1001 the key is "COMPANY_SIGN_1001" and the value is the current user
            // id, kept for 86400 seconds.
            String key = String.format("%s_%d", "COMPANY_SIGN", pkValue);
            cache.put(key, value, 86400);
            LOG.info("put key|{} value|{} into cache", key, value);
            DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");
            if (this.isMultiTask(signBill)) {
                for (DynamicObject contractTemplate : entryEntityCollection) {
                    String compSignStatus = contractTemplate.getString("entrycompsignstatus");
                    // Entries are sent only when their company status is TO_SIGN, SIGN_FAILED or
                    // empty, so a retry after a partial failure sends only the entries still
                    // outstanding.
                    if (!Lists.newArrayList(
                            EmpCompSignStatusEnum.TO_SIGN.getValue(),
                            EmpCompSignStatusEnum.SIGN_FAILED.getValue()
                    ).contains(compSignStatus) && !HRStringUtils.isEmpty(compSignStatus)) {
                        continue;
                    }
                    IHRCSService.getInstance().sign(signBill, contractTemplate);
                }
            } else {
                // In single-task mode one request for the first entry covers the whole bill.
                IHRCSService.getInstance().sign(signBill, entryEntityCollection.get(0));
            }
            this.updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSING);
        } catch (Exception exp) {
            LOG.error("company sign error", exp);
            ignored.markRollback();
            throw new KDBizException(HLCMExceptionUtils.handleException(exp));
        } finally {
            ignored.close();
        }
        return null;
    }

    @Override
    public String completeSignHandler(DynamicObject signBill, DynamicObject nextActivity) {
        // Closes the completion activity. If the workflow goes from P_COMP to P_CHECK, the bill
        // becomes complete-signed and approved; otherwise it is archived here.
        TXHandle txHandle = TX.required();
        try {
            Date signDate = signBill.getDate("signeddate");
            Date actualSignDate = signBill.getDate("actualsigndate");
            // If no actual signing date was recorded, the planned signed date is used as the
            // actual one.
            if (null == actualSignDate) {
                signBill.set("actualsigndate", signDate);
            }
            this.updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSED);
            LOG.info("updateCurrentActivityProcessStatus end.");
            if (!this.isNextTargetActivity(signBill,
                    String.valueOf(SignTabEnum.P_COMP.getActivityId()),
                    String.valueOf(SignTabEnum.P_CHECK.getActivityId()))) {
                this.archiveUpdateSignBill(signBill);
                LOG.info("archive update signBill end.");
            } else {
                signBill.set("signstatus", SignStatusEnum.COMPLETE_SIGN.getCombKey());
                signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
                CommonRepository.updateOne("hlcm_contractapplybase", signBill);
            }
        } catch (Exception e) {
            LOG.error("complete sign error", e);
            txHandle.markRollback();
            throw new KDBizException(HLCMExceptionUtils.handleException(e));
        } finally {
            txHandle.close();
        }
        return null;
    }

    @Override
    public void signFailNotifyHandler(DynamicObject signBill) {
        // Picks the company or employee status fields from the bill's business status: CSIGN
        // selects the company side.
        boolean isCSignActivity = HRStringUtils.equals(
                BusinessStatusEnum.CSIGN.getCombKey(),
                signBill.getString("businessstatus"));
        String empCompSignStatusKey = isCSignActivity ? "entrycompsignstatus" : "entryempsignstatus";
        String billEmpCompSignStatusKey = isCSignActivity ? "compsignstatus" : "empsignstatus";

        DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");
        // Every entry is marked failed, along with the bill-level status and the activity. No
        // transaction is opened here, so the caller's transaction, if any, applies.
        for (DynamicObject entryEntityDy : entryEntityCollection) {
            entryEntityDy.set(empCompSignStatusKey, EmpCompSignStatusEnum.SIGN_FAILED.getValue());
        }
        signBill.set(billEmpCompSignStatusKey, EmpCompSignStatusEnum.SIGN_FAILED.getValue());
        CommonRepository.updateOne("hlcm_contractapplybase", signBill);
        updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSING_FAIL);
    }

    /**
     * 签署失败回调 MulTaskmode
     *
     * @param signBill
     * @param contractNo
     * @param businessType
     */
    @Override
    public void signFailNotifyHandlerMulTaskMode(DynamicObject signBill, String contractNo, String businessType) {
        // The side is chosen from the businessType argument compared with the CSIGN status key,
        // not from the bill.
        boolean isCSignActivity = HRStringUtils.equals(BusinessStatusEnum.CSIGN.getCombKey(), businessType);
        String empCompSignStatusKey = isCSignActivity ? "entrycompsignstatus" : "entryempsignstatus";
        String billEmpCompSignStatusKey = isCSignActivity ? "compsignstatus" : "empsignstatus";

        DynamicObject entryEntityDy = this.getEntryEntityDyByConstractNo(signBill, contractNo);
        entryEntityDy.set(empCompSignStatusKey, EmpCompSignStatusEnum.SIGN_FAILED.getValue());
        CommonRepository.updateOne("hlcm_contractapplyentry", entryEntityDy);
        // The bill-level status is set to failed only for the entry matching signtasknumber, but
        // the activity is marked failed on every call.
        if (HRStringUtils.equals(
                signBill.getString("signtasknumber"),
                contractNo)) {
            signBill.set(billEmpCompSignStatusKey, EmpCompSignStatusEnum.SIGN_FAILED.getValue());
            CommonRepository.updateOne("hlcm_contractapplybase", signBill);
        }
        updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSING_FAIL);
    }

    @Override
    public void cancel(DynamicObject applyBill) {
        // Only the sign way, the entries' contract numbers and the company history are loaded;
        // nothing local is changed, and only the first entry's non-blank contract number is
        // cancelled at the sign service.
        List<String> selectProperties = Lists.newArrayList(
                "signway",
                String.format(Locale.ROOT, "%s.%s", "entryentity", "contractno"),
                "actualsigncompanyhis");

        DynamicObject signBill = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase",
                String.join(",", selectProperties), applyBill.getPkValue());
        if (HRStringUtils.equals(signBill.getString("signway"),
                SignWayEnum.ELECTRONIC.getCombKey())) {
            signBill.getDynamicObjectCollection("entryentity").stream().findFirst()
                    .map(contract -> contract.getString("contractno"))
                    .filter(StringUtils::isNotBlank)
                    .ifPresent(contractNo -> IHRCSService.getInstance().cancel(signBill, contractNo));
        }
    }

    @Override
    public String confirmArchiveHandler(DynamicObject signBill) {
        // Closing the activity and archiving the bill share one transaction, so a save failure
        // undoes both.
        TXHandle txHandle = TX.required();
        try {
            LOG.info("confirmArchiveHandler start");
            this.updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSED);
            this.archiveUpdateSignBill(signBill);
            LOG.info("confirmArchiveHandler end");
        } catch (Exception e) {
            LOG.error("confirm archive error", e);
            txHandle.markRollback();
            throw new KDBizException(HLCMExceptionUtils.handleException(e));
        } finally {
            txHandle.close();
        }
        return null;
    }

    @Override
    public boolean isAbleBeginSign(ActivityStatusEnum activityStatusEnum) {
        return ABLE_BEGIN_SIGN_ACTIVITY_STATUS_SET.contains(activityStatusEnum);
    }

    @Override
    public String permissionValidate(IFormView formView, String operateKey, String operateName, String appId) {
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        String formId = formShowParameter.getFormId();
        // The form id selects the sign tab, which gives the form's display name and the list form
        // id used by every permission check below.
        SignTabEnum signTabEnum = SignTabEnum.getSignEnum(formId);

        String formName = signTabEnum.getFormName().loadKDString();  //获得当前元数据名称
        String listFormId = signTabEnum.getListFormId(); //获得签署列表页面标识
        // 获取关联的活动ID， 可能为空
        DynamicObject activity = CommonRepository.queryOne(
                "hlcm_activity", "id",
                new QFilter[]{new QFilter("signapply.id",
                        "=", formView.getModel().getDataEntity().getPkValue())});
        Object activityId = HRObjectUtils.isEmpty(activity) ? null : activity.get("id");
        // true-有对应页面权限，或者不需要验证页面权限
        boolean permissionResult = true;
        // true-有对应数据规则权限，或者不需要验证数据规则权限
        boolean dataRuleResult = true;
        // Unknown operation keys leave both flags true, so the method returns null. "archive" and
        // "confirmarchive" share the same checks.
        switch (operateKey) {
            case "refresh":
                // 全部列表不校验刷新权限
                if (!SignTabEnum.E_ALL.getListFormId().equals(listFormId)) {
                    permissionResult = SignListPermissionUtils.checkRefreshPermission(listFormId);
                    dataRuleResult = SignListPermissionUtils.checkRefreshDataRulePermission(listFormId, activityId, appId);
                }
                break;
            case "stopsign":
                permissionResult = SignListPermissionUtils.checkStopSignPermission(listFormId);
                dataRuleResult = SignListPermissionUtils.checkStopSignDataRulePermission(listFormId, activityId, appId);
                break;
            case "beginsign":
                permissionResult = SignListPermissionUtils.checkBeginSignPermission(listFormId);
                dataRuleResult = SignListPermissionUtils.checkBeginSignDataRulePermission(listFormId, activityId, appId);
                break;
            case "compsign":
                permissionResult = SignListPermissionUtils.checkCompSignPermission(listFormId);
                dataRuleResult = SignListPermissionUtils.checkCompSignDataRulePermission(listFormId, activityId, appId);
                break;
            case "companysign":
                permissionResult = SignListPermissionUtils.checkCSignSignPermission(listFormId);
                dataRuleResult = SignListPermissionUtils.checkCSignSignDataRulePermission(listFormId, activityId, appId);
                break;
            case "archive":
            case "confirmarchive":
                permissionResult = SignListPermissionUtils.checkArchiveSignPermission(listFormId);
                dataRuleResult = SignListPermissionUtils.checkArchiveSignDataRulePermission(listFormId, activityId, appId);
                break;
            default:
                break;
        }
        // 不拦截，记录日志并返回错误信息
        String errorInfo = null;
        // A failed menu permission is reported before a failed data rule. Both only log and return
        // the message; null means the operation may go ahead. The two messages place form name and
        // operation name in opposite order.
        if (!permissionResult) {
            // 无“XX列表”的“XX按钮权限，请联系管理员”
            errorInfo = String.format(Locale.ROOT,
                    ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。",
                            "SignManageServiceImpl_14",
                            "hr-hlcm-business", new Object[0]),
                    formName, operateName);
            OperationLogUtils.writeLog(formShowParameter, operateKey, operateName,
                    new kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge("越权访问：%s。", "SignManageServiceImpl_15",
                            "hr-hlcm-business"), errorInfo);
        } else if (!dataRuleResult) {
            // 很抱歉，您没有“XX按钮”的“XX按钮”的数据规则权限，请联系管理员。
            errorInfo = String.format(Locale.ROOT,
                    ResManager.loadKDString("很抱歉，您没有“%1$s”“%2$s”的数据规则权限，请联系管理员。",
                            "SignManageServiceImpl_17",
                            "hr-hlcm-business", new Object[0]),
                    operateName, formName);
            OperationLogUtils.writeLog(formShowParameter, operateKey, operateName,
                    new kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge("很抱歉，您没有“%1$s”“%2$s”的数据规则权限，请联系管理员。", "SignManageServiceImpl_17",
                            "hr-hlcm-business"), operateName, formName);
        } else {
            LOG.info("permissionResult is true,dataRuleResult is true");
        }
        return errorInfo;
    }

    @Override
    public void initPrompt(IFormView formView, Long promptId, String htmlApKey) {
        // Fetches HTML for the prompt id and replaces the control's metadata with an HTML control
        // of the same key, laid out vertically.
        String content = IHRCSService.getInstance().getContent(promptId);
        HtmlAp htmlAp = new HtmlAp();
        htmlAp.setKey(htmlApKey);
        // 直接使用html设置内容
        htmlAp.setHtmlContent(content);
        // 纵向布局
        htmlAp.setDirection("column");
        formView.updateControlMetadata(htmlApKey, htmlAp.createControl());
    }

    private void updateCurrentActivityProcessStatus(DynamicObject signBill, ProcessStatusEnum processStatusEnum) {
        // Bills without an activity instance are logged and left alone rather than failing.
        DynamicObject activityIns = signBill.getDynamicObject("activityins");
        if (HRObjectUtils.isEmpty(activityIns)) {
            LOG.info("activityIns is empty");
            return;
        }
        long activityInsId = activityIns.getLong("id");
        this.updateCurrentActivityProcessStatus(activityInsId, processStatusEnum);
    }

    private void updateCurrentActivityProcessStatus(long activityInsId, ProcessStatusEnum processStatusEnum) {
        // The activity row is found by its activity-instance id; a missing row is only warned
        // about.
        DynamicObject activity = CommonRepository.queryOne("hlcm_activity", GET_ACTIVITY_SELECT_PROPERTIES,
                new QFilter[]{new QFilter("activityins.id", "=", activityInsId)});
        if (HRObjectUtils.isEmpty(activity)) {
            LOG.warn("can not find activity activityInsId|{}", activityInsId);
            return;
        }
        activity.set("processstatus", processStatusEnum.getValue());
        activity.set("processtime", new Date());
        CommonRepository.updateOne("hlcm_activity", activity);
    }

    public void archiveUpdateSignBill(DynamicObject signBill) {
        // Archiving sets business status, handle status, sign status and both sides' sign
        // statuses, and clears the deadline.
        signBill.set("businessstatus", BusinessStatusEnum.ARCHIVE.getCombKey());
        signBill.set("handlestatus", HandleStatusEnum.ARCHIVE.getCombKey());
        signBill.set("signstatus", SignStatusEnum.COMPLETE_SIGN.getCombKey());
        String businessType = signBill.getString("businesstype");
        // STOP-type bills keep their current billstatus; every other type becomes STATUS_PASS.
        if (!BusinessTypeEnum.STOP.getCombKey().equals(businessType)) {
            signBill.set("billstatus", BillStatusEnum.STATUS_PASS.getCode());
        }
        signBill.set("deadline", null);
        signBill.set("empsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
        signBill.set("compsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());

        CommonRepository.updateOne("hlcm_contractapplybase", signBill);
    }

    /**
     * 设置签署单基础导出模板信息
     *
     * @param exportData     导出的字段数据Map
     * @param dynamicObject  签署单基础信息
     * @param errorInfo      校验错误信息
     */
    private void setSignBillBaseExcelData(Map<String, Object> exportData, DynamicObject dynamicObject,
                                          String errorInfo) {
        // The id is stored for matching rows even though no header column uses it.
        exportData.put("id", dynamicObject.getLong("id"));
        exportData.put("empname", dynamicObject.getString("empname"));
        exportData.put("empnumber", dynamicObject.getString("empnumber"));
        DynamicObject actualSignCompany = dynamicObject.getDynamicObject("actualsigncompany");
        if (!HRObjectUtils.isEmpty(actualSignCompany)) {
            exportData.put("actualsigncompany",
                    actualSignCompany.getString("name"));
        }
        exportData.put("contractnumber", dynamicObject.getString("contractnumber"));
        Date signedDate = dynamicObject.getDate("signeddate");
        // A missing signing date leaves no cell value instead of formatting null.
        if (signedDate != null) {
            exportData.put("signeddate", HRDateTimeUtils.formatDate(signedDate));
        }
        String billStatusName = BillStatusEnum.getValueByKey(dynamicObject.getString("billstatus"));
        exportData.put("billstatus", billStatusName);
        // 是否合法的校验
        if (!HRStringUtils.isEmpty(errorInfo)) {
            exportData.put("islegal", this.getValidateIsLegalFieldValue(false));
            exportData.put("reason", errorInfo);
        } else {
            exportData.put("islegal", this.getValidateIsLegalFieldValue(true));
        }
    }

    /**
     * 设置合同废止/终止单据导出模板信息
     *
     * @param exportData     导出的字段数据Map
     * @param dynamicObject  签署单基础信息
     * @param errorInfo      校验错误信息
     */
    private void setExcelDataForContractCancelAndStop(Map<String, Object> exportData, DynamicObject dynamicObject,
                                                      String errorInfo) {
        // Differs from setSignBillBaseExcelData by adding the bill number and leaving out the
        // signing date, matching the cancel/end header.
        exportData.put("id", dynamicObject.getLong("id"));
        exportData.put("empname", dynamicObject.getString("empname"));
        exportData.put("empnumber", dynamicObject.getString("empnumber"));
        DynamicObject actualSignCompany = dynamicObject.getDynamicObject("actualsigncompany");
        if (!HRObjectUtils.isEmpty(actualSignCompany)) {
            exportData.put("actualsigncompany",
                    actualSignCompany.getString("name"));
        }
        exportData.put("billno", dynamicObject.getString("billno"));
        exportData.put("contractnumber", dynamicObject.getString("contractnumber"));
        String billStatusName = BillStatusEnum.getValueByKey(dynamicObject.getString("billstatus"));
        exportData.put("billstatus", billStatusName);
        // 是否合法的校验
        if (!HRStringUtils.isEmpty(errorInfo)) {
            exportData.put("islegal", this.getValidateIsLegalFieldValue(false));
            exportData.put("reason", errorInfo);
        } else {
            exportData.put("islegal", this.getValidateIsLegalFieldValue(true));
        }
    }

    private String getValidateIsLegalFieldValue(boolean isLegal) {
        return isLegal ? ResManager.loadKDString("是", "SignManageServiceImpl_0", "hr-hlcm-business", new Object[0])
                : ResManager.loadKDString("否", "SignManageServiceImpl_1", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public void refreshPersonInfo(DynamicObject signBill) {
        // 刷新人员信息
        Long assignmentId = signBill.getDynamicObject("assignment").getLong("id");
        Map<String, Object> personInfo = ContractSignUtils.getPersonInfoByAssignment(assignmentId);
        signBill.set("empname", personInfo.get("empname"));
        signBill.set("empnumber", personInfo.get("empnumber"));
        signBill.set("postype", personInfo.get("postype"));
        signBill.set("entrydate", personInfo.get("entrydate"));

        signBill.set("baselocation", personInfo.get("location_id"));
        signBill.set("nation", personInfo.get("nationality_id"));

        // Probation fields are copied only when the period is non-null and non-zero and an end
        // date exists. The stored end date is one day before the returned probationenddate, per
        // HRDateTimeUtils.getBeforeDay.
        Integer probationPeriod = (Integer) personInfo.get("probationperiod");
        Date preRegularDate = (Date) personInfo.get("probationenddate");
        if (!Objects.isNull(probationPeriod) && probationPeriod != 0 && !Objects.isNull(preRegularDate)) {
            signBill.set("probationstartdate", personInfo.get("probationstartdate"));
            signBill.set("probationenddate", HRDateTimeUtils.getBeforeDay(preRegularDate));
            signBill.set("probationperiod", personInfo.get("probationperiod"));
            signBill.set("probationunit", personInfo.get("probationperiodunit"));
            // The stored text joins the number and the unit's label, for example 3 followed by the
            // unit name. The casts require an Integer period and a String unit.
            signBill.set("probationperiodunit",
                    personInfo.get("probationperiod") + ProbationUnitEnum
                            .getValueByKey((String) personInfo.get("probationperiodunit")));
        }

        signBill.set("householdregister", personInfo.get("householdregister"));
        signBill.set("residentialaddress", personInfo.get("residentialaddress"));

        // Each org and position value is stored twice: as a history version from IHbpmService and
        // as the current id. The casts require Long values.
        Long companyId = (Long) personInfo.get("signedcompany");
        IHbpmService instance = IHbpmService.getInstance();
        signBill.set("signedcompanyhis", instance.getAdminOrgHis(companyId));
        signBill.set("curcompany", companyId);
        Long departmentId = (Long) personInfo.get("department");
        signBill.set("departmenthis", instance.getAdminOrgHis(departmentId));
        signBill.set("curdept", departmentId);
        Long positionId = (Long) personInfo.get("position");
        signBill.set("postionhis", instance.getPosHis(positionId));
        signBill.set("curpostion", positionId);
        Long jobId = (Long) personInfo.get("job");
        signBill.set("job", instance.getJobHis(jobId));
        signBill.set("curjob", jobId);
        // 更新人员附属信息
        Long orgId = (Long) personInfo.get("org_id");
        signBill.set("ermanorg", orgId);
        Long affiliateAdminOrgId = (Long) personInfo.get("affiliateadminorg_id");
        signBill.set("adminororg", affiliateAdminOrgId);
        Long empGroupId = (Long) personInfo.get("empgroup_id");
        signBill.set("ermanperorg", empGroupId);
        CommonRepository.updateOne("hlcm_contractapplybase", signBill);
    }

    /**
     * 更新生成pdf的URL
     */
    @Override
    public void updateSignDocUrl(DynamicObject signBill, List<String> downloadUrlList, String attachmentKey) {
        // The public variant saves the bill after each stored document.
        this.updateSignDocUrl(signBill, downloadUrlList, attachmentKey, true);
    }

    private void updateSignDocUrl(DynamicObject signBill, List<String> downloadUrlList,
                                  String attachmentKey, boolean update) {
        LOG.info("downloadUrlList:{}", downloadUrlList);
        DynamicObjectCollection entryCollection = signBill.getDynamicObjectCollection("entryentity");
        // URLs are paired with entries by position. With three entries and two URLs the first two
        // are updated and the third is logged as a size mismatch; extra URLs are ignored.
        AtomicInteger increment = new AtomicInteger();
        for (DynamicObject contract : entryCollection) {
            int index = increment.getAndIncrement();
            if (index >= downloadUrlList.size()) {
                LOG.error("entryCollection size|{} downloadUrlList size|{}", entryCollection.size(), downloadUrlList.size());
                break;
            }
            String downloadUrl = downloadUrlList.get(index);
            this.updateOneSignDocUrl(signBill, downloadUrl, attachmentKey, contract, update);
        }
    }

    public void updateOneSignDocUrl(DynamicObject signBill, String downloadUrl, String attachmentKey,
                                    DynamicObject contract, boolean updateBill) {
        LOG.info("downloadUrl:{}", downloadUrl);
        // An empty URL leaves the entry unchanged, with a warning only.
        if (HRStringUtils.isEmpty(downloadUrl)) {
            LOG.warn("downloadUrl is empty");
            return;
        }

        // Uses the same contract-number fallback as document generation so the PDF name matches.
        String contractNumber = contract.getString("entrycontractnumber");
        if (HRStringUtils.isEmpty(contractNumber)) {
            contractNumber = signBill.getString("contractnumber");
        }
        if (HRStringUtils.isEmpty(contractNumber)) {
            contractNumber = signBill.getDynamicObject("oldcontract").getString("number");
        }
        // 员工姓名-合同编号-合同模板名称.pdf
        String fileName = signBill.getString("empname") + "-" + contractNumber + "-"
                + contract.getDynamicObject("contracttemplate").getString("name") +
                ".pdf";
        final String newSignDocUrl;

        // A "docId:" prefix (six characters) means the rest, trimmed, is used directly as the
        // document reference without any download; "docId: abc " gives "abc".
        if (downloadUrl.startsWith("docId:")) {
            newSignDocUrl = HRStringUtils.trim(downloadUrl.substring(6));
            if (HRStringUtils.isEmpty(newSignDocUrl)) {
                LOG.warn("newSignDocUrl is empty");
                return;
            }
        } else {
            // Any other value is treated as a URL to download and upload into attachment storage.
            newSignDocUrl = getSignDocIdFormHttp(signBill, downloadUrl, contract, fileName);
        }
        LOG.info("newSignDocUrl:{}", newSignDocUrl);
        if (HRStringUtils.isEmpty(newSignDocUrl)) {
            throw new KDBizException("pdf file path is incorrect");
        }
        contract.set("presigndocurl", newSignDocUrl);
        // The bill's signfile follows only the entry whose contractno equals signtasknumber.
        if (HRStringUtils.equals(
                signBill.getString("signtasknumber"),
                contract.getString("contractno"))) {
            signBill.set("signfile", newSignDocUrl);
        }
        if (updateBill) {
            CommonRepository.updateOne("hlcm_contractapplybase", signBill);
        }
        // An attachment record is written under the given panel key (for example "empsignnotify"),
        // with the current time as the signing date.
        writeAttachment(newSignDocUrl, attachmentKey, signBill.getPkValue(), fileName, new Date());
    }

    private String getSignDocIdFormHttp(DynamicObject signBill, String downloadUrl,
                                        DynamicObject contract, String fileName) {
        try {
            // Connect and pool-wait limits are 3 seconds and the read limit 60 seconds; redirects
            // are followed.
            HttpClient httpClient = HttpClientUtils.wrapperHttpClient(3000, 60000);

            URL url = new URL(downloadUrl);
            HttpGet httpGet = new HttpGet(url.toURI());
            httpGet.setHeader("User-Agent", USER_AGENT);
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(3000)
                    .setConnectionRequestTimeout(3000)
                    .setSocketTimeout(60000)
                    .setRedirectsEnabled(true)
                    .build();
            httpGet.setConfig(requestConfig);
            // 执行get请求
            HttpResponse response = httpClient.execute(httpGet);

            // try-with-resources closes the response stream after the upload. The inner and outer
            // catches both turn any failure into the same localized upload error.
            try (InputStream inputStream = response.getEntity().getContent()) {
                LOG.info("SignManageServiceImpl#updateSignDocUrl#response={}", response);
                FileService fileService = FileServiceFactory.getAttachmentFileService();
                RequestContext requestContext = RequestContext.get();
                String pathParam = FileNameUtils.getAttachmentFileName(
                        requestContext.getTenantId(),
                        requestContext.getAccountId(),
                        "hlcm",
                        "hlcm_contractapplybase",
                        contract.getString("id"),
                        fileName);
                // The file is stored under the entry's id path with the signed-PDF name, and
                // tagged with app "hlcm" and the bill id.
                FileItem item = new FileItem(fileName, pathParam, inputStream);
                item.setAppId("hlcm");
                item.setFId(signBill.getString("id"));
                String oldSignDocUrl = contract.getString("presigndocurl"); //旧路径
                String newSignDocUrl = fileService.upload(item); //新路径
                if (HRStringUtils.isEmpty(newSignDocUrl)) {
                    throw new KDBizException("pdf file path is incorrect");
                }
                LOG.info("upload pathParam:{},oldSignDocUrl:{},newSignDocUrl:{}", pathParam, oldSignDocUrl, newSignDocUrl);
                FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
                String decodeOldSignDocUrl = attachFileServiceExt.getRealPath(oldSignDocUrl);
                String decodeNewSignDocUrl = attachFileServiceExt.getRealPath(newSignDocUrl);
                LOG.info("upload pathParam:{},decodeOldSignDocUrl:{},decodeNewSignDocUrl:{}",
                        pathParam, decodeOldSignDocUrl, decodeNewSignDocUrl);
                // The previous file is deleted only when its real path differs from the new one,
                // so re-uploading to the same path does not remove the file just written.
                if (!HRStringUtils.equals(decodeOldSignDocUrl, decodeNewSignDocUrl)) {
                    fileService.delete(oldSignDocUrl);
                }
                return newSignDocUrl;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                throw new KDBizException(
                        ResManager.loadKDString(
                                "上传文件失败",
                                "SignManageServiceImpl_19",
                                "hr-hlcm-business", new Object[0])
                );
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KDBizException(
                    ResManager.loadKDString(
                            "上传文件失败",
                            "SignManageServiceImpl_19",
                            "hr-hlcm-business", new Object[0])
            );
        }
    }

    private DynamicObject addNewSignContract(DynamicObject contract, DynamicObject invalidateRecord, DynamicObject oldSignContract) {
        DynamicObjectCollection entity = contract.getDynamicObjectCollection("entryentity");
        DynamicObject newSignContract = entity.addNew();
        newSignContract.set("texthis", invalidateRecord.getLong("contracttemplate.vid"));
        newSignContract.set("contracttemplate", invalidateRecord.getDynamicObject("contracttemplate"));
        newSignContract.set("opperson", oldSignContract.getDynamicObject("opperson"));
        newSignContract.set("opdate", new Date());
        newSignContract.set("contractno", oldSignContract.getString("contractno"));
        return newSignContract;
    }

    @Override
    public void archiveAfterTransaction(DynamicObject... signBills) {
        // An empty argument list does nothing. The bills are re-queried by id so history change
        // and both status syncs read the stored state, and they run in that order.
        if (signBills.length == 0) {
            return;
        }
        LOG.info("archiveAfterTransaction begin");
        DynamicObject[] dynamicObjects = CommonRepository.queryByIds("hlcm_contractapplybase", null,
                Arrays.stream(signBills).map(signBill -> signBill.getLong("id")).collect(Collectors.toList()));
        IContractHisModel.getInstance().hisVersionChange(dynamicObjects);
        SyncStartStatusService.getInstance().syncSignBillHandleStatusToPreWarn(dynamicObjects);
        SyncStartStatusService.getInstance().syncHirePersonStartStatus(dynamicObjects);
        LOG.info("archiveAfterTransaction end");
    }

    /**
     * 终止流程处理
     *
     * @param employeeIds       雇员id列表
     * @param protocolTypes     协议类型列表
     * @param terminateCauseId 终止原因id
     */
    @Override
    public void abandonSignProcess(List<Long> employeeIds, List<String> protocolTypes,
                                   Long terminateCauseId) {
        // 雇员id和协议类型匹配，且处理状态为处理中的单据，都需要终止掉
        QFilter[] filters = {new QFilter("employee", "in", employeeIds),
                new QFilter("protocoltype", "in", protocolTypes),
                new QFilter("handlestatus", "=", HandleStatusEnum.PROCESSIN.getCombKey())};
        // Only bills still in processing that match both an employee and a protocol type are
        // terminated.
        DynamicObject[] signBills = HLCMCommonRepository.queryDynamicObjects("hlcm_contractapplyhandle",
                String.join(",", "id", "businesstype", "employee", "protocoltype"),
                filters);
        // 如果单据列表为空，则直接结束
        if (signBills.length == 0) {
            return;
        }
        this.executeTermOperate(signBills, terminateCauseId);
    }

    /**
     * 执行终止操作
     *
     * @param signBills      待终止的签署单
     * @param terminateCauseId 终止原因
     */
    private void executeTermOperate(DynamicObject[] signBills, Long terminateCauseId) {
        // The cause id is passed as a string option; a null cause becomes "null".
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("terminateReason", String.valueOf(terminateCauseId));

        Long[] signBillIds = Stream.of(signBills)
                .map(signBill -> signBill.getLong("id"))
                .toArray(Long[]::new);

        OperationResult terminateResult = OperationServiceHelper.executeOperate("terminate",
                "hlcm_contractapplyhandle", signBillIds, operateOption);
        // Hire-person status is synced only when the whole terminate operation reports success.
        if (terminateResult.isSuccess()) {
            SyncStartStatusService.getInstance().syncHirePersonStartStatus(signBills);
        }
    }

    /**
     * 写入附件
     *
     * @param signDocUrl     附件URL
     * @param attachmentKey  附件面板key
     * @param pkId           单据主键
     * @param fileName       文件名
     * @param signDate       签署date日期
     */
    private void writeAttachment(String signDocUrl, String attachmentKey, Object pkId, String fileName, Date signDate) {
        // pkId must be non-null because toString is called on it.
        String pkIdString = pkId.toString();
        LOG.info("start writeAttachment url|{},panelAttachment|{},pkId|{}", signDocUrl, attachmentKey, pkIdString);
        AttachmentUtils.writeAttachment(attachmentKey, "hlcm_signattachment", pkIdString,
                signDocUrl, fileName, signDate);
        LOG.info("writeAttachment success");
    }

    /**
     * Prefers the activity row of the given sign tab for this bill. If there is no such row, or
     * its instance id is 0, the bill's own activityins id is returned instead.
     */
    private long getCurActivityInsId(DynamicObject signBill, SignTabEnum signTabEnum) {
        QFilter[] filters = {
                new QFilter("activityins.activity.id", "=", signTabEnum.getActivityId()),
                new QFilter("signapply", "=", signBill.getLong("id"))
        };
        DynamicObject activityInsDy = HLCMCommonRepository.queryDynamicObject("hlcm_activity",
                "activityins.id", filters);
        long signBillActivityInsId = signBill.getLong("activityins.id");
        if (HRObjectUtils.isEmpty(activityInsDy)) {
            // 查不到活动时取单据上的活动实例
            LOG.info("getCurActivityInsId from signBill activityInsId|{}", signBillActivityInsId);
            return signBillActivityInsId;
        }
        long activityInsId = activityInsDy.getLong("activityins.id");
        if (0 == activityInsId) {
            // 活动上没有活动实例时取单据上的活动实例
            LOG.info("getCurActivityInsId from signBill activityInsId|{}", signBillActivityInsId);
            return signBillActivityInsId;
        }
        LOG.info("getCurActivityInsId from Activity activityInsId|{}", activityInsId);
        return activityInsId;
    }

    private String handleException(Exception exp) {
        String message = exp.getMessage();
        return HRStringUtils.isEmpty(message) ? "System error" : message;
    }

    /**
     * 初始化签署状态 初始化待签署状态
     *
     * @param signBill
     */
    public void initSignStatus(DynamicObject signBill) {
        // Resets both sides of every entry and of the bill to TO_SIGN, records the sign mode, then
        // lets handleSignStatus mark sides that need no signature.
        DynamicObjectCollection entryCollection = signBill.getDynamicObjectCollection("entryentity");
        entryCollection.forEach(entry -> {
            entry.set("entryempsignstatus", EmpCompSignStatusEnum.TO_SIGN.getValue());
            entry.set("entrycompsignstatus", EmpCompSignStatusEnum.TO_SIGN.getValue());
        });
        // entry和主单的状态要一致
        signBill.set("empsignstatus", EmpCompSignStatusEnum.TO_SIGN.getValue());
        signBill.set("compsignstatus", EmpCompSignStatusEnum.TO_SIGN.getValue());

        signBill.set("signmode", this.getSignMode());
        this.handleSignStatus(signBill);
    }

    /**
     * 根据电签模板签署方式，设置单据和分录的签署状态
     *
     * @param signBill
     */
    private void handleSignStatus(DynamicObject signBill) {
        // Only electronic bills with entries are adjusted.
        String signWay = signBill.getString("signway");
        if (!HRStringUtils.equals(signWay, SignWayEnum.ELECTRONIC.getCombKey())) {
            return;
        }
        DynamicObjectCollection rows = signBill.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(rows)) {
            return;
        }
        // Sign types come from each entry's e-contract template; if one id appears twice, the
        // first value is kept.
        Object[] eContemplateIds = rows.stream()
                .map(row -> row.getLong("contracttemplate.econtemplate.id"))
                .toArray();
        DynamicObject[] eContemplateDys = HLCMCommonRepository.queryDynamicObjectByPks("hrcs_econtemplate", "signtype", eContemplateIds);
        Map<Long, String> eContemplateSignTypeMap = Arrays.stream(eContemplateDys).collect(
                Collectors.toMap(
                        item -> item.getLong("id"),
                        item -> item.getString("signtype"),
                        (v1, v2) -> v1));
        for (DynamicObject row : rows) {
            long contemplateId = row.getLong("contracttemplate.econtemplate.id");
            String signType = eContemplateSignTypeMap.get(contemplateId);
            // Bill-level statuses change only for the entry whose template equals the bill's
            // "contractemplate".
            boolean isTop = row.getLong("contracttemplate.id") == signBill.getLong("contractemplate.id");
            // signType "1" marks the employee side NOT_NEED_SIGN and "2" the company side; any
            // other value leaves both sides at TO_SIGN.
            if (HRStringUtils.equals(signType, "1")) {
                row.set("entryempsignstatus", EmpCompSignStatusEnum.NOT_NEED_SIGN.getValue());
                if (isTop) {
                    signBill.set("empsignstatus", EmpCompSignStatusEnum.NOT_NEED_SIGN.getValue());
                }
            }
            if (HRStringUtils.equals(signType, "2")) {
                row.set("entrycompsignstatus", EmpCompSignStatusEnum.NOT_NEED_SIGN.getValue());
                if (isTop) {
                    signBill.set("compsignstatus", EmpCompSignStatusEnum.NOT_NEED_SIGN.getValue());
                }
            }
        }
    }

    /**
     * 获取合同签署一个回接口一个契约还是一个回接口多个契约
     *
     * @return 签署模式
     */
    private String getSignMode() {
        // Batch modes apply only when the sign service supports them. "merge_task" gives
        // BATCH_MULTASK and "single_task" gives BATCH_ONETASK; any other value, or no batch
        // support, gives NO_BATCH.
        if (IHRCSService.getInstance().isSupportBatchSign()) {
            String signModeVal = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("hlcm_sign_mode");
            signModeVal = HRStringUtils.trim(signModeVal);
            if (HRStringUtils.equals(signModeVal, "merge_task")) {
                return SignModeEnum.BATCH_MULTASK.getValue();
            } else if (HRStringUtils.equals(signModeVal, "single_task")) {
                return SignModeEnum.BATCH_ONETASK.getValue();
            }
        }
        return SignModeEnum.NO_BATCH.getValue();
    }

    /**
     * 是否生成PDF格式合同
     *
     * @return 是否需要转PDF格式
     */
    @Override
    public boolean isToPDF() {
        // Only an explicit "false" (trimmed, any case) turns PDF off; null, empty or other values
        // keep PDF output.
        String isToPDF = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("hlcm_sign_by_pdf");
        isToPDF = HRStringUtils.trim(isToPDF);
        LOG.info("hlcm_sign_by_pdf isToPDF|{}", isToPDF);
        return !HRStringUtils.equalsIgnoreCase("false", isToPDF);
    }

    /**
     * @param signBill 签署单据
     * @return 当前任务是一个回接口一个契约还是一个回接口多个契约
     */
    @Override
    public boolean isMultiTask(DynamicObject signBill) {
        // A one-entry bill is treated as single-task even when its mode is BATCH_MULTASK.
        String signMode = signBill.getString("signmode");
        DynamicObjectCollection entryEntity = signBill.getDynamicObjectCollection("entryentity");
        return HRStringUtils.equals(signMode, SignModeEnum.BATCH_MULTASK.getValue()) && entryEntity.size() > 1;
    }

    /**
     * 废止合同方法，打开电子签署页面完成作废合同操作
     *
     * @param formView            前端页面对象
     * @param contractId          作废合同的ID
     * @param contractTemplateId 合同模板ID
     */
    @Override
    public void invalidateContract(IFormView formView, String contractId, String contractTemplateId) {
        // The transaction is opened before the first log line. Errors are shown on the view,
        // marked for rollback and rethrown.
        TXHandle txHandle = TX.required();
        LOG.info("===SignManageServiceImpl.invalidateContract begin===");
        try {
            LOG.info("===SignManageServiceImpl.invalidateContract contractId:{},contractTemplateId:{}===", contractId, contractTemplateId);
            // The contract is loaded through the service instance from getInstance, and the
            // template is queried by its numeric id.
            DynamicObject contract = ISignManageService.getInstance().loadCurUserContract(contractId);
            DynamicObject contractTemplate = CommonRepository
                    .queryById("hlcm_contracttemplate", null, (Long.parseLong(contractTemplateId)));
            SignRespParam signRespParam = IHRCSService.getInstance().abolish(contract, contractTemplate);
            formView.openUrl(HRStringUtils.isEmpty(signRespParam.getAuthUrl()) ? signRespParam.getHandSignUrl() : signRespParam.getAuthUrl());
        } catch (Exception exp) {
            LOG.error("===SignManageServiceImpl.invalidateContract error===", exp);
            txHandle.markRollback();
            formView.showErrorNotification(HLCMExceptionUtils.handleException(exp));
            throw new KDBizException(HLCMExceptionUtils.handleException(exp));
        } finally {
            txHandle.close();
        }
        LOG.info("===SignManageServiceImpl.invalidateContract end===");
    }

    /**
     * 获取作废合同集ID 对应的单据体
     *
     * @param id 作废合同集ID
     * @return 作废合同集ID对应单据体（hlcm_contractsource）
     */
    @Override
    public DynamicObject loadCurUserContract(String id) {
        // Looks the contract source up by id only; unlike loadCurUserSignBill, no employee filter
        // is applied.
        DynamicObject signBill;
        if (HRStringUtils.isEmpty(id)) {
            throw new KDBizException(
                    ResManager.loadKDString("参数错误",
                            "SignManageServiceImpl_13",
                            "hr-hlcm-business", new Object[0])
            );
        }
        QFilter[] filters = {
                new QFilter("id", "=", Long.parseLong(id))
        };
        // hlcm_contractsource
        signBill = CommonRepository.queryOne("hlcm_contractsource", null, filters);
        if (HRObjectUtils.isEmpty(signBill)) {
            throw new KDBizException(
                    ResManager.loadKDString("未找到合同单据。",
                            "SignManageServiceImpl_12",
                            "hr-hlcm-business", new Object[0])
            );
        }
        return signBill;
    }

    /**
     * 获得签署单的下一活动
     *
     * @param signBill
     * @return
     */
    @Override
    public Map<String, List<String>> getNextActivities(DynamicObject signBill) {
        if (signBill == null) {
            return Collections.emptyMap();
        }
        // Process window records for the bill come back in order, which the LinkedHashMap keeps;
        // only node ids containing "HRActivity" are kept.
        List<Map<String, Object>> processWindowRecords = WorkflowServiceHelper.getProcessWindowRecords(String.valueOf(signBill.getLong("id")));
        Map<String, List<String>> processNodeRelationMap = new LinkedHashMap<>(16);
        // for循环就按顺序得到结果
        for (Map<String, Object> processWindowRecord : processWindowRecords) {
            String nodeId = (String) processWindowRecord.get("nodeId");
            // 审批记录中除了活动节点还有其他节点，需要过滤出活动节点
            if (nodeId.contains("HRActivity")) {
                List<String> nextNodeList = (List<String>) processWindowRecord.get("nextNode");
                processNodeRelationMap.put(nodeId, nextNodeList);
            }
        }

        if (processNodeRelationMap.isEmpty()) {
            return Collections.emptyMap();
        }

        // 获取工作流活动节点和数据库节点id映射关系
        List<WFFlowElement> elements = WorkflowServiceHelper.getProcessElements(signBill, null);
        Map<String, List<String>> nodeRelationMap = new LinkedHashMap<>(16);
        List<String> nextNodeListTmp = null;
        // 防止二次遍历
        Map<String, String> wfActivityIdMap = new HashMap<>(16);

        if (!kd.bos.util.CollectionUtils.isEmpty(elements)) {
            for (WFFlowElement element : elements) {
                if (!HRStringUtils.equals("HRActivity", element.getType())) {
                    continue;
                }
                if ((Object) element instanceof WFAuditTask) {
                    WFAuditTask wfAuditTask = (WFAuditTask) (Object) element;
                    String wfActivityId = getWFActivityId(wfAuditTask);
                    String nodeId = element.getId();
                    wfActivityIdMap.put(nodeId, wfActivityId);
                }
            }
        }
        // 将流程节点关系转换为活动ID关系
        for (Map.Entry<String, List<String>> processNodeEntry : processNodeRelationMap.entrySet()) {
            String processNode = processNodeEntry.getKey();
            String wfActivityId = wfActivityIdMap.get(processNode);
            // 过滤掉没有对应签署活动ID的节点
            if (!HRStringUtils.isNotEmpty(wfActivityId)) {
                continue;
            }
            List<String> processNextNodeList = processNodeEntry.getValue();
            // A node with no next nodes ends the whole conversion (break), so nodes recorded after
            // it are not added even if they have successors.
            if (processNextNodeList == null || processNextNodeList.size() == 0) {
                break;
            }
            nextNodeListTmp = new ArrayList<>(processNextNodeList.size());
            // 转换为数据库ID
            for (String processNextNode : processNextNodeList) {
                String nextWfActivityId = wfActivityIdMap.get(processNextNode);
                if (HRStringUtils.isNotEmpty(nextWfActivityId)) {
                    nextNodeListTmp.add(nextWfActivityId);
                }
            }
            // Next nodes without a stored activity id are dropped, so a kept node may map to an
            // empty list.
            nodeRelationMap.put(wfActivityId, nextNodeListTmp);
        }
        LOG.info("nodeRelationMap:{}", nodeRelationMap);
        return nodeRelationMap;
    }

    // 获得数据库的活动ID
    private static String getWFActivityId(WFAuditTask wfAuditTask) {
        // The first custom parameter whose number contains "SIGN" gives the id; none gives "".
        Optional<WFCustomParam> customParamOptional =
                wfAuditTask.getCustomParams().stream().filter(params -> params.getNumber().contains("SIGN")).findFirst();
        if (customParamOptional.isPresent()) {
            return customParamOptional.get().getId();
        }
        return "";
    }

    @Override
    public boolean isNextTargetActivity(DynamicObject signBill, String curActivityId, String tarActivityId) {
        // Empty arguments or a null bill give false without reading the workflow. For E_CSIGN →
        // E_CHECK, the list stored under E_CSIGN's id contains E_CHECK's id, so the result is
        // true.
        if (signBill == null || !HRStringUtils.isNotEmpty(curActivityId) || !HRStringUtils.isNotEmpty(tarActivityId)) {
            return false;
        }
        Map<String, List<String>> nextActivities = this.getNextActivities(signBill);
        List<String> nextCustomParamCodeList = nextActivities.get(curActivityId);
        return nextCustomParamCodeList != null && nextCustomParamCodeList.contains(tarActivityId);
    }

    /**
     * 催签消息
     *
     * @param signBillIdList ID
     */
    @Override
    public Map<String, Object> urgeSignMessage(List<Long> signBillIdList) {
        // Delegates entirely to the message service, which returns the result map.
        return ISendMessageService.getInstance().urgeSignMessage(signBillIdList);
    }

    @Override
    public boolean isAbleRemindSign(ActivityStatusEnum activityStatusEnum) {
        // Also false for a null status, since the set holds no null.
        return ABLE_REMIND_SIGN_ACTIVITY_STATUS_SET.contains(activityStatusEnum);
    }
}
