/*
 * Ends labour contracts and open signing processes once a departure-type personnel change has
 * taken effect. handleEvent loads the event's active change records and keeps those whose
 * change-event number is one of two fixed codes or appears in a configurable comma-separated
 * setting. For each kept record it loads the source bill. quitApplyAfterEffect passes those bills
 * to ContractSyncPerChgHandler, whose customBizSync invalidates each contract in its own
 * transaction, abandons the signing processes and writes the change-sync status back onto the
 * bill. The build methods turn a bill's fields into the parameter maps the two service calls
 * expect.
 */
package kd.hr.hlcm.business.application.event;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.sdk.hr.hpfs.business.internal.AbstractSyncPerChgHandler;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.PerChgStatusUtils;

/**
 * 离职生效后终止合同并结束签署流程
 */
public class TerminationAfterEffectEventServicePlugin implements IEventServicePlugin {
    /**
     * Keys of the result map built by quitInvalidContract and read back in customBizSync.
     */
    private static final String SUCCESS = "success";

    private static final String MSG = "msg";

    private static final Log LOG = LogFactory.getLog(TerminationAfterEffectEventServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent event) {
        EntityEvent entityEvent = (EntityEvent) event;
        LOG.info(
                "PerChgTplTerminationAfterEffectEventServicePlugin start eventId:{},eventNumber:{},source:{}",
                entityEvent.getEventId(),
                entityEvent.getEventNumber(),
                entityEvent.getSource());
        // The business keys are strings, so Long.valueOf throws on any non-numeric key, and it
        // does so before the emptiness check below runs.
        List<Long> businessKeys =
                entityEvent.getBusinesskeys().stream().map(Long::valueOf).collect(Collectors.toList());
        if (entityEvent.getBusinesskeys().size() == 0) {
            LOG.warn("TransferEventServicePlugin businesskeys is empty, nothing to process.");
            return null;
        } else {
            LOG.info(
                    "PerChgTplTerminationAfterEffectEventServicePlugin businessKeys:{}",
                    businessKeys);
        }
        // Same conversion as businessKeys; the query then keeps only records whose datastatus is
        // 1.
        List<Long> idList = entityEvent.getBusinesskeys().stream().map(Long::valueOf).collect(Collectors.toList());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_chgrecord");
        DynamicObject[] chgEventChgRecordArray = helper.loadDynamicObjectArray(
                new QFilter[] {new QFilter("id", "in", idList), new QFilter("datastatus", "=", "1")});
        if (HRArrayUtils.isEmpty(chgEventChgRecordArray)) {
            LOG.warn("TransferEventServicePlugin is empty, nothing to process.");
            return null;
        }
        for (DynamicObject chgEventChgRecordDY : chgEventChgRecordArray) {
            // 查询变动事件的编码
            String chgeventNumber =
                    chgEventChgRecordDY.getDynamicObject("chgcategory")
                            .getDynamicObject("chgevent")
                            .getString("number");

            // 是否是终止合同相关的变动事件，
            DynamicObject configParam = QueryServiceHelper.queryOne(
                    "hpfs_devconfig",
                    "businesskey,businessvalue",
                    new QFilter[] {
                            new QFilter("businesskey", "=", "chgevent_termination_ext_number")
                    });
            boolean isTerminationExtNumber = false;
            if (configParam != null && StringUtils.isNotEmpty(configParam.getString("businessvalue"))) {
                List<String> businessvalue =
                        Arrays.stream(configParam.getString("businessvalue").split(","))
                                .collect(Collectors.toList());
                isTerminationExtNumber = businessvalue.contains(chgeventNumber);
            }
            // A record qualifies through either fixed number or the configured list; any other
            // change event is skipped without logging.
            if ("1070_S".equals(chgeventNumber) || "1080_S".equals(chgeventNumber) || isTerminationExtNumber) {
                String entityNumber = chgEventChgRecordDY.getDynamicObject("billsource").getString("number");
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
                // Every property declared on the bill's entity is selected, plus errmsg_tag, so
                // the loaded bill carries the fields that buildBillParams and buildContractParams
                // read.
                List<String> selectProperties = EntityMetadataCache.getDataEntityType(entityNumber).getProperties()
                        .stream()
                        .map(IMetadata::getName)
                        .collect(Collectors.toList());
                selectProperties.add("errmsg_tag");
                DynamicObject[] quitapplyDys = hrBaseServiceHelper.load(
                        selectProperties.stream().collect(Collectors.joining(",")),
                        new QFilter("id", "=", chgEventChgRecordDY.getLong("bill")).toArray());
                // Called once per qualifying record, with at most the single bill matched by its
                // id, and the record's id for the invalid log.
                quitApplyAfterEffect(quitapplyDys, chgEventChgRecordDY.getLong("id"));
            }
        }
        return null;
    }

    /**
     * 终止合同并结束签署流程，回写变动同步状态
     */

    public void quitApplyAfterEffect(DynamicObject[] dataEntities, Long chgRecordId) {
        // A zero-length array, for instance when the bill id matches nothing, returns without
        // syncing anything.
        int length = dataEntities.length;
        if (length == 0) {
            return;
        }
        List<DynamicObject> contractUnSuccessBills = Arrays.stream(dataEntities).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(contractUnSuccessBills)) {
            LOG.warn("contractUnSuccessBills is empty dataEntities.length：{}", length);
            return;
        }
        // The handler's overrides below supply the status enum and the per-bill work; the order in
        // which sync runs them belongs to AbstractSyncPerChgHandler.
        new ContractSyncPerChgHandler().sync(contractUnSuccessBills, chgRecordId);

        LOG.info("quitApplyAfterEffect end dataEntities.length：{}", length);
    }

    /**
     * Sync handler whose customBizSync does the contract and signing work and sets each bill's
     * status itself.
     */
    private static class ContractSyncPerChgHandler extends AbstractSyncPerChgHandler {

        @Override
        public PerChgStatusEnum getPerChgStatusEnum() {
            return PerChgStatusEnum.SYNC_SIGN_S;
        }

        @Override
        public boolean isSetSuccessStatus() {
            // 不由基类设置成功状态，在customBizSync中自行设置
            return false;
        }

        @Override
        public void customBizSync(List<DynamicObject> dataEntities, Object... objects) {
            // If abandonSignProcess throws, the exception leaves forEach,
            // so later bills are not processed and the current bill receives no status here.
            dataEntities.forEach(dataEntity -> {
                // 构建终止合同相关参数
                Map<String, Object> params = buildBillParams(dataEntity);
                params.put("chgrecord_id", objects[0]);
                boolean billRes = true;
                // 终止合同
                Map<String, Object> map = quitInvalidContract(params);
                // 失效处理成功才能增加成功标识
                if (HRMapUtils.isNotEmpty(map)) {
                    // Only an explicit Boolean false under SUCCESS marks a failure; an empty map,
                    // a missing key or a non-Boolean value all leave billRes true.
                    billRes = map.containsKey(SUCCESS)
                            && map.get(SUCCESS) instanceof Boolean
                            ? (Boolean) map.get(SUCCESS)
                            : true;
                }
                // 构建一单一议签署流程相关参数
                Map<String, Object> paramsMap = buildContractParams(dataEntity);
                // 结束签署流程
                abandonSignProcess(paramsMap);
                // Signing is abandoned whatever billRes is, so the status reflects only the
                // contract step: SYNC_SIGN_F when it reported false, SYNC_SIGN_S otherwise.
                if (!billRes) {
                    PerChgStatusUtils.setStatusAndMsgByEnum(dataEntity, PerChgStatusEnum.SYNC_SIGN_F, false);
                } else {
                    PerChgStatusUtils.setStatusAndMsgByEnum(dataEntity, PerChgStatusEnum.SYNC_SIGN_S, true);
                }
            });
        }
    }

    /** 终止失效合同 */
    private static Map<String, Object> quitInvalidContract(Map<String, Object> quitInfo) {
        LOG.info("TerminationAfterEffectEventServicePlugin.quitInvalidContract param is :{}", quitInfo.toString());

        final Map<String, Object> result = new LinkedHashMap<>();
        // requiresNew gives the invalidation its own transaction, so a rollback undoes only this
        // bill's invalidation. The finally block closes the handle on both return and exception.
        TXHandle txHandle = TX.requiresNew();
        try {
            Object employeeIdObj = quitInfo.get("employee_id");
            // employee_id must be a non-null Long and contractenddate a non-null Date; a failed
            // check reaches the catch block like any other error.
            Assert.notNull(employeeIdObj);
            Assert.isTrue(employeeIdObj instanceof Long);
            final Long employeeId = Long.class.cast(employeeIdObj);

            Object contractEndDateObj = quitInfo.get("contractenddate");
            Assert.notNull(contractEndDateObj);
            Assert.isTrue(contractEndDateObj instanceof Date);
            final Date contractEndDate = Date.class.cast(contractEndDateObj);

            // 终止合同
            IContractHisModel.getInstance()
                    .invalidContract(
                            employeeId,
                            HRJSONUtils.getLongValOfCustomParam(quitInfo.get("chgrecord_id")),
                            contractEndDate,
                            (String) quitInfo.get("invalidreason"));
            result.put(SUCCESS, Boolean.TRUE);
            result.put(MSG, "");
            return result;
        } catch (Exception exp) {
            LOG.error("TerminationAfterEffectEventServicePlugin.quitInvalidContract error.", exp);
            // The rollback is marked before finally closes the handle. The failure entries are
            // written and the map is returned, so callers receive SUCCESS set to false.
            txHandle.markRollback();
            result.put(SUCCESS, Boolean.FALSE);
            result.put(MSG, exp.getMessage());
            return result;
        } finally {
            txHandle.close();
        }
    }

    /** 结束签署流程 */
    private static void abandonSignProcess(Map<String, Object> abandonInfo) {
        LOG.info("abandonSignProcess param is :{}", abandonInfo.toString());

        // The values are cast unchecked. buildContractParams supplies a one-element employee list,
        // two protocol types and a fixed cause id.
        List<Long> employeeIds = (List<Long>) abandonInfo.get("employeeIds");
        Long terminateCauseId = (Long) abandonInfo.get("terminateCauseId");
        List<String> protocolTypes = (List<String>) abandonInfo.get("protocolTypes");
        Assert.isTrue(!CollectionUtils.isEmpty(employeeIds), "param employeeIds is null or empty");
        Assert.isTrue(!CollectionUtils.isEmpty(protocolTypes), "param protocolTypes is null or empty");
        // 终止原因不能为空或0，且必须存在
        Assert.isTrue(
                !(terminateCauseId == null || terminateCauseId == 0L), "param abandonReasonId is null or 0");
        // The cause id must also exist in hlcm_terminatercause, and any failed assertion
        // propagates to customBizSync. This check and the service call run after
        // quitInvalidContract has closed its transaction, so they are outside it.
        boolean terminateCauseExist =
                HLCMCommonRepository.exist(
                        "hlcm_terminatercause",
                        new QFilter("id", "=", terminateCauseId));
        Assert.isTrue(terminateCauseExist, "terminateCauseId is not exist");

        // 结束签署流程
        ISignManageService.getInstance()
                .abandonSignProcess(employeeIds, protocolTypes, terminateCauseId);
    }

    /** 构建结束合同-失效的参数 */
    private static Map<String, Object> buildBillParams(DynamicObject bill) {
        Map<String, Object> params = new HashMap<>(16);
        // getLong returns a primitive that is boxed to Long, which satisfies the instanceof check
        // in quitInvalidContract. That method reads employee_id and contractenddate from this map,
        // and the change record id that customBizSync adds.
        params.put("employee_id", bill.getLong("bb_em_tid.id"));
        params.put("assignment_id", bill.getLong("bb_a_tid.id"));
        params.put("alaborrelstatus_id", bill.getLong("ba_e_laborrelstatus.id"));
        // The contract end date is the effective date moved by -1 day, so a departure effective on
        // the 10th ends the contract on the 9th; effecttime keeps the effective date itself.
        params.put("contractenddate", HRDateTimeUtils.addDay(bill.getDate("b_effectivedate"), -1L));
        params.put("effecttime", bill.getDate("b_effectivedate"));
        LOG.info("buildCallBizRequestParams:{}", params.toString());
        return params;
    }

    /** 构建结束签署-一单一议的参数 */
    private static Map<String, Object> buildContractParams(DynamicObject bill) {
        Map<String, Object> paramsMap = new HashMap<>(16);
        // One bill yields exactly one employee id. The protocol types and cause id are the same
        // for every bill, and the cause id must exist for abandonSignProcess to proceed.
        paramsMap.put("employeeIds", Lists.newArrayList(bill.getLong("bb_em_tid.id")));
        paramsMap.put("protocolTypes", ImmutableList.of("1", "2"));
        paramsMap.put("terminateCauseId", 1020L);

        return paramsMap;
    }
}
