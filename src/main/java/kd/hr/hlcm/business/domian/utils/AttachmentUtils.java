/*
 * Binds attachment panels of contract sign forms to the entity whose attachments they show, and
 * copies attachment rows of bos_attachment from sign bills to contracts. A copy loads the rows
 * matching a panel key, an owning record id and optionally an owning entity, clones them onto new
 * rows aimed at the destination and saves them with fresh FNUMBER values. signAttachmentToContract
 * matches contracts to bills by contract number, copies paper and signed attachments, adds
 * attachments to linked OTHER-group contracts, and for CANCEL and STOP bills also copies to the
 * old contract. getSignBillEntityId and getContractEntityId supply the entity names used as bill
 * types.
 */
package kd.hr.hlcm.business.domian.utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

import org.apache.commons.lang3.RandomUtils;

public class AttachmentUtils {

    private static final Log LOG = LogFactory.getLog(AttachmentUtils.class);

    /**
     * Columns of bos_attachment: the panel key, the id of the owning record and the owning entity;
     * every query and copy below filters on or retargets these three.
     */
    private static final  String FATTACHMENTPANEL = "fattachmentpanel";
    private static final  String FINTERID = "finterid";
    private static final  String FBILLTYPE = "fbilltype";
    /**
     * Default key of the attachment panel on sign bill forms, and the panel copied to linked
     * contracts.
     */
    private static final  String ATTACHMENT_KEY = "attachmentpanel";
    /**
     * Entity holding one row per attachment; every read and write in this class goes through it.
     */
    private static final String BOS_ATTACHMENT = "bos_attachment";
    private static final String HRPI_CONTRACTINFO = "hrpi_contractinfo";
    private static final String ATTACHMENTPANELAP_STD = "attachmentpanelap_std";

    /**
     * The paper-sign archive, check and stop list forms show paper attachments, which are stored
     * against hlcm_papersign_comp rather than the bill's own entity, so that panel is redirected
     * before the main panel is bound.
     */
    public static void bindAttachment(IFormView formView){
        String formId = formView.getFormShowParameter().getFormId();
        if(SignTabEnum.P_ARCHIVE.getSourceListFormId().equals(formId)
                ||SignTabEnum.P_CHECK.getSourceListFormId().equals(formId)
                ||SignTabEnum.P_STOP.getSourceListFormId().equals(formId)){
            AttachmentPanel attachmentPanel = (AttachmentPanel) formView.getControl("paperattachment");
            attachmentPanel.setEntityId("hlcm_papersign_comp");
        }
        // The main panel always follows the bill's protocol and business type, as
        // getSignBillEntityId decides.
        bindAttachment(formView, ATTACHMENT_KEY);
    }

    /**
     * Shows the companysignnotify attachments, or the empsignnotify ones only when the first list
     * is empty; the two lists are never merged.
     */
    public static void bindAttachment(AttachmentPanel attachmentPanel, String formId, String pkId){
        List<Map<String, Object>> attachmentList= AttachmentServiceHelper.getAttachments(formId, pkId, "companysignnotify");
        if (CollectionUtils.isEmpty(attachmentList)) {
            attachmentList = AttachmentServiceHelper.getAttachments(formId, pkId, "empsignnotify");
        }
        if(!CollectionUtils.isEmpty(attachmentList)){
            attachmentList.forEach(attachment -> {
                // Every shown entry gets visible set to 11; when both lists are empty the panel is
                // not touched and keeps whatever it showed.
                attachment.put("visible","11");
            });
            attachmentPanel.bindData(attachmentList);
        }
    }

    /**
     * Reads the form's current data entity, so the model must already hold the sign bill whose
     * type fields decide the entity.
     */
    public static void bindAttachment(IFormView formView, String attachmentKey){
        DynamicObject dataEntity = formView.getModel().getDataEntity();
        AttachmentPanel attachmentPanel = (AttachmentPanel) formView.getControl(attachmentKey);
        attachmentPanel.setEntityId(getSignBillEntityId(dataEntity));
    }

    /**
     * Maps the protocoltype and businesstype codes to the entity that owns the bill's attachments,
     * e.g. protocoltype 1 with businesstype 3 gives hlcm_contractapplychange, and protocoltype 3
     * gives hlcm_otheragreements for any business type. Pairs with no case, such as 2 with 2,
     * return an empty string.
     */
    public static String getSignBillEntityId(DynamicObject signBill){
        String businessType = signBill.getString("businesstype");
        String protocolType = signBill.getString("protocoltype");
        String entityId = "";

        // A null protocoltype throws NullPointerException, as a Java switch on a null String does;
        // a null businesstype does the same inside cases 1 and 2.
        switch (protocolType){
            case "1":
                switch (businessType){
                    case "1":
                        entityId = "hlcm_contractapplynew";
                        break;
                    case "2":
                        entityId = "hlcm_contractapplyrenew";
                        break;
                    case "3":
                        entityId = "hlcm_contractapplychange";
                        break;
                    case "4":
                        entityId =  "hlcm_contractapplycancel";
                        break;
                    case "5":
                        entityId =  "hlcm_contractapplyend";
                        break;
                }
                break;
            case "2":
                switch (businessType){
                    case "1":
                        entityId = "hlcm_empprotocolnew";
                        break;
                    case "4":
                        entityId =  "hlcm_empprotocolrelieve";
                        break;
                    case "5":
                        entityId =  "hlcm_empprotocolterminate";
                        break;
                }
                break;
            case "3":
                entityId =  "hlcm_otheragreements";
                break;
        }
        return entityId;
    }

    /**
     * YG contracts use hlcm_contractfileemp, FS contracts hlcm_contractfileother, and any other or
     * null protocoltype falls back to hlcm_contract.
     */
    public static String getContractEntityId(DynamicObject contract){

        String protocolType = contract.getString("protocoltype");
        if(ProtocolTypeEnum.YG.getCombKey().equals(protocolType)){
            return "hlcm_contractfileemp";
        }
        if(ProtocolTypeEnum.FS.getCombKey().equals(protocolType)){
            return "hlcm_contractfileother";
        }
        return "hlcm_contract";
    }

    /**
     * Copies every attachment row of one record's panel to another record's panel. A null
     * srcBillType matches rows of any owning entity, and no matching rows means nothing is saved.
     * The load and save both run under a TX.notSupported() handle closed by try-with-resources.
     */
    public static void copyAttachment(String srcAttachmentPanel, String srcBillType, String srcPKId, String destAttachmentPanel, String destBillType, String destPKId) {
        try(TXHandle txHandle=TX.notSupported()){
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(BOS_ATTACHMENT);
            // finterid holds the owning record id as text, so ids are matched in string form.
            QFilter filter=new QFilter(FATTACHMENTPANEL,"=",srcAttachmentPanel).and(new QFilter(FINTERID,"=",String.valueOf(srcPKId)));
            if(null!=srcBillType){
                filter=filter.and(new QFilter(FBILLTYPE,"=",srcBillType));
            }
            DynamicObject[] srcDyn=hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{filter});
            if(null==srcDyn||srcDyn.length==0){
                return;
            }
            DynamicObject[] destDyn=new DynamicObject[srcDyn.length];
            for(int i=0;i<srcDyn.length;i++){
                // Each copy starts from a new empty bos_attachment row.
                destDyn[i]=hrBaseServiceHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(srcDyn[i],destDyn[i]);
                // The target fields are set after the copy, so they replace the source values the
                // copy brought over.
                destDyn[i].set(FINTERID,destPKId);
                destDyn[i].set(FATTACHMENTPANEL,destAttachmentPanel);
                destDyn[i].set(FBILLTYPE,destBillType);
                //生成新的附件uid
                String number=srcDyn[i].getString("FNUMBER");
                String attUid = BosAttachmentRepository.getInstance().getAttUid(number);
                destDyn[i].set("FNUMBER",attUid);
            }
            // All copies are saved in one call.
            hrBaseServiceHelper.save(destDyn);
        }
    }

    /**
     * Runs the same query as copyAttachment but with no TX handle and returns the rows, possibly
     * empty, for saveAttachmentDy to store later under another record. A null srcPKId becomes the
     * text null through String.valueOf.
     */
    public static DynamicObject[] getAttachmentDy(String srcAttachmentPanel, String srcBillType, Long srcPKId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(BOS_ATTACHMENT);
        QFilter filter=new QFilter(FATTACHMENTPANEL,"=",srcAttachmentPanel).and(new QFilter(FINTERID,"=",String.valueOf(srcPKId)));
        if(null!=srcBillType){
            filter=filter.and(new QFilter(FBILLTYPE,"=",srcBillType));
        }
        DynamicObject[] srcDyn=hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        return srcDyn;
    }

    /**
     * Clones the given rows onto new bos_attachment objects aimed at destPKId, destAttachmentPanel
     * and destBillType, each with a new FNUMBER, and saves them together. Null or empty input
     * returns before anything is written. Unlike copyAttachment it opens no TX handle.
     */
    public static void saveAttachmentDy(DynamicObject[] srcDyn, String destAttachmentPanel, String destBillType, Long destPKId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(BOS_ATTACHMENT);
        if(null==srcDyn||srcDyn.length==0){
            return;
        }
        DynamicObject[] destDyn=new DynamicObject[srcDyn.length];
        for(int i=0;i<srcDyn.length;i++){
            destDyn[i]=hrBaseServiceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(srcDyn[i],destDyn[i]);
            destDyn[i].set(FINTERID,destPKId);
            destDyn[i].set(FATTACHMENTPANEL,destAttachmentPanel);
            destDyn[i].set(FBILLTYPE,destBillType);
            //生成新的附件uid
            String number=srcDyn[i].getString("FNUMBER");
            String attUid = BosAttachmentRepository.getInstance().getAttUid(number);
            destDyn[i].set("FNUMBER",attUid);
        }
        hrBaseServiceHelper.save(destDyn);
    }

    /**
     * Registers a file already held by the attachment file service as one bos_attachment row of
     * the given record and panel, with its size read from the service and the current user as
     * creator and modifier.
     */
    public static void writeAttachment(String attachmentKey, String formId, String pkId, String url, String fileName, Date signDate){
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(BOS_ATTACHMENT);
        DynamicObject attachment = hrBaseServiceHelper.generateEmptyDynamicObject();
        long fileSize = fileService.getFileSize(url);
        // Splits on a literal dot: the last part is the extension below, so LC-1.v2.pdf gives pdf.
        String[] split = fileName.split("\\.");
        attachment.set(FINTERID, pkId);
        attachment.set("ffileid", url);
        attachment.set(FATTACHMENTPANEL, attachmentKey);
        attachment.set(FBILLTYPE, formId);
        // Create and modify times use signDate when it is given, else the current time.
        attachment.set("fmodifytime", Optional.ofNullable(signDate).orElseGet(Date::new));
        attachment.set("fcreatetime", Optional.ofNullable(signDate).orElseGet(Date::new));
        attachment.set("fmodifymen", RequestContext.get().getCurrUserId());
        attachment.set("fcreatemen", RequestContext.get().getCurrUserId());
        attachment.set("fattachmentsize", fileSize);
        attachment.set("fattachmentname", fileName);
        attachment.set("faliasfilename", fileName);
        attachment.set("fextname", split[split.length - 1]);
        // Here the uid comes from AttachmentServiceHelper.generateUid, not from an existing number
        // as in the copies.
        attachment.set("FNUMBER", AttachmentServiceHelper.generateUid());
        // Only the save runs under the TX.notSupported() handle.
        try(TXHandle txHandle=TX.notSupported()) {
            hrBaseServiceHelper.saveOne(attachment);
        }
    }

    /**
     * 将签订合同的附件同步到合同
     * @param signBills 合同签署记录
     */
    public static void signAttachmentToContract(DynamicObject...signBills){
        // Loads the contracts belonging to the sign bills with protocoltype, signway and the entry
        // doc URLs, the fields read below.
        DynamicObject[] contracts = ContractRepository.getInstance()
                .loadBySignBills(
                        signBills,
                        String.join(",",
                                "protocoltype", "signway", "entryentity.presigndocurl"
                        )
                );
        // Indexes bills by contractnumber; on a duplicate number the first bill wins, so later
        // bills with that number are not copied from here.
        Map<String, DynamicObject> signBillMap = Arrays.stream(signBills)
                .collect(Collectors.toMap(
                        signBill -> signBill.getString("contractnumber"),
                        signBill -> signBill,
                        (v1, v2) -> v1
                ));
        // 纸质页劳动合同涉及到附件处理逻辑
        Map<String, DynamicObject> contractMap = getFsOnPageLaborContract(signBills);
        for(DynamicObject contract:contracts){

            String entityId = getContractEntityId(contract);
            // A contract whose number matches no bill is skipped.
            DynamicObject signBill = signBillMap.get(contract.getString("number"));
            if (signBill != null) {
                String signBillId = signBill.getString("id");
                String id = contract.getString("id");
                // 纸质合同将中间附件库的附件拷贝到合同附件库中
                String signWay = contract.getString("signway");
                // Paper contracts also get the rows of the bill's paperattachment panel stored
                // under hlcm_papersign_comp.
                if (SignWayEnum.PAPER.getCombKey().equals(signWay)) {
                    copyAttachment("paperattachment", "hlcm_papersign_comp", signBillId, "paperattachment", entityId, id);
                }
                // Runs once per matched contract, except for CANCEL bills which the old-contract
                // step below handles, and adds attachments to linked contracts found in contractMap.
                if (!BusinessTypeEnum.CANCEL.getCombKey().equals(signBill.getString("businesstype"))) {
                    handlePageLaborContractFsAttacth(signBill, contractMap);
                }
                // 合同签署附件直接拷贝到目标实体中
                AttachmentUtils.copyAttachment("attachmentpanel", null, signBillId, "attachmentpanel", entityId, id);
            }


        }

        // 处理合同终止，取消合同关联的旧合同的附件信息
        DynamicObject[] stopSignBills = Stream.of(signBills)
                .filter(
                        signBill -> Arrays.asList(
                                BusinessTypeEnum.CANCEL.getCombKey(),
                                BusinessTypeEnum.STOP.getCombKey()
                        ).contains(signBill.getString("businesstype"))
                ).toArray(DynamicObject[]::new);
        // CANCEL and STOP bills also copy to their old contract; contractMap is passed along so
        // the linked-contract handler runs here for CANCEL bills, which the loop above skips.
        signAttachmentToOldContract(contractMap, stopSignBills);
    }

    /**
     * 验证是否为纸质页劳动合同需要将附件新增到外聘合同中
     * 注意：修改位置需要同步到 {@link #getFsOnPageLaborContract(DynamicObject...)}
     * @param signBill 合同签署记录
     * @param contractMap 需要处理的外聘合同信息
     */
    private static void handlePageLaborContractFsAttacth(DynamicObject signBill, Map<String, DynamicObject> contractMap) {
        // 存在关联的外聘合同 && 非外聘合同 && 非终止
        if (!contractMap.isEmpty()
                && !ProtocolTypeEnum.FS.getCombKey().equals(signBill.getString("protocoltype"))
                && !BusinessTypeEnum.STOP.getCombKey().equals(signBill.getString("businesstype")) ){
            // 单据操作时，如果有选择同步签署其他合同 或 新增协议时，需要判断是否存在外聘合同信息
            if (signBill.getBoolean("issignother") || signBill.getBoolean("issignprotocol")) {
                // Only rows whose contract number is in contractMap get attachments; contractMap
                // holds only contracts from OTHER-group rows, so other rows are dropped at the
                // lookup below.
                DynamicObjectCollection dys = signBill.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isEmpty(dys)) {
                    return;
                }
                for (DynamicObject entryRow : dys) {
                    if (Objects.equals(ContractTypeCatEnum.CON.getPkId(), entryRow.getLong("entrycontracttype.group.id"))
                            || Objects.equals(ContractTypeCatEnum.EMP.getPkId(), entryRow.getLong("entrycontracttype.group.id"))) {
                        continue;
                    }
                    DynamicObject contract = contractMap.get(entryRow.get("entrycontractnumber"));
                    if (contract == null) {
                        continue;
                    }
                    // Each entry row gets its own handle: a failure is logged, the handle is
                    // marked for rollback and the exception rethrown, and finally always closes
                    // the handle.
                    TXHandle txHandle = TX.notSupported();
                    try {
                        // Paper bills first copy the row's own entry attachments into the
                        // contract's paperattachment panel; the bill's attachmentpanel rows are
                        // copied in every case, into the entity getContractEntityId picks for the
                        // linked contract.
                        if (SignWayEnum.PAPER.getCombKey().equals(signBill.getString("signway"))) {
                            copyPageToFs(entryRow, contract);
                        }
                        AttachmentUtils.copyAttachment(ATTACHMENT_KEY, null, signBill.getString("id"), ATTACHMENT_KEY, getContractEntityId(contract), contract.getString("id"));
                    }catch (Exception e) {
                        LOG.error(e);
                        txHandle.markRollback();
                        throw e;
                    } finally {
                        txHandle.close();
                    }

                }
            }
        }
    }

    /**
     * 将纸质页劳动合同签署记录中的附件拷贝到外聘合同中
     * @param entryRow 合同事务
     * @param contract 外聘合同
     */
    private static void copyPageToFs(DynamicObject entryRow, DynamicObject contract) {
        // Re-uploads each file in the row's entryattachment as a temporary attachment, then saves
        // them all to the contract's paperattachment panel under hlcm_contractfileother. An empty
        // collection returns at once.
        String entityId = "hlcm_contractfileother";
        DynamicObjectCollection atts = entryRow.getDynamicObjectCollection("entryattachment");
        if (CollectionUtils.isEmpty(atts)) { return; }
        List<Map<String, Object>> attachDataList= new ArrayList<>();
        atts.forEach(attach -> {
            // fbasedataid holds the attachment object whose url, name, size, type and description
            // are read.
            DynamicObject attachObj = attach.getDynamicObject("fbasedataid");
            Map<String, Object> attachMap = new HashMap<>();
            attachMap.put("description", attachObj.getString("description"));
            attachMap.put("type", attachObj.getString("type"));
            // The file is read from the attachment file service and stored in the temporary file
            // cache with a timeout of 60*60*2 = 7200; the returned URL goes into the map, and
            // try-with-resources closes the stream.
            try (InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(attachObj.getString("url"))){
                String saveUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(
                        attachObj.getString("name"),
                        new BufferedInputStream(inputStream),
                        60 * 60 * 2
                );
                attachMap.put("url", saveUrl);
            } catch (Exception e) {
                LOG.error(e);
                throw new KDException(e, BosErrorCode.systemError);
            }

            attachMap.put("uid", getUid().toString());
            attachMap.put("name", attachObj.getString("name"));
            attachMap.put("size", attachObj.get("size"));
            attachMap.put("fattachmentpanel", "paperattachment");
            attachMap.put("entityNum", entityId);
            // billPkId, entityNum and fattachmentpanel tie each entry to the contract record,
            // entity and panel it is saved under.
            attachMap.put("billPkId", String.valueOf(contract.getLong("id")));
            attachMap.put("lastModified", new Date().getTime());
            attachMap.put("status", "success");
            attachMap.put("client", null);
            attachDataList.add(attachMap);
        });
        // Keyed by panel key, with every entry under paperattachment.
        Map<String, Object> attachmentMap = new HashMap<>(2);
        attachmentMap.put("paperattachment", attachDataList);
        AttachmentServiceHelper.saveTempAttachments(entityId, contract.getLong("id"), "hlcm", attachmentMap);
    }


    /**
     * 生成uid
     * @return 附件上传uid
     */
    private static StringBuffer getUid() {
        // Builds rc-upload-, the current time in milliseconds, a dash and a random positive int,
        // so uids made in the same millisecond stay distinct; e.g. rc-upload-<millis>-7.
        StringBuffer uid = new StringBuffer("rc-upload-");
        uid.append(new Date().getTime());
        uid.append("-");
        int index = RandomUtils.nextInt(1, Integer.MAX_VALUE);
        uid.append(index);
        return uid;
    }

    /**
     * 获取纸质页签署中关联外聘合同
     * 注意：此方法需要同步修改 {@link #handlePageLaborContractFsAttacth(DynamicObject, Map)}
     * @param signBills 合同签署记录
     * @return contractMap 合同编号 : 外聘合同
     */
    private static Map<String, DynamicObject> getFsOnPageLaborContract(DynamicObject...signBills) {
        // Collects the contract numbers of entry rows in the OTHER contract type group from bills
        // that are neither FS nor STOP; unlike the handler, it ignores issignother and
        // issignprotocol.
        Set<String> numbers = new HashSet<>(8);
        for (DynamicObject signBill : signBills) {
            if (ProtocolTypeEnum.FS.getCombKey().equals(signBill.getString("protocoltype"))
                    || BusinessTypeEnum.STOP.getCombKey().equals(signBill.getString("businesstype"))) {
                continue;
            }
            DynamicObjectCollection dys = signBill.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(dys)) {
                continue;
            }
            for (DynamicObject entryRow : dys) {
                if (Objects.equals(ContractTypeCatEnum.OTHER.getPkId(), entryRow.getLong("entrycontracttype.group.id"))) {
                    numbers.add(entryRow.getString("entrycontractnumber"));
                }
            }
        }
        // Loads those contracts in one call and maps number to contract, keeping the first on
        // duplicates; with no numbers, or no contracts found, the result is an empty map.
        if (!numbers.isEmpty()) {
            DynamicObject[] contracts = ContractRepository.getInstance()
                    .loadByNumbers(
                            numbers,
                            String.join(",",
                                    "protocoltype",
                                    "signway",
                                    "boid",
                                    "entryentity.presigndocurl"
                            )
                    );
            if (contracts != null && contracts.length > 0) {
                return Arrays.stream(contracts)
                        .collect(Collectors.toMap(
                                val -> val.getString("number"),
                                val -> val,
                                (v1, v2) -> v1
                        ));
            }
        }
        return new HashMap<>(0);
    }

    /**
     * 将合同签署的附件同步到旧合同中
     * @param contractMap 出现纸质页外聘合同的旧外聘合同信息
     * @param signBills 合同签署记录
     */
    public static void signAttachmentToOldContract(Map<String, DynamicObject> contractMap, DynamicObject... signBills) {
        // Old contracts are handled first; the linked-contract handler then skips STOP bills, so
        // of the bills passed from signAttachmentToContract only CANCEL ones reach it.
        signAttachmentToOldContract(signBills);
        for (DynamicObject signBill : signBills) {
            handlePageLaborContractFsAttacth(signBill, contractMap);
        }
    }

    /**
     * 通过新合同将合同签署的附件同步到旧合同中
     * @param signBills 合同签署记录
     */
    public static void signAttachmentToOldContract(DynamicObject... signBills) {
        // Bills with an empty oldcontract are skipped.
        for (DynamicObject signBill : signBills) {
            DynamicObject oldContract = signBill.getDynamicObject("oldcontract");
            if (!HRObjectUtils.isEmpty(oldContract)) {
                // Both copies target the old contract's entity: the attachmentpanel rows are
                // limited to the bill's own entity type, and the paperattachment rows to
                // hlcm_papersign_comp.
                String destBillType = AttachmentUtils.getContractEntityId(oldContract);
                String srcBillType = AttachmentUtils.getSignBillEntityId(signBill);
                // 合同签署附件直接拷贝到目标实体中
                AttachmentUtils.copyAttachment("attachmentpanel", srcBillType, signBill.getPkValue().toString(), "attachmentpanel", destBillType, oldContract.getPkValue().toString());
                AttachmentUtils.copyAttachment("paperattachment", "hlcm_papersign_comp", signBill.getPkValue().toString(), "paperattachment", destBillType, oldContract.getPkValue().toString());
            }
        }
    }

    /**
    * 清空附件数据
    */
    public static void clearAttachmentData(AttachmentPanel attachmentPanel) {
        // Binding an empty list clears what the panel shows; a null panel is ignored.
        if(null != attachmentPanel){
            attachmentPanel.bindData(new ArrayList<>());
        }
    }

}
