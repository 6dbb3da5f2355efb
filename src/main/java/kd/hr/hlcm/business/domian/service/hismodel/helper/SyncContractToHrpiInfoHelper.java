/*
 * Copies labour-contract data into the hrpi_contractinfo entity, keyed by contractid equal to the
 * contract's boid, and keeps that record's attachment panel in step with the contract.
 * syncContractToHrpiContractInfo creates or updates the info record through the platform save
 * operation. syncContractToHrpiInfo then fills its attachment panel and needs that record to
 * exist, so batchSyncInfo runs the two in that order. syncAttachmentToContractInfo and
 * syncContractInfo first clear the existing info attachments and then resync contracts in groups
 * of 500. syncDeleteContractInfo removes info records through the delete operation.
 */
package kd.hr.hlcm.business.domian.service.hismodel.helper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.utils.AttachmentUtils;
import kd.hr.hlcm.business.domian.utils.ListUtils;
import kd.hr.hlcm.business.utils.HLCMCommonBusUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

public class SyncContractToHrpiInfoHelper {
    private static final Log LOG = LogFactory.getLog( SyncContractToHrpiInfoHelper.class );
    private static final String HRPI_CONTRACTINFO = "hrpi_contractinfo";
    /**
     * The attachment panel key on hrpi_contractinfo that every upload and copy in this class
     * targets.
     */
    private static final String ATTACHMENTPANELAP_STD = "attachmentpanelap_std";

    public static void syncContractToHrpiContractInfo(DynamicObject[] hisDyns) {
        for (DynamicObject dy : hisDyns) {
            HRBaseServiceHelper HELPER = new HRBaseServiceHelper(HRPI_CONTRACTINFO);
            // The contract's boid, not its row id, links it to its info record, so all versions of
            // one contract share one info record.
            long contractId = dy.getLong("boid");
            QFilter filter = new QFilter("contractid","=", contractId);
            boolean exists = HELPER.isExists(filter);
            DynamicObject info;
            // An existing record gets only the modifier fields; a new record gets the creator
            // fields and the contractid link, which are never overwritten later.
            if (exists) {
                info = HELPER.loadDynamicObject(new QFilter[]{filter});
                info.set("modifier", dy.get("modifier"));
                info.set("modifytime", dy.get("modifytime"));
            } else {
                info = HELPER.generateEmptyDynamicObject();
                info.set("creator", dy.get("creator"));
                info.set("createtime", dy.get("createtime"));
                info.set("contractid", contractId);
            }

            info.set("assignment", dy.get("assignment"));
            info.set("employee", dy.get("employee"));
            info.set("number", dy.get("number"));
            info.set("signcompany", dy.get("actualsigncompany"));
            info.set("contractstatus", dy.get("contractstatus"));
            info.set("contracttype", dy.get("contracttype"));
            info.set("signeddate", dy.get("signeddate"));
            info.set("signway", dy.get("signway"));
            info.set("periodtype", dy.get("periodtype"));
            info.set("startdate", dy.get("startdate"));
            info.set("period", dy.get("period"));
            info.set("periodunit", dy.get("periodunit"));
            info.set("enddate", dy.get("enddate"));
            info.set("planenddate", dy.get("planenddate"));
            String type = dy.getString("protocoltype");
            // renewcount is copied only for CON protocols; other types leave the info record's
            // current value unchanged.
            if(ProtocolTypeEnum.CON.getCombKey().equals(type)){
                info.set("renewcount", dy.get("renewcount"));
            }

            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            // For an initdatasource of "1", the two datasource tags are added to the save options.
            if("1".equals(dy.getString("initdatasource"))){
                option.setVariableValue("hr_hrdmsynctag_of_datasource", Boolean.TRUE.toString());
                option.setVariableValue("hr_hrdmvalidatetag_of_datasource", Boolean.TRUE.toString());
            }
            OperationResult operationResult = operationService.localInvokeOperation("save",
                    new DynamicObject[]{info}, option);
            boolean success = operationResult.isSuccess();
            // The first failed save throws with the operation's message. Records earlier in the
            // array have already gone through their own save call.
            if (!success) {
                String message = HLCMCommonBusUtils.showErrorMessage(operationResult);
                LOG.error("SyncContractToHrpiInfoHelper.syncContractToHrpiContractInfo number:{} message:{}",
                        info.getString("number"),message);
                throw new KDBizException(message);
            }
        }
    }
    public static void dealWithAttachment(DynamicObject dy,DynamicObject info){
        List<Map<String, Object>> attachments = new ArrayList<>(10);
        // Each entry row names a presigned document by its file id in presigndocurl.
        DynamicObjectCollection cols = dy.getDynamicObjectCollection("entryentity");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");

        for(DynamicObject col:cols){
            Map<String, Object> attachMap = new HashMap<>(16);

            String preSignDocUrl = col.getString("presigndocurl");
            QFilter filter = new QFilter("ffileid", "=", preSignDocUrl);
            // Limits the attachment lookup to rows that carry a size value.
            QFilter sizeFilter = new QFilter("fattachmentsize", "!=", "").and(new QFilter("fattachmentsize", "!=", null));
            DynamicObject[] dys = helper.load("fattachmentsize,fattachmentname,fextname", new QFilter[]{filter, sizeFilter});

            // A document with no attachment row is logged and skipped, so the other rows are still
            // uploaded.
            if(ObjectUtils.isEmpty(dys)){
                LOG.error("invoke dealWithAttachment error:{}",preSignDocUrl);
                continue;
            }
            DynamicObject attachDy = dys[0];
            String fileName = attachDy.getString("fattachmentname");
            String type = attachDy.getString("fextname");
            String fileSize = attachDy.getString("fattachmentsize");

            attachMap.put("name", fileName);
            attachMap.put("url", preSignDocUrl);
            attachMap.put("uid", getUid());
            attachMap.put("fattachmentpanel", ATTACHMENTPANELAP_STD);

            attachMap.put("entityNum", HRPI_CONTRACTINFO);
            // The map binds the file to the info record's id and panel, and reuses the presigned
            // document url as the file url.
            attachMap.put("billPkId", info.getLong("id"));
            attachMap.put("lastModified", new Date().getTime());
            attachMap.put("status", "success");

            attachMap.put("type", type);
            attachMap.put("client", null);
            attachMap.put("description", null);
            attachMap.put("size", fileSize);

            attachments.add(attachMap);
        }

        // The upload runs under a not-supported transaction scope, outside any transaction the
        // caller has open.
        try(TXHandle txHandle = TX.notSupported()) {
            AttachmentServiceHelper.upload(HRPI_CONTRACTINFO, info.getLong("id"),
                    ATTACHMENTPANELAP_STD, attachments);
        }
    }

    private static String getUid(){
        StringBuilder uid = new StringBuilder();
        uid.append("rc-upload-");

        uid.append(new Date().getTime());
        uid.append("-");
        SecureRandom secureRandom = new SecureRandom();
        // Example: the uid looks like rc-upload-<current millis>-7. The suffix is a random positive
        // int, so uids made in the same millisecond stay distinct.
        int index = secureRandom.nextInt(Integer.MAX_VALUE) + 1;
        uid.append(index);
        return uid.toString();
    }

    public static void syncDeleteContractInfo(DynamicObject[] hisDyns) {
        // Matches info records by the contracts' primary keys, unlike the save path, which matches
        // by boid.
        List<Object> ids = Arrays.stream(hisDyns).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        HRBaseServiceHelper HELPER = new HRBaseServiceHelper(HRPI_CONTRACTINFO);
        QFilter filter = new QFilter("contractid", "in", ids);
        DynamicObject[] infos = HELPER.loadDynamicObjectArray(new QFilter[]{filter});
        Object[] pkvalues = Arrays.stream(infos).map(DataEntityBase::getPkValue).toArray();
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperationResult operationResult=operationService.localInvokeOperation("delete", HRPI_CONTRACTINFO, pkvalues, option);
        boolean success = operationResult.isSuccess();
        // A failed delete is only logged, and only when validation errors exist; the method never
        // throws.
        if (!success) {
             String message = operationResult.getMessage();
             List<ValidateResult> validateErrors = operationResult.getValidateResult().getValidateErrors();
             if(!ObjectUtils.isEmpty(validateErrors)){
                 List<OperateErrorInfo> allErrorInfo = validateErrors.get( 0 ).getAllErrorInfo();
                 message = ObjectUtils.isEmpty(allErrorInfo) ? message:allErrorInfo.get(0).getMessage();
                 LOG.error("invoke syncDeleteContractInfo error:{}",message);
             }
        }
    }

    public static void syncAttachmentToContractInfo() {

        HRBaseServiceHelper HELPER = new HRBaseServiceHelper(HRPI_CONTRACTINFO);
        // Every info record linked to a contract loses its attachments before the full resync
        // below re-adds them.
        QFilter filter = new QFilter("contractid","!=",0L);
        DynamicObject[] infos = HELPER.load(new QFilter[]{filter});
        List<Object> infoList = Arrays.stream(infos).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        AttachmentServiceHelper.batchRemove(HRPI_CONTRACTINFO, infoList);
        HRBaseServiceHelper CONTRACT_HELPER = new HRBaseServiceHelper("hlcm_contractsource");
        QFilter currFilter = new QFilter("iscurrentversion","=","1");
        // Loads every current-version contract, not only those that have an info record, so
        // missing info records are created.
        DynamicObject[] contracts = CONTRACT_HELPER.loadDynamicObjectArray(new QFilter[]{currFilter});
        ListUtils.excute(Arrays.asList(contracts),500, SyncContractToHrpiInfoHelper::batchSyncInfo);
    }


    public static void syncContractInfo(List<String> eventIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcm_contractsource");
        List<Long> list = new ArrayList<>();
        for (String eventId : eventIds) {
            // Blank ids are skipped; a non-numeric id makes Long.parseLong throw before anything
            // is loaded or removed.
            if (HRStringUtils.isNotEmpty(eventId)) {
                list.add(Long.parseLong(eventId.trim()));
            }
        }
        // The ids are contract primary keys, and the loaded contracts' boids then select the info
        // records.
        DynamicObject[] contracts = helper.loadDynamicObjectArray((Object[]) list.toArray(new Long[0]));

        List<Long> boidList = Arrays.stream(contracts).map(dy -> dy.getLong("boid")).collect(Collectors.toList());

        HRBaseServiceHelper HELPER = new HRBaseServiceHelper(HRPI_CONTRACTINFO);
        QFilter filter = new QFilter("contractid","in",boidList);
        DynamicObject[] infos = HELPER.load(new QFilter[]{filter});

        // Attachments are cleared only for info records that already exist; new ones are created
        // empty by the save in batchSyncInfo.
        if(!ObjectUtils.isEmpty(infos)){
            List<Object> infoList = Arrays.stream(infos).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            AttachmentServiceHelper.batchRemove(HRPI_CONTRACTINFO, infoList);
        }
        ListUtils.excute(Arrays.asList(contracts),500, SyncContractToHrpiInfoHelper::batchSyncInfo);

    }

    private static void batchSyncInfo(List<DynamicObject> contracts){
        // Saving first makes sure each info record exists, because syncContractToHrpiInfo returns
        // early when it finds none.
        SyncContractToHrpiInfoHelper.syncContractToHrpiContractInfo(contracts.toArray(new DynamicObject[]{}));
        for(DynamicObject contract : contracts ){
            String entityId = AttachmentUtils.getContractEntityId(contract);
            SyncContractToHrpiInfoHelper.syncContractToHrpiInfo(contract,entityId);
        }
    }
    public static void syncContractToHrpiInfo(DynamicObject contract,String entityId) {
        //获取合同id及签署方式
        String contractId = contract.getString("boid");
        String signWay = contract.getString("signway");
        //查询信息对应的单据，拿到附件面板的单据id
        HRBaseServiceHelper HELPER = new HRBaseServiceHelper(HRPI_CONTRACTINFO);
        QFilter filter = new QFilter("contractid", "=", Long.parseLong(contractId));
        // No info record means there is nothing to attach files to, so the contract is skipped
        // silently.
        DynamicObject info = HELPER.loadOne(new QFilter[]{filter});

        if (HRObjectUtils.isEmpty(info)) {
            return;
        }

        //根据合同单签署方式，获取对应合同上面的附件
        if (SignWayEnum.PAPER.getCombKey().equals(signWay)) {
            AttachmentUtils.copyAttachment("paperattachment",  entityId, contractId, ATTACHMENTPANELAP_STD, HRPI_CONTRACTINFO,info.getPkValue().toString());
        }else {
            dealWithAttachment(contract,info);
        }
        //从合同附件面板复制附件
        AttachmentUtils.copyAttachment("attachmentpanel", entityId, contractId, ATTACHMENTPANELAP_STD, HRPI_CONTRACTINFO,info.getPkValue().toString());
    }


    }
