/*
 * Drives the contract-signing activities of a sign apply bill ("hlcm_contractapplybase") and its
 * activity-tab records ("hlcm_activity"), working with the "hrcs" activity service through
 * HRMServiceHelper. handleMessage consumes an activity-started message and creates one activity
 * record per instance. It also updates the bill's business status, deadline and activity plan,
 * lets ISignActivityExtPlugin extensions edit both objects, saves them, and binds the hrcs task to
 * the new record. The assign/consent methods first check that an instance belongs to the expected
 * activity or form, assign its task to a user unless the instance is in share mode, and then
 * consent it. Termination closes open activity records, cancels the bill, then stops the hrcs task
 * or abandons the workflow process; every remote call runs under its own TX.notSupported() handle,
 * which is marked for rollback before a failure is rethrown.
 */
package kd.hr.hlcm.business.domian.service.activity.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.service.WorkflowService;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.utils.ActivityUtils;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.sdk.hr.hlcm.business.args.SignActivityAfterBuildCurActivityEventArgs;
import kd.sdk.hr.hlcm.business.args.SignActivityAfterBuildSignBillEventArgs;
import kd.sdk.hr.hlcm.business.extpoint.ISignActivityExtPlugin;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.SignStatusEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds no per-call state; apart from the message keys, the static fields are service helpers
 * shared by every method and every caller.
 */
public class SignActivity implements ISignActivity {
    private static final Log LOGGER = LogFactory.getLog(SignActivity.class);
    /**
     * Keys read from the incoming message in handleMessage; the sla value is a whole number of
     * hours kept as a string.
     */
    private static final String ACTIVITY_ID = "activityId";
    private static final String INSTANCE_ID = "instanceId";
    private static final String BIZ_BILL_ID = "bizBillId";
    private static final String SLA = "sla";
    /**
     * The first helper reads and writes the activity-tab records and the second reads and writes
     * the sign apply bills; most queries in this class go through one of the two.
     */
    private static final HRBaseServiceHelper ACTIVITY_SERVICE_HELPER = new HRBaseServiceHelper("hlcm_activity");
    private static final HRBaseServiceHelper APPLY_SERVICE_HELPER = new HRBaseServiceHelper("hlcm_contractapplybase");
    /**
     * Fields selected when handleMessage loads the activity plan from hrcs: the activity and
     * business object of each scheme entry.
     */
    private static final String ACTIVITY_PLAN_SELECT_PROPERTIES = "actschemeentry.activity,actschemeentry.actbizobj";

    /**
     * Does nothing; activity records are instead created one per message in handleMessage.
     */
    @Override
    @Deprecated
    public void initAllActivity(Long signApplyId, List<Long> activityIds) {
    }

    @Override
    public void handleMessage(JSONObject message) {
        // fastjson returns null for a missing key, so a message without bizBillId or activityId
        // leaves these values null.
        Long activityId = message.getLong(ACTIVITY_ID);
        Long instanceId = message.getLong(INSTANCE_ID);
        Long bizBillId = message.getLong(BIZ_BILL_ID);
        String sla = message.getString(SLA);
        LOGGER.info("message activityId|{},instanceId|{},bizBillId|{},sla|{}", activityId, instanceId, bizBillId, sla);
        // Loads only the fields that handleMessage reads or sets; this same object is later handed
        // to the extension plugins and then written back with updateOne.
        DynamicObject signBill = APPLY_SERVICE_HELPER.queryOne("billno,businessstatus,deadline,signstatus,activityins,employee,org,adminororg,ermanperorg,activityplan", bizBillId);
        LOGGER.info("signStatus:{},businessStatus:{}", signBill.get("signstatus"), signBill.get("businessstatus"));
        // 签订申请单内只会有一个挂接活动的活动实例，所以用双过滤条件进行校验即可
        QFilter signBillFilter = new QFilter("signapply", QCP.equals, bizBillId);
        // Together with signBillFilter this finds the bill's activity record whose instance
        // belongs to the message's activity.
        QFilter activityFilter = new QFilter("activityins.activity.id", QCP.equals, activityId);
        // 既校验单据内是否已经存在指定的活动实例，也校验活动实例是否已经存在以处理重复消费消息场景
        DynamicObject curActivity = ACTIVITY_SERVICE_HELPER.queryOne("activityins,deadline,processstatus", new QFilter[]{signBillFilter, activityFilter});
        // 活动实例不存在，添加活动实例，只响应一次
        if (signBill.getLong("activityins.id") != instanceId && null == curActivity) {
            // 变更部分单据字段
            long currUserId = RequestContext.get().getCurrUserId();
            // Reached only when the bill does not yet point at instanceId and no record exists for
            // this activity; a redelivered message, whose instanceId already equals the bill's
            // activityins.id, skips this block and only logs. The new record gets the current user
            // as both creator and modifier, with one shared timestamp.
            Date now = new Date();
            // 添加活动页签
            curActivity = ACTIVITY_SERVICE_HELPER.generateEmptyDynamicObject();
            curActivity.set("signapply", bizBillId);
            curActivity.set("creator", currUserId);
            curActivity.set("createtime", now);
            curActivity.set("modifier", currUserId);
            curActivity.set("modifytime", now);
            // Copies the bill's employee and its three organisation references onto the new
            // record, so both carry the same values.
            curActivity.set("employee", signBill.get("employee"));
            curActivity.set("org", signBill.get("org"));
            curActivity.set("adminororg", signBill.get("adminororg"));
            curActivity.set("ermanperorg", signBill.get("ermanperorg"));
            // 更新申请单的业务状态
            BusinessStatusEnum businessStatusEnum = ActivityUtils.getBusinessStatus(activityId);
            // When ActivityUtils maps the activity to no status, businessstatus and signstatus on
            // the bill stay as they were.
            if (businessStatusEnum!=null) {
                LOGGER.info("handleMessage bizBillId:{},activityId:{},businessStatus:{}", bizBillId, activityId, businessStatusEnum.getCombKey());
                // 更新后的状态是核对时，需要更新签订状态
                if (businessStatusEnum == BusinessStatusEnum.CHECK) {
                    signBill.set("signstatus", SignStatusEnum.COMPLETE_SIGN.getCombKey());
                }
                // Only CHECK also moves signstatus to COMPLETE_SIGN; any other mapped status
                // changes businessstatus alone.
                signBill.set("businessstatus", businessStatusEnum.getCombKey());
            } else {
                LOGGER.info("handleMessage bizBillId:{},activityId:{},businessStatus:{}", bizBillId, activityId, "null");
            }
            // 设置属性值
            signBill.set("activityins", instanceId);
            // Bill and record now both point at the instance; the record starts as PENDING, one of
            // the states handleProcessStatus later treats as still open.
            curActivity.set("activityins", instanceId);
            curActivity.set("processstatus", ProcessStatusEnum.PENDING.getValue());
            // 处理限时问题
            if (HRStringUtils.isNotEmpty(sla) && Long.parseLong(sla) != 0) {
                // Deadline is sla hours from now, truncated to the start of that hour: with sla
                // "24" at 10:37:15 it becomes 10:00:00 the next day. A non-numeric sla makes
                // Long.parseLong throw before anything is saved.
                Date deadline = HRDateTimeUtils.addHour(new Date(), Long.parseLong(sla));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(deadline);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                deadline = calendar.getTime();
                signBill.set("deadline", deadline);
                curActivity.set("deadline", deadline);
            } else {
                // A blank or "0" sla clears the bill's deadline, while the new record's deadline
                // is left unset.
                signBill.set("deadline", null);
            }

            DynamicObject activityPlan = null;
            // The plan is resolved only while the bill has none: hrcs first returns the bill's
            // workflow scheme as a Pair of number (key) and version (value), and then the plan for
            // that number and version.
            if (Objects.isNull(signBill.getDynamicObject("activityplan"))) {
                Pair<String, String> scheme = (Pair<String, String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "getSchemeFromWorkflow", new Object[]{signBill});
                LOGGER.info("get activity scheme:{}", scheme);

                activityPlan = (DynamicObject) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "getActivitySchemeByNumberAndVersion",
                        new Object[]{ACTIVITY_PLAN_SELECT_PROPERTIES, scheme.getKey(), scheme.getValue()});
                LOGGER.info("get activity plan:{}", activityPlan.getLong("id"));
                signBill.set("activityplan", activityPlan.getLong("id"));
            }

            // 添加活动页签
            ACTIVITY_SERVICE_HELPER.saveOne(curActivity);

            // SDK扩展点
            DynamicObject curActivityExt = curActivity;
            // Extensions receive the bill and the already-saved activity record together with the
            // raw message. The bill is written only after they return, so changes they make to it
            // are saved by updateOne.
            HRPluginProxy<ISignActivityExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, ISignActivityExtPlugin.class, "kd.sdk.hr.hlcm.business.extpoint.ISignActivityExtPlugin", null);
            SignActivityAfterBuildSignBillEventArgs signActivityAfterBuildSignBillEventArgs = new SignActivityAfterBuildSignBillEventArgs(signBill, message);
            SignActivityAfterBuildCurActivityEventArgs signActivityAfterBuildCurActivityEventArgs = new SignActivityAfterBuildCurActivityEventArgs(curActivityExt, message);
            hrPluginProxy.callReplace(iSignActivityExtPlugin -> {
                iSignActivityExtPlugin.afterBuildSignBill(signActivityAfterBuildSignBillEventArgs);
                iSignActivityExtPlugin.afterBuildCurActivity(signActivityAfterBuildCurActivityEventArgs);
                return null;
            });
            // 更新申请单
            APPLY_SERVICE_HELPER.updateOne(signBill);

            //外层新建事务调用
            TXHandle notSupported = TX.notSupported();
            try {
                //获取taskSwitch属性
                String taskSwitch = message.getString("taskSwitch");
                // taskSwitch is only logged here and is not passed on to hrcs.
                LOGGER.info("impl.SignActivity.handleMessage.taskSwitch:{}", taskSwitch);
                String paramId = "";
                // The record's id is available here only because saveOne ran above; hrcs binds the
                // instance's task to this id and to the bill number.
                paramId = String.valueOf(curActivity.getLong("id"));
                HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "updateTaskBindBillInfo",
                        new Object[]{instanceId, paramId, signBill.get("billno")});
            } catch (Exception e) {
                LOGGER.error(e);
                notSupported.markRollback();
                throw e;
            } finally {
                notSupported.close();
            }
            LOGGER.info("handleMessage end bizBillId:{},activityId:{}", bizBillId, activityId);
            // Returning here skips the "consumed" log, which is written only on the duplicate
            // path.
            return;
        }
        // Reached when the bill already points at this instance or a record for this activity
        // exists, for example on a repeated message.
        LOGGER.info("message has been consumer.");
    }

    /**
     * Order matters: the bill's open records are terminated and the bill cancelled first, then the
     * task or process is stopped using the bill id that terminalContractBill returns.
     */
    @Override
    public void terminateActivity(DynamicObject signApplyDy) {
        // 处理任务
        long pkValue = terminalContractBill(signApplyDy);
        // 强制中止流程
        abandonForce(pkValue);
    }

    /**
     * Same bill-side work as terminateActivity, but any running hrcs task or workflow process is
     * left untouched.
     */
    @Override
    public void terminateActivityIgnoreWf(DynamicObject signApplyDy) {
        terminalContractBill(signApplyDy);
    }

    /**
     * Marks the bill's open activity records terminated, then cancels the bill; the id is returned
     * so the caller can abort the process tied to it.
     */
    private long terminalContractBill(DynamicObject signApplyDy) {
        // 合同申请单ID
        long pkValue = signApplyDy.getLong("id");

        // 处理任务
        handleProcessStatus(pkValue);

        // 取消签订申请
        cancel(signApplyDy);
        return pkValue;
    }

    /**
     * 取消签订申请
     *
     * @param signApplyDy
     */
    private void cancel(DynamicObject signApplyDy) {
        //新建一个事务
        TXHandle notSupported = TX.notSupported();
        // The cancel runs under its own handle; a failure marks that handle for rollback and is
        // rethrown unchanged to the caller.
        try {
            ISignManageService.getInstance().cancel(signApplyDy);
        } catch (Exception e) {
            LOGGER.error(e);
            notSupported.markRollback();
            throw e;
        } finally {
            notSupported.close();
        }
    }

    /**
     * 删除签订活动
     *
     * @param signApplyIds 签订申请单ID
     */
    @Override
    public void deletePreActivity(Object... signApplyIds) {
        // Removes every activity record of the given bills, then writes 0 into each bill's
        // activityplan, which clears the plan reference.
        QFilter billFilter = new QFilter("signapply", QCP.in, signApplyIds);
        ACTIVITY_SERVICE_HELPER.deleteByFilter(new QFilter[]{billFilter});
        // 重置最后生成的活动蓝图ID
        QFilter idFilter = new QFilter("id", QCP.in, signApplyIds);
        DynamicObject[] signBills = APPLY_SERVICE_HELPER.query("activityplan", new QFilter[]{idFilter});
        Stream.of(signBills).forEach(entity -> entity.set("activityplan", 0L));
        APPLY_SERVICE_HELPER.update(signBills);
    }

    /**
     * 非共享模式下，将活动实例的任务分配给指定处理人
     *
     * @param activityInsId 活动实例ID
     * @param handlerIds    处理人集合
     */
    @Override
    public void assignTask(Long activityInsId, List<Long> handlerIds) {
        // Null or empty ids and share-mode instances return at once, so a share-mode task is never
        // reassigned here; the third argument to hrcs is always an empty string.
        if (HRObjectUtils.isEmpty(activityInsId) || isShare(activityInsId)) {
            LOGGER.info("assignTask activityInsId:{} is isEmpty or Share", activityInsId);
            return;
        }
        // handlerIds must not be null, since toString is called on it before the remote call.
        LOGGER.info("assignTask activityInsId:{},handlerIds:{}", activityInsId, handlerIds.toString());
        //新建事务；换用单事务
        TXHandle notSupported = TX.notSupported();
        // The remote assignment runs inside its own handle; the handle is marked for rollback and
        // the error rethrown if hrcs fails.
        try {
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "assignTask",
                    new Object[]{activityInsId, handlerIds, ""});
        } catch (Exception e) {
            LOGGER.error(e);
            notSupported.markRollback();
            throw e;
        } finally {
            notSupported.close();
        }
        LOGGER.info("assignTask end");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void batchAssignTask(List<Long> activityInsIds, List<Long> handlerIds) {
        // A null or empty list returns without any query or remote call.
        if (activityInsIds == null || activityInsIds.size() == 0) {
            return;
        }
        // The map only has entries for ids found in hrcs_activityins, so unknown ids drop out
        // along with share-mode ones: with [1,2,3], where 2 is in share mode and 3 is missing,
        // only [1] is assigned.
        Map<Long, Boolean> shareMap = isShare(activityInsIds);
        LOGGER.info("batchAssignTask shareMap:{}", shareMap);
        Set<Long> keys = shareMap.keySet();
        //移除共享模式activityId
        keys.removeIf(shareMap::get);
        // The rebuilt list follows the HashMap's order rather than the input order, and it may be
        // empty, in which case hrcs is still called.
        activityInsIds = Lists.newArrayList(keys);
        LOGGER.info("batchAssignTask activityInsIds:{},handlerIds:{}", activityInsIds, handlerIds.toString());
        //新建事务；换用单事务
        TXHandle notSupported = TX.notSupported();
        try {
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchAssignTask",
                    new Object[]{activityInsIds, handlerIds, ""});
        } catch (Exception e) {
            LOGGER.error(e);
            notSupported.markRollback();
            throw e;
        } finally {
            notSupported.close();
        }
        LOGGER.info("batchAssignTask end");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void assignAndConsentTask(Long activityInsId, Long userId, String formId) {
        // Returns silently unless an instance with this id is bound to formId through bindbizkey.
        // Otherwise it assigns the task to userId (skipped in share mode) and consents it in hrcs,
        // each step under its own handle; the assignment's handle is closed before the consent
        // starts.
        LOGGER.info("assignAndConsentTask activityInsId:{},userId:{},formId:{}", activityInsId, userId, formId);
        if (HRObjectUtils.isEmpty(activityInsId)) {
            return;
        }
        // 校验活动实例与表单ID是否匹配
        if (!CommonRepository.isExists("hrcs_activityins",
                new QFilter[]{new QFilter("id", "=", activityInsId), new QFilter("bindbizkey", "=", formId)})) {
            return;
        }
        assignTask(activityInsId, Lists.newArrayList(userId));

        TXHandle notSupported = TX.notSupported();
        try {
            // 审核任务
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "consentTask",
                    new Object[]{activityInsId, ""});
        } catch (Exception e) {
            LOGGER.error(e);
            notSupported.markRollback();
            throw e;
        } finally {
            notSupported.close();
        }
        LOGGER.info("assignAndConsentTask end");
    }

    @Override
    public void assignAndConsentTask(Long activityInsId, SignTabEnum signTabEnum) {
        // The current request user becomes both the assignee and the consenter.
        Long currUserId = RequestContext.get().getCurrUserId();
        assignAndConsentTask(activityInsId, currUserId, signTabEnum);
    }

    @Override
    public void companyAssignAndConsentTask(Long activityInsId, SignTabEnum signTabEnum) {
        // Uses the current request user for both the assignment and the local consent operation.
        Long currUserId = RequestContext.get().getCurrUserId();
        companyAssignAndConsentTask(activityInsId, currUserId, signTabEnum);
    }


    @SuppressWarnings("unchecked")
    @Override
    public void batchAssignAndConsentTask(List<Long> activityInsIds, SignTabEnum signTabEnum) {
        // The current request user is assigned to and consents every eligible instance.
        Long currUserId = RequestContext.get().getCurrUserId();
        batchAssignAndConsentTask(activityInsIds, currUserId, signTabEnum);
    }

    @Override
    public void assignAndConsentTask(Long activityInsId, Long userId, SignTabEnum signTabEnum) {
        // Same flow as the formId overload, but it matches the instance against signTabEnum's
        // activity id, and a mismatch is logged as a warning.
        LOGGER.info("assignAndConsentTask activityInsId:{},userId:{},signTabEnum:{}", activityInsId, userId, signTabEnum);
        if (HRObjectUtils.isEmpty(activityInsId)) {
            return;
        }
        // 校验活动实例与指定活动是否匹配
        if (!CommonRepository.isExists("hrcs_activityins",
                new QFilter[]{new QFilter("id", "=", activityInsId), new QFilter("activity.id", "=", signTabEnum.getActivityId())})) {
            LOGGER.warn("assignAndConsentTask ismatch return.");
            return;
        }
        assignTask(activityInsId, Lists.newArrayList(userId));

        TXHandle notSupported = TX.notSupported();
        try {
            // 审核任务
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "consentTask",
                    new Object[]{activityInsId, ""});
        } catch (Exception e) {
            LOGGER.error(e);
            notSupported.markRollback();
            throw e;
        } finally {
            notSupported.close();
        }
        LOGGER.info("assignAndConsentTask end");
    }


    /**
     * 分配任务后通过consent操作进行审核，单次处理单个活动
     *
     * @param activityInsId
     * @param userId
     * @param signTabEnum
     */
    @Override
    public void companyAssignAndConsentTask(Long activityInsId, Long userId, SignTabEnum signTabEnum) {
        // Differs from assignAndConsentTask by consenting the hlcm_activity record through the
        // local "consent" operation instead of the hrcs consentTask call.
        LOGGER.info("companyAssignAndConsentTask activityInsId:{},userId:{},signTabEnum:{}", activityInsId, userId, signTabEnum);
        if (HRObjectUtils.isEmpty(activityInsId)) {
            return;
        }
        //校验活动实例与指定活动是否匹配
        if (!CommonRepository.isExists("hrcs_activityins",
                new QFilter[]{new QFilter("id", "=", activityInsId), new QFilter("activity.id", "=", signTabEnum.getActivityId())})) {
            LOGGER.warn("companyAssignAndConsentTask ismatch return.");
            return;
        }

        assignTask(activityInsId, Lists.newArrayList(userId));

        TXHandle notSupported = TX.notSupported();

        try {
            //查找单据
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcm_activity");
            // Finds the activity record by its instance; if there is none, the early return still
            // closes the handle in finally.
            QFilter filter = new QFilter("activityins", "=", activityInsId);
            DynamicObject dynamicObject = helper.loadDynamicObject(filter);

            if (dynamicObject == null) {
                LOGGER.error("hlcm_activity object is null!");
                return;
            }

            //进行审核
            OperateOption option = OperateOption.create();
            // The operation option carries the variable ishasright as the string "true"; the
            // operation runs locally on just the loaded record.
            option.setVariableValue("ishasright", Boolean.TRUE.toString());

            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult = operationService.localInvokeOperation("consent", new DynamicObject[]{dynamicObject}, option);
            // A failed consent throws the first error of the first validate result, or the
            // operation's message if there is no error info; validate errors are also logged.
            boolean success = operationResult.isSuccess();

            if (!success) {
                String message = operationResult.getMessage();
                List<ValidateResult> validateErrors = operationResult.getValidateResult().getValidateErrors();
                if (!ObjectUtils.isEmpty(validateErrors)) {
                    List<OperateErrorInfo> allErrorInfo = validateErrors.get(0).getAllErrorInfo();
                    message = ObjectUtils.isEmpty(allErrorInfo) ? message : allErrorInfo.get(0).getMessage();
                    LOGGER.error("invoke activity consent error:{}:{}", dynamicObject.getPkValue(), message);
                }
                throw new KDBizException(message);
            }
        } catch (Exception e) {
            LOGGER.error(e);
            notSupported.markRollback();
            throw e;
        } finally {
            notSupported.close();
        }
        LOGGER.info("companyAssignAndConsentTask end");
    }

    /**
     * 先校验活动实例是否属于指定活动，再对处理人执行分配，最后进行审核
     *
     * @param activityInsIds
     * @param userId
     * @param signTabEnum
     */
    @Override
    public void batchAssignAndConsentTask(List<Long> activityInsIds, Long userId, SignTabEnum signTabEnum) {
        // Proceeds only when at least one of the given instances belongs to signTabEnum's
        // activity; a null or empty list returns at once.
        LOGGER.info("batchAssignAndConsentTask activityInsIds:{},userId:{},signTabEnum:{}", activityInsIds, userId, signTabEnum);
        if (activityInsIds == null || activityInsIds.size() == 0) {
            return;
        }
        //过滤非指定活动
        DynamicObject[] activityIns = CommonRepository.query("hrcs_activityins", "id", new QFilter[]{new QFilter("id", "in", activityInsIds), new QFilter("activity.id", "=", signTabEnum.getActivityId())});
        if (activityIns.length == 0) {
            return;
        }
        handlebatchAssignAndConsentTask(Arrays.stream(activityIns).map(ins -> ins.getLong("id")).collect(Collectors.toList()), userId);
        LOGGER.info("batchAssignAndConsentTask end");
    }

    @SuppressWarnings("unchecked")
    private void handlebatchAssignAndConsentTask(List<Long> activityInsIds, Long userId) {
        // batchAssignTask skips share-mode and unknown instances, but batchConsentTask below
        // receives every id in the list.
        batchAssignTask(activityInsIds, Lists.newArrayList(userId));

        TXHandle notSupported = TX.notSupported();
        try {
            // 批量审核任务
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchConsentTask",
                    new Object[]{activityInsIds, ""});
        } catch (Exception e) {
            LOGGER.error(e);
            notSupported.markRollback();
            throw e;
        } finally {
            notSupported.close();
        }
        // 更新签订活动相关状态
        DynamicObject[] activities = ACTIVITY_SERVICE_HELPER.query(String.join(",", "processstatus,processtime"),
                new QFilter[]{new QFilter("activityins", QCP.in, activityInsIds)});
        // After the consent's handle has closed, every hlcm_activity record of these instances is
        // marked PROCESSED with the current time.
        Arrays.stream(activities).forEach(activity -> {
            activity.set("processstatus", ProcessStatusEnum.PROCESSED.getValue());
            activity.set("processtime", new Date());
        });
        ACTIVITY_SERVICE_HELPER.update(activities);
    }

    /**
     * 强制中止流程
     *
     * @param businessKey 业务主键ID
     */
    @SuppressWarnings({"unchecked"})
    private void abandonForce(final Long businessKey) {
        // Called with the bill id; a null id only logs a warning and returns.
        LOGGER.info("begin abandonForce businessKey|{}", businessKey);
        if (Objects.isNull(businessKey)) {
            LOGGER.warn("abandonForce businessKey is null");
            return;
        }
        // Reads the bill's current activity instance, which decides between terminating the hrcs
        // task and abandoning the workflow process.
        DynamicObject dy = APPLY_SERVICE_HELPER.queryOne("activityins.id", businessKey);
        long activityIns = dy.getLong("activityins.id");
        // The task is first assigned to the current user and then terminated; a failure in either
        // step is rethrown.
        if (activityIns != 0) {
            // 先将任务分配给当前用户，再中止任务
            assignTask(activityIns, Lists.newArrayList(RequestContext.get().getCurrUserId()));
            //新建事务
            TXHandle notSupported = TX.notSupported();
            try {
                HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "terminateTask",
                        new Object[]{activityIns, ""});
            } catch (Exception e) {
                LOGGER.error(e);
                notSupported.markRollback();
                throw e;
            } finally {
                notSupported.close();
            }
        } else {
            WorkflowService workflowService = (WorkflowService) ServiceFactory.getService(IWorkflowService.class);
            ManagementService managementService = workflowService.getManagementService();
            // get流程实例id
            final Long procInstId = workflowService.getProcessInstanceIdByBusinessKey(businessKey.toString());
            // With no process, or process id 0, there is nothing to abandon.
            if (HRObjectUtils.isEmpty(procInstId) || procInstId == 0) {
                return;
            }
            //新建事务
            try (final TXHandle ignored = TX.notSupported()) {
                // 强制放弃流程
                managementService.abandonProInstance(procInstId);
            } catch (final Exception exp) {
                // As in the task branch, a failure while abandoning the process is logged and
                // rethrown as a system error, so the success log below is skipped.
                LOGGER.error("abandonForce businessKey|{} error", businessKey, exp);
                throw new KDException(exp, BosErrorCode.systemError);
            }
        }
        LOGGER.info("abandonForce businessKey|{} success", businessKey);
    }

    /**
     * 是否存在指定的活动（活动ID唯一值）页签信息
     *
     * @param signBillId    签订申请单ID
     * @param signTabEnum
     */
    @Override
    public boolean isExistActivity(long signBillId, SignTabEnum signTabEnum) {
        // True when any activity record of the bill has an instance of the enum's activity.
        QFilter[] filters = new QFilter[]{new QFilter("activityins.activity.id", QCP.equals, signTabEnum.getActivityId()),
                new QFilter("signapply", QCP.equals, signBillId)};
        return HLCMCommonRepository.exist("hlcm_activity", filters);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void batchRevocation(List<String> bizBillIds, Long userId) {
        // 过滤出有活动实例的业务数据ID
        HRBaseServiceHelper insHelper = new HRBaseServiceHelper("hrcs_activityins");
        // Only bill ids that have an hrcs activity instance are revoked: with ["a","b"] where only
        // "a" has one, hrcs receives ["a"].
        DynamicObject[] queryResult = insHelper.query("bizBillId", new QFilter[]{new QFilter("bizBillId", QCP.in, bizBillIds)});
        List<String> bizBillIdsWithIns = Stream.of(queryResult).map(dy -> dy.getString("bizBillId")).collect(Collectors.toList());
        LOGGER.info("batchRevocation_bizBillIdsWithIns_size:{}", bizBillIds.toString());
        // No matching instance means no remote call and no transaction handle.
        if (CollectionUtils.isEmpty(bizBillIdsWithIns)) {
            LOGGER.info("batchRevocation_bizBillIdsWithIns_null");
            return;
        }
        TXHandle txHandle = TX.notSupported();

        try {
            OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchRevocation",
                    new Object[]{bizBillIdsWithIns, userId});
            // An unsuccessful result is only logged, while an exception is wrapped in a
            // KDException with systemError after the handle is marked for rollback.
            if (!result.isSuccess()) {
                LOGGER.error("IHRCSActivityService_batchRevocation_result_message|{}", result.getMessage());
            }
        } catch (Exception exp) {
            LOGGER.error("batchRevocation_bizBillIds_error", exp);
            txHandle.markRollback();
            throw new KDException(exp, BosErrorCode.systemError);
        } finally {
            txHandle.close();
        }
    }

    /**
     * Sorts the caller's list in place by activity number, with records lacking an instance or a
     * number placed last, and picks the successor of the bill's current instance. Example: with
     * numbers A01, A02, A03 and the bill on A02's instance, it returns A03.
     */
    private DynamicObject getNextActivity(DynamicObject signBill, List<DynamicObject> activities) {
        // 按照活动的节点编码将集合排序
        // 按照这个编码字段排序后每个活动都有了自己的位置，查找下一个活动只需要获取当前活动的编码，将集合位置加一即可
        activities.sort(Comparator.comparing(
                e -> {
                    if (e.getDynamicObject("activityins") != null) {
                        return e.getString("activityins.activity.number");
                    }
                    return null;
                }, Comparator.nullsLast(Comparator.naturalOrder())));
        long activityInsId = signBill.getLong("activityins.id");

        String handStatus = signBill.getString("handlestatus");

        // A finished or archived bill has no next activity.
        if (HRStringUtils.equals(handStatus, HandleStatusEnum.PROCESSEND.getCombKey()) || HRStringUtils.equals(handStatus, HandleStatusEnum.ARCHIVE.getCombKey())) {
            return null;
        } else if (activityInsId == 0 && HRStringUtils.equals(handStatus, HandleStatusEnum.PROCESSIN.getCombKey())) {
            // A bill in progress with no instance yet starts at the first sorted activity, so the
            // list must not be empty in that case.
            return activities.get(0);
        }

        // The loop stops one before the end, so the last activity, or an instance that is not in
        // the list, yields null.
        for (int i = 0; i < activities.size() - 1; i++) {
            if (activityInsId == activities.get(i).getLong("activityins.id")) {
                return activities.get(i + 1);
            }
        }
        return null;
    }

    /**
     * 处理流程状态（待处理、处理中、处理失败状态变更为已中止状态）
     *
     * @param pkValue 签订申请单ID
     */
    private void handleProcessStatus(long pkValue) {
        // Only records in PENDING, PROCESSING or PROCESSING_FAIL are changed; records already
        // processed or terminated keep their status.
        QFilter signApplyIdFilter = new QFilter("signapply", QCP.equals, pkValue);
        List<String> activityStatusList = Lists.newArrayList(ProcessStatusEnum.PENDING.getValue(),
                ProcessStatusEnum.PROCESSING.getValue(), ProcessStatusEnum.PROCESSING_FAIL.getValue());
        QFilter processStatusFilter = new QFilter("processstatus", QCP.in, activityStatusList);

        DynamicObject[] activities = CommonRepository.query("hlcm_activity", "processstatus",
                new QFilter[]{signApplyIdFilter, processStatusFilter});
        // No open records means no update call.
        if (activities.length == 0) {
            return;
        }
        Stream.of(activities).forEach(activity -> activity.set("processstatus", ProcessStatusEnum.TERMINATED.getValue()));
        CommonRepository.updateDynamicObject("hlcm_activity", activities);
    }

    /**
     * 是否为共享模式
     *
     * @param activityInsIds
     * @return
     */
    private Map<Long, Boolean> isShare(List<Long> activityInsIds) {
        // Only instances found in hrcs_activityins get an entry, so callers must treat a missing
        // id as absent rather than as FALSE.
        DynamicObject[] taskSwitchDys = CommonRepository.queryByIds("hrcs_activityins",
                "taskswitch", activityInsIds);
        Map<Long, Boolean> result = Maps.newHashMapWithExpectedSize(taskSwitchDys.length);
        for (DynamicObject taskSwitchDy : taskSwitchDys) {
            // 默认单人处理
            Boolean isShare = Boolean.FALSE;
            // An entity type without a taskswitch property counts as not shared; otherwise only
            // the exact string "3" makes it shared.
            if (taskSwitchDy.getDataEntityType().getProperties().containsKey("taskswitch")) {
                // 组织活动实例手动指定的任务自主模式
                isShare = HRStringUtils.equals(taskSwitchDy.getString("taskswitch"), "3");
            }
            result.put(taskSwitchDy.getLong("id"), isShare);
        }

        return result;
    }

    private boolean isShare(Long activityInsId) {
        // An instance that is not found counts as not shared.
        Map<Long, Boolean> result = isShare(Lists.newArrayList(activityInsId));
        return result.getOrDefault(activityInsId, Boolean.FALSE);
    }


    @Override
    public List<Map<String, Object>> getSignActivitiesByBillId(long billId) {
        // Started activities come first (activitystage 1, ordered by handletime), followed by
        // upcoming activities (activitystage 0, with only activity.id); a billId of 0 yields an
        // empty list.
        List<Map<String, Object>> result = new LinkedList<>();

        if (billId != 0) {
            Map<String, Object> resultTmp = null;
            // 查询时过滤
            QFilter[] qFilters = new QFilter[]{new QFilter("signapply.id", QCP.equals, billId)};
            //查询属性，用于组装返回结果
            String selectFields = "id,deadline,processstatus,activityins.id,activityins.createtime,activityins.handletime,activityins.taskstatus,activityins.activity.id";
            //查询活动
            DynamicObject[] signActivities = ACTIVITY_SERVICE_HELPER.queryOriginalArray(selectFields, qFilters,"activityins.handletime");
            //过滤挂接了活动的活动实例
            List<Long> actInsActivityIdList = Arrays.stream(signActivities).
                    filter(dy -> dy.getLong("activityins.activity.id") != 0).
                    map(dy -> dy.getLong("activityins.activity.id")).collect(Collectors.toList());

            // 已开始的活动返回结果放入到resultTmp中
            for (DynamicObject signActivity : signActivities) {
                //过滤掉不需要的活动实例ＩＤ
                long activityInsId = signActivity.getLong("activityins.id");
                // Records without an instance are left out of the started group.
                if(activityInsId != 0){
                    resultTmp = Maps.newHashMap();
                    resultTmp.put("id", signActivity.getLong("id"));
                    resultTmp.put("deadline", signActivity.get("deadline"));
                    resultTmp.put("processstatus", signActivity.get("processstatus"));
                    resultTmp.put("activityins.createtime", signActivity.get("activityins.createtime"));
                    resultTmp.put("activityins.handletime", signActivity.get("activityins.handletime"));
                    resultTmp.put("activityins.taskstatus", signActivity.get("activityins.taskstatus"));
                    resultTmp.put("activitystage", 1);
                    resultTmp.put("activityins.id", activityInsId);
                    resultTmp.put("activity.id", signActivity.getLong("activityins.activity.id"));
                    result.add(resultTmp);
                }
            }

            // 查询签订申请单
            DynamicObject signApply = CommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase", "id", billId);
            // 获取下一环节的活动ID
            Map<String, List<String>> nextActivities = ISignManageService.getInstance().getNextActivities(signApply);
            // Next-activity ids arrive as string keys and are parsed, so a non-numeric key throws.
            // An id that is already started is skipped: with started [101] and keys {"101","102"},
            // only 102 is added as stage 0.
            List<Long> activityIdList = new LinkedList<>();
            for (String activityId : nextActivities.keySet()) {
                long activityIdLong = Long.parseLong(activityId);
                if(!actInsActivityIdList.contains(activityIdLong)){
                    activityIdList.add(activityIdLong);
                }
            }
            //循环生成未开始活动结果
            for (Long activityId : activityIdList) {
                resultTmp = Maps.newHashMap();
                resultTmp.put("activitystage", 0);
                resultTmp.put("activity.id", activityId);
                result.add(resultTmp);
            }
        }
        return result;
    }

    @Override
    public DynamicObject[] getSignActivityEmployInfoByActivityId(Set<Long> activityIds) {
        // The ids are matched against the id of hlcm_activity records; a null or empty set returns
        // an empty array without a query.
        if (!CollectionUtils.isEmpty(activityIds)) {
            // 通过活动ID查询活动实例与员工数据
            return ACTIVITY_SERVICE_HELPER.queryOriginalArray("id,signapply.empname,signapply.empnumber",
                    new QFilter[]{new QFilter("id", QCP.in, activityIds)});
        }
        return new DynamicObject[0];
    }
}
