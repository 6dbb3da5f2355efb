/*
 * Fills contract application bills from change-record events and moves them forward. handleEvent
 * reads the change-record ids from the business keys, maps each to an assignment id from the
 * event's JSON source, and passes each loaded hpfs_chgrecord to processChgRecord. That method
 * picks the new or change contract entity by change event and finds the bill linked to the source
 * bill. It deletes the bill if the source bill hides contracts; otherwise it fills it, saves,
 * reloads, copies attachments and calls executeOperation. executeOperation saves, then submits
 * when the organisation's app parameter is true.
 */
package kd.hr.hlcm.business.application.event;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.utils.AttachmentUtils;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.infrastructure.client.hbpm.IHbpmService;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;
import kd.sdk.hr.hpfs.common.enums.AppParamEnum;
import kd.sdk.hr.hpfs.utils.ChgUtils;

/**
 * 合同申请单同步事件插件
 * <p>
 * 将变动记录对应的人员信息同步至合同申请单，并执行保存、提交/提交生效操作。
 * </p>
 */
public class ContractBillSyncEventServicePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(ContractBillSyncEventServicePlugin.class);

    /**
     * chgevent入职：1010
     */
    private static final long CHG_EVENT_ONBRD = 1010L;

    /**
     * chgevent调岗：1020
     */
    private static final long CHG_EVENT_TRANSFER = 1020L;

    /**
     * 新增合同申请实体
     */
    private static final String ENTITY_CONTRACT_APPLY_NEW = "hlcm_contractapplynew";

    /**
     * 变更合同申请实体
     */
    private static final String ENTITY_CONTRACT_APPLY_CHANGE = "hlcm_contractapplychange";

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;
            // Null or empty keys return null before any query or JSON parsing.
            if (entityEvent.getBusinesskeys() == null || entityEvent.getBusinesskeys().isEmpty()) {
                LOG.warn("ContractBillSyncEventServicePlugin businesskeys is empty, nothing to process.");
                return null;
            }

            // businesskeys 即 chgrecord.id
            List<Long> chgRecordIds = entityEvent.getBusinesskeys().stream()
                    .map(Long::valueOf)
                    .collect(Collectors.toList());

            LOG.info("ContractBillSyncEventServicePlugin start, chgRecordIds={}", chgRecordIds);

            // 解析 getSource() JSON 字符串，构建 chgrecord.id -> employee assignment id 的映射
            Map<Long, Long> businessKeyToAssignmentMap = parseSourceJson(kdBizEvent.getSource());

            // 查询 chgrecord 数据
            HRBaseServiceHelper chgRecordHelper = new HRBaseServiceHelper("hpfs_chgrecord");
            // Only these fields are loaded; processChgRecord reads billsource.id as the source
            // entity name and chgcategory.chgevent.id to choose the branch.
            DynamicObject[] chgRecordArr = chgRecordHelper.load(
                    "id,sourceentity,bill,chgcategory.chgevent,billsource",
                    new QFilter[]{new QFilter("id", "in", chgRecordIds)});

            // Ids that match no record are simply absent; if none match, the event ends with null.
            if (chgRecordArr == null || chgRecordArr.length == 0) {
                LOG.warn("ContractBillSyncEventServicePlugin chgrecord data is empty.");
                return null;
            }

            // 逐条处理 chgrecord
            for (DynamicObject chgRecord : chgRecordArr) {
                // Records are handled one at a time; an exception from one record leaves the loop,
                // so later records in the array are not processed by this call.
                processChgRecord(chgRecord, businessKeyToAssignmentMap);
            }

            LOG.info("ContractBillSyncEventServicePlugin end.");
        } catch (Exception e) {
            LOG.error("ContractBillSyncEventServicePlugin Error processing KDBizEvent: {}",
                    e.getMessage(), e);
            // Rethrowing reports the failure to the event framework instead of returning null.
            throw e;
        }
        return null;
    }

    /**
     * 解析 getSource() JSON 字符串
     * <p>
     * JSON格式示例：
     * <pre>
     * [
     *   {
     *     "employee": { "assignment": { "id": "1005046167735", ... } },
     *     "businesskey": "1009647877444"
     *   }
     * ]
     * </pre>
     *
     * @param source JSON字符串
     * @return Map<chgrecordId, assignmentId>
     */
    private Map<Long, Long> parseSourceJson(String source) {
        Map<Long, Long> map = new HashMap<>();
        if (source == null || source.isEmpty()) {
            LOG.warn("ContractBillSyncEventServicePlugin source is empty.");
            return map;
        }

        // Text that is not a JSON array makes parseArray throw, and the exception reaches the
        // catch in handleEvent.
        JSONArray jsonArray = JSON.parseArray(source);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            // getLong converts the quoted numbers shown in the example, so "1009647877444" becomes
            // 1009647877444L.
            Long businessKey = obj.getLong("businesskey");
            JSONObject employee = obj.getJSONObject("employee");
            if (employee != null) {
                JSONObject assignment = employee.getJSONObject("assignment");
                if (assignment != null) {
                    Long assignmentId = assignment.getLong("id");
                    // Entries missing businesskey, employee, assignment or assignment id are
                    // skipped silently; a repeated businesskey keeps the last entry's assignment
                    // id.
                    if (businessKey != null && assignmentId != null) {
                        map.put(businessKey, assignmentId);
                    }
                }
            }
        }

        LOG.info("ContractBillSyncEventServicePlugin businessKeyToAssignmentMap={}", map);
        return map;
    }

    /**
     * 处理单条 chgrecord 数据
     *
     * @param chgRecord               chgrecord动态对象
     * @param businessKeyToAssignmentMap businesskey -> assignmentId 映射
     */
    private void processChgRecord(DynamicObject chgRecord, Map<Long, Long> businessKeyToAssignmentMap) {
        long chgRecordId = chgRecord.getLong("id");
        // The same source entity name is used both to match the contract bill's bizentity and to
        // load the source bill itself.
        String sourceEntity = chgRecord.getString("billsource.id");
        long bill = chgRecord.getLong("bill");
        long chgEvent = chgRecord.getLong("chgcategory.chgevent.id");

        LOG.info("Processing chgRecord id={}, sourceentity={}, bill={}, chgevent={}",
                chgRecordId, sourceEntity, bill, chgEvent);

        // 根据 chgevent 决定查询的合同申请实体
        String queryEntity;
        // Example: chgevent 1010 queries hlcm_contractapplynew, 1020 queries
        // hlcm_contractapplychange, and any other value logs a warning and leaves the record
        // untouched.
        if (chgEvent == CHG_EVENT_ONBRD) {
            queryEntity = ENTITY_CONTRACT_APPLY_NEW;
        } else if (chgEvent == CHG_EVENT_TRANSFER) {
            queryEntity = ENTITY_CONTRACT_APPLY_CHANGE;
        } else {
            LOG.warn("Unsupported chgevent={} for chgRecord id={}, skip.", chgEvent, chgRecordId);
            return;
        }

        // 根据 sourceentity 和 bill 查询合同申请单
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper(queryEntity);
        // Both conditions must hold: bizentity equals the source entity name and bussinessid
        // equals the source bill id.
        DynamicObject[] contractBills = contractHelper.loadDynamicObjectArray(
                new QFilter[]{
                        new QFilter("bizentity", "=", sourceEntity),
                        new QFilter("bussinessid", "=", bill)
                });

        if (contractBills == null || contractBills.length == 0) {
            LOG.warn("No contract bill found for sourceentity={}, bill={}, chgRecordId={}",
                    sourceEntity, bill, chgRecordId);
            return;
        }

        // When several bills match, only the first returned is processed.
        DynamicObject dy = contractBills[0];

        HRBaseServiceHelper sourceHelper = new HRBaseServiceHelper(sourceEntity);
        DynamicObject sourceBill = sourceHelper.loadSingle(bill);
        // The flag is compared with the string "false"; a missing source bill or any other value
        // goes on with the sync.
        if (sourceBill != null && "false".equals(sourceBill.getString("isshowcontract"))) {
            LOG.info("isshowcontract=0 on source bill (entity={}, id={}), user confirmed no contract needed. Deleting contract bill pk={} and skipping.",
                    sourceEntity, bill, dy.getPkValue());
            // The contract bill is deleted, and no attachment copy, save or submit follows for
            // this record.
            contractHelper.delete(new DynamicObject[]{dy});
            return;
        }

        // 根据 chgRecordId 从 businessKeyToAssignmentMap 获取 assignmentId
        Long assignmentId = businessKeyToAssignmentMap.get(chgRecordId);
        // The lookup key is the change-record id, so the JSON businesskey of the same record must
        // equal that id for a match.
        if (assignmentId == null) {
            LOG.warn("No assignmentId found for chgRecordId={}", chgRecordId);
            return;
        }

        // 获取人员信息
        Map<String, Object> personInfo = ContractSignUtils.getPersonInfoByAssignment(assignmentId);
        // A null or empty result stops before any field on the bill is changed.
        if (personInfo == null || personInfo.isEmpty()) {
            LOG.warn("personInfo is empty for assignmentId={}", assignmentId);
            return;
        }

        // 设置人员信息字段
        setPersonInfoToDynamicObject(dy, personInfo);

        // 若为调岗（chgEvent=1020），设置旧合同 oldcontract 字段
        setOldContractInfoForChange(dy, chgEvent);

        // 加载 assignment 实体对象并赋值 assignment 字段（Entity类型，不能直接 set id）
        Map<Object, DynamicObject> assignmentCacheMap = BusinessDataServiceHelper.loadFromCache(
                new Object[]{assignmentId}, "hrpi_assignmentf7query");
        // loadFromCache returns a map keyed by primary key, so the assignment is read back with
        // the same id that was passed in.
        DynamicObject assignmentDy = (assignmentCacheMap != null) ? assignmentCacheMap.get(assignmentId) : null;
        if (assignmentDy == null) {
            LOG.warn("Cannot load assignment entity for assignmentId={}", assignmentId);
            return;
        }
        // The field takes the whole assignment entity object, not just its id.
        dy.set("assignment", assignmentDy);

        // 从 assignment 关联的 employee 实体对象赋值 employee 字段
        DynamicObject employeeDy = assignmentDy.getDynamicObject("employee");
        // Without a linked employee, the bill keeps the employee value it already had.
        if (employeeDy != null) {
            dy.set("employee", employeeDy);
        }

        // 设置来源单据状态: 1
        dy.set("sourcebillstatus", "1");

        // 保存单据并重新加载，确保对象类型一致
        Object pk = dy.getPkValue();
        // This save persists the filled fields; the reload gives executeOperation a freshly loaded
        // object, and attachments are copied before it runs.
        contractHelper.save(new DynamicObject[]{dy});
        LOG.info("processChgRecord: saved contract bill pk={} before operation, reloading for type consistency.", pk);
        DynamicObject reloadedDy = contractHelper.loadSingle(pk);
        // If the reload finds nothing, the in-memory object is used so attachments and operations
        // still proceed.
        if (reloadedDy == null) {
            LOG.error("processChgRecord: failed to reload contract bill after save, pk={}, use original dy.", pk);
            reloadedDy = dy;
        }

        // 将 hlcm_billcontractinfo 的附件拷贝到合同申请单
        copyBillContractAttachment(String.valueOf(pk), queryEntity);

        // 根据参数决定保存提交操作
        executeOperation(reloadedDy, queryEntity);
    }

    /**
     * 若为调岗（chgEvent=1020），设置旧合同 oldcontract 字段
     *
     * @param dy       合同申请单动态对象
     * @param chgEvent chgevent id
     */
    private void setOldContractInfoForChange(DynamicObject dy, long chgEvent) {
        // Only transfer records (1020) get an old contract; onboarding bills skip this step.
        if (chgEvent != CHG_EVENT_TRANSFER) {
            return;
        }
        DynamicObject oldContract = ContractSignApplyRepository.getInstance().getOldContract(dy);
        // A missing old contract is only logged, and the sync carries on without the oldcontract
        // field.
        if (oldContract == null) {
            LOG.warn("setOldContractInfoForChange: old contract not found for bill id={}, skip old contract assignment.", dy.getPkValue());
            return;
        }
        dy.set("oldcontract", oldContract);
        LOG.info("setOldContractInfoForChange: old contract assigned for bill id={}", dy.getPkValue());
    }

    /**
     * 设置人员信息到合同申请单动态对象
     */
    private void setPersonInfoToDynamicObject(DynamicObject dy, Map<String, Object> personInfo) {
        // Person fields are copied one to one, often under different keys, e.g. location_id fills
        // baselocation_id and nationality_id fills nation_id.
        dy.set("empname", personInfo.get("empname"));
        dy.set("empnumber", personInfo.get("empnumber"));
        dy.set("postype_id", personInfo.get("postype"));
        dy.set("empphone", personInfo.get("empphone"));
        dy.set("baselocation_id", personInfo.get("location_id"));
        dy.set("nation_id", personInfo.get("nationality_id"));
        dy.set("cardtype_id", personInfo.get("cardtype"));
        dy.set("cardnumber", personInfo.get("cardnumber"));
        dy.set("householdregister", personInfo.get("householdregister"));
        dy.set("residentialaddress", personInfo.get("residentialaddress"));
        IHbpmService hbpmService = IHbpmService.getInstance();
        // Company, department, position and job each fill two fields: the current id and the
        // history object IHbpmService returns for that id. These map values must be Long or the
        // cast throws.
        Long companyId = (Long) personInfo.get("signedcompany");
        dy.set("signedcompanyhis", hbpmService.getAdminOrgHis(companyId));
        dy.set("curcompany", companyId);
        Long departmentId = (Long) personInfo.get("department");
        dy.set("departmenthis", hbpmService.getAdminOrgHis(departmentId));
        dy.set("curdept", departmentId);
        Long positionId = (Long) personInfo.get("position");
        dy.set("postionhis", hbpmService.getPosHis(positionId));
        dy.set("curpostion", positionId);
        Long jobId = (Long) personInfo.get("job");
        dy.set("job", hbpmService.getJobHis(jobId));
        dy.set("curjob", jobId);
        dy.set("orgrelseq", personInfo.get("orgrelseq"));
        // org_id fills both ermanorg and org; executeOperation later reads ermanorg.id to choose
        // the organisation for the app parameter.
        dy.set("ermanorg", personInfo.get("org_id"));
        dy.set("org", personInfo.get("org_id"));
        dy.set("adminororg", personInfo.get("affiliateadminorg_id"));
        dy.set("ermanperorg", personInfo.get("empgroup_id"));
        dy.set("probationstartdate", personInfo.get("probationstartdate"));
        Date preRegularDate = (Date) personInfo.get("probationenddate");
        dy.set("probationenddate", preRegularDate == null ? null : HRDateTimeUtils.getBeforeDay(preRegularDate));
        dy.set("probationperiod", personInfo.get("probationperiod"));
        dy.set("probationunit", personInfo.get("probationperiodunit"));
    }

    /**
     * 根据参数结果执行保存和提交操作
     *
     * @param dy         已设置好人员信息的合同申请单动态对象
     * @param queryEntity 查询到合同申请单的实体名称
     */
    private void executeOperation(DynamicObject dy, String queryEntity) {
        Object pk = dy.getPkValue();

        // 先执行保存操作
        LOG.info("Execute operate=save for contract bill id={}", pk);
        // A failed save throws in checkOperationResult, so submit is never tried on a bill whose
        // save failed.
        OperationResult saveResult = ChgUtils.executeOperate(new DynamicObject[]{dy}, "save");
        checkOperationResult(saveResult, "save", pk);

        // 根据业务类型获取应用参数
        String businesstype = dy.getString("businesstype");
        Long orgId = dy.getLong("ermanorg.id");
        // Example: a businesstype equal to BusinessTypeEnum.NEW's combined key reads
        // newcontract_onbrd; every other value, including null, reads changecontract_transfer.
        String paramKey = BusinessTypeEnum.NEW.getCombKey().equals(businesstype)
                ? "newcontract_onbrd" : "changecontract_transfer";
        // The parameter is read per organisation under the COMMON app id.
        Object paramResult = AppParamUtil.getAppParam(AppParamEnum.COMMON.getAppId(), orgId, paramKey);

        // 参数 == true，获取签约方式执行相应操作
        if (Boolean.TRUE.equals(paramResult)) {
            // 重新加载单据以获取最新数据
            HRBaseServiceHelper contractHelper = new HRBaseServiceHelper(queryEntity);
            // Reloading after the save means signway and other fields are read as the save stored
            // them.
            DynamicObject reloadedDy = contractHelper.loadSingle(pk);
            // Unlike the reload in processChgRecord, a missing bill here is an error and throws.
            if (reloadedDy == null) {
                LOG.error("Failed to reload contract bill after save, pk={}", pk);
                throw new KDBizException("Failed to reload contract bill after save, pk=" + pk);
            }

            // 获取签约方式
            String signway = reloadedDy.getString("signway");
            String operateKey;

            // The paper sign way submits and takes effect in one operation; any other or empty
            // sign way only submits.
            if (SignWayEnum.PAPER.getCombKey().equals(signway)) {
                // 纸质合同，执行提交生效操作
                operateKey = "submiteffect";
            } else {
                // 其他签约方式，执行提交操作
                operateKey = "submit";
            }

            LOG.info("Execute operate={} for contract bill id={}", operateKey, pk);
            OperationResult result = ChgUtils.executeOperate(new DynamicObject[]{reloadedDy}, operateKey);
            checkOperationResult(result, operateKey, pk);
        } else {
            // Any value other than Boolean.TRUE, including null or the string "true", leaves the
            // bill saved but not submitted.
            LOG.info("paramResult is false for bill id={}, only save executed.", pk);
        }
    }

    /**
     * 检查操作结果，失败时抛出异常
     *
     * @param result   操作结果
     * @param operateKey 操作标识
     * @param pkValue  单据主键
     */
    private void checkOperationResult(OperationResult result, String operateKey, Object pkValue) {
        // A null result counts as success and nothing is thrown.
        if (result != null && !result.isSuccess()) {
            String errorMsg = "";
            List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
            if (errorInfos != null && !errorInfos.isEmpty()) {
                // Example: two error infos with messages A and B give the exception message "A;
                // B".
                errorMsg = errorInfos.stream()
                        .map(IOperateInfo::getMessage)
                        .collect(Collectors.joining("; "));
            } else {
                // Without detailed error infos, the result's own message is used instead.
                errorMsg = result.getMessage();
            }
            LOG.error("Execute operate={} failed for bill id={}, error={}", operateKey, pkValue, errorMsg);
            throw new KDBizException(errorMsg);
        }
    }

    /**
     * 将 hlcm_billcontractinfo 的附件拷贝到目标合同申请单
     * <p>
     * 附件控件标识：attachmentpanel
     * </p>
     *
     * @param pkId        单据主键
     * @param targetEntity 目标合同申请实体名称
     */
    private void copyBillContractAttachment(String pkId, String targetEntity) {
        LOG.info("copyBillContractAttachment: copying attachments from hlcm_billcontractinfo to {} for pk={}", targetEntity, pkId);
        // Source and target share the same pk, so attachments stored in hlcm_billcontractinfo
        // under the contract bill's id are copied to that id in the target entity. Both sides use
        // the attachmentpanel control.
        AttachmentUtils.copyAttachment(
                "attachmentpanel",
                "hlcm_billcontractinfo", pkId,
                "attachmentpanel",
                targetEntity, pkId);
        LOG.info("copyBillContractAttachment: attachment copy completed for pk={}", pkId);
    }
}
