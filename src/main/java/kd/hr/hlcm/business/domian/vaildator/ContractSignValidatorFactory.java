/*
 * Builds per-row sets of signing validators for contract and protocol bills, choosing each set
 * from the row's protocol type and business type. The import and manual batch entry points
 * dispatch on the first row's protocol type. Employee and other protocols go to
 * ContractProtocolValidatorFactory, while contract holders are built here, and each entry point
 * then adds its own extra validators. Contract holders are seeded with a four-element info list
 * per row from ContractSignApplyRepository, which is passed into the data-aware validators. The
 * batch contract path also reads embed_parent_info from the instance's OperateOption; after every
 * holder exists, it writes employee, position type and old contract values back onto the change
 * rows.
 */
package kd.hr.hlcm.business.domian.vaildator;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.enums.CrossTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

public class ContractSignValidatorFactory {

    private static final Log LOGGER = LogFactory.getLog(ContractSignValidatorFactory.class);

    /**
     * Set once through create. Only getConBatchValidatorHolder reads it: it passes the option to
     * the repository's bulk lookup and reads embed_parent_info from it. The static entry points
     * therefore work without it. It may be null, and the embed_parent_info read checks for that
     * before using it.
     */
    private final OperateOption operateOption;

    private ContractSignValidatorFactory(OperateOption operateOption) {
        this.operateOption = operateOption;
    }

    /**
     * The only way to construct the factory. An instance is needed for the batch contract path
     * because that path reads operateOption, while the single-row methods are static.
     */
    public static ContractSignValidatorFactory create(OperateOption operateOption) {
        return new ContractSignValidatorFactory(operateOption);
    }

    public OperateOption getOperateOption() {return operateOption;}

    /**
     * 导入用
     * <p>
     * 新增合同/续签合同/变更合同/终止合同/取消合同
     *
     * @param dynamicObjects 电子合同列表
     * @return 验证Holder
     */
    public Map<DynamicObject, ValidatorHolder> getImportValidatorHolderMap(List<DynamicObject> dynamicObjects) {

        // An empty list yields an empty map without any repository call.
        Map<DynamicObject, ValidatorHolder> resultMap = new HashMap<>();
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return resultMap;
        }
        // Only the first row's protocol type is read, so the whole list is validated as that one
        // type, and callers must pass rows of a single protocol type. An unrecognised type is
        // logged and leaves the map empty, which the check below returns as is.
        String protocolType = dynamicObjects.get(0).getString("protocoltype");
        ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
        if (ProtocolTypeEnum.CON == protocolTypeEnum) {
            // Contract rows go through this instance's getConBatchValidatorHolder with import mode
            // on, which adds four import checks to each row before the business-type validators.
            resultMap = getConBatchValidatorHolder(dynamicObjects, Boolean.TRUE);
        } else if (ProtocolTypeEnum.YG == protocolTypeEnum) {
            resultMap = ContractProtocolValidatorFactory.getEmpProtocolBatchValidatorHolder(dynamicObjects, Boolean.TRUE);
        }else if (ProtocolTypeEnum.FS == protocolTypeEnum) {
            resultMap = ContractProtocolValidatorFactory.getOtherProtocolBatchValidatorHolder(dynamicObjects, Boolean.TRUE);
        } else {
            LOGGER.warn("protocolType|{}", protocolType);
        }

        if (CollectionUtils.isEmpty(resultMap)){
            return resultMap;
        }
        resultMap.values().forEach(holder -> {

            // Rows whose entity name is one of the three listed pages keep only the validators the
            // factories added. Every other row also gets the contract type category, import
            // signing way, import fixed-field and template category checks.
            String pageName = holder.getSignObj().getDataEntityType().getName();
            Set<String> pageNames = Sets.newHashSet("hlcm_contractapplyend", "hlcm_contractapplycancel","hlcm_empprotocolrelieve");
            if(pageNames.contains(pageName)){
                return;
            }
            holder.addValidator(new ContractTypeCatValidator())
                    .addValidator(new ImportSignWayValidator());
            holder.addValidator(new ImportFixedValidator());
            holder.addValidator(new IsTplConTypeCatValidator());
        });
        return resultMap;
    }

    /**
     * 手动批量新增合同/续签合同/变更合同/终止合同/取消合同
     *
     * @param dynamicObjects 电子合同列表
     * @return 验证Holder
     */
    public Map<DynamicObject, ValidatorHolder> getManualBatchValidatorHolder(List<DynamicObject> dynamicObjects) {

        Map<DynamicObject, ValidatorHolder> resultMap = new HashMap<>();
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return resultMap;
        }
        // Same dispatch as the import path but with isImportType false, so the contract branch
        // adds no import-only validators. Here an unknown type logs the resolved enum rather than
        // the raw key.
        String protocolType = dynamicObjects.get(0).getString("protocoltype");
        ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
        if (ProtocolTypeEnum.CON == protocolTypeEnum) {
            resultMap = getConBatchValidatorHolder(dynamicObjects, Boolean.FALSE);
        } else if (ProtocolTypeEnum.YG == protocolTypeEnum) {
            resultMap = ContractProtocolValidatorFactory.getEmpProtocolBatchValidatorHolder(dynamicObjects, Boolean.FALSE);
        }else if (ProtocolTypeEnum.FS == protocolTypeEnum) {
            resultMap = ContractProtocolValidatorFactory.getOtherProtocolBatchValidatorHolder(dynamicObjects, Boolean.FALSE);
        } else {
            LOGGER.warn("protocolTypeEnum|{}", protocolTypeEnum);
        }

        if (CollectionUtils.isEmpty(resultMap)){
            return resultMap;
        }
        resultMap.entrySet().stream().forEach(entry -> {
            DynamicObject dynamicObject = entry.getKey();
            ValidatorHolder holder = entry.getValue();

            // Only new, renew and change rows get the ID card, signing way, contract type category
            // and template category checks. Cancel, stop and unmatched rows keep just what the
            // factory added.
            String businessType = dynamicObject.getString("businesstype");
            if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType) ||
                    HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType) ||
                    HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {
                holder.addValidator(new IsIDCardValidator()).addValidator(new IsSignWayValidator());
                holder.addValidator(new ContractTypeCatValidator()).addValidator(new IsTplConTypeCatValidator());
            }
        });

        return resultMap;
    }

    /**
     * 手动新增合同/续签合同/变更合同/终止合同/取消合同
     *
     * @param dynamicObject 电子合同
     * @return 验证Holder
     */
    public static ValidatorHolder getManualValidatorHolder(DynamicObject dynamicObject) {

        // Single-row counterpart of the batch dispatch. Being static it has no OperateOption, and
        // the contract branch fetches its data through the single-row getInfoByEmp instead of the
        // bulk lookup.
        String protocolType = dynamicObject.getString("protocoltype");
        ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
        if (ProtocolTypeEnum.CON == protocolTypeEnum) {
            return getContractSignValidatorHolder(dynamicObject,Boolean.FALSE);
        } else if (ProtocolTypeEnum.YG == protocolTypeEnum) {
            return ContractProtocolValidatorFactory.getEmpProtocolManualValidatorHolder(dynamicObject, Boolean.FALSE);
        }else if (ProtocolTypeEnum.FS == protocolTypeEnum) {
            return ContractProtocolValidatorFactory.getOtherProtocolManualValidatorHolder(dynamicObject, Boolean.FALSE);
        }
        // An unrecognised protocol type gets a bare holder to which this factory adds no
        // validators.
        return new ValidatorHolder(dynamicObject, Boolean.FALSE);
    }

    /**
     * 手动跨期弱确认校验
     *
     * @param dynamicObject 电子合同
     * @return 验证Holder
     */
    public static ValidatorHolder getValidatorHolderWeakConfirm(DynamicObject dynamicObject, IPageCache pageCache) {

        // Only contract bills get cross-period checks. Any other protocol type gets a holder from
        // the single-argument constructor with no validators added here.
        String protocolType = dynamicObject.getString("protocoltype");
        ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
        if (ProtocolTypeEnum.CON == protocolTypeEnum) {
            return getContractSignValidatorHolderWeakConfirm(dynamicObject,pageCache);
        }
        return new ValidatorHolder(dynamicObject);
    }

    /**
     * 合同签署
     * 新增合同/续签合同/变更合同/终止合同/取消合同
     *
     * @param dynamicObject 业务数据
     * @return ValidatorHolder
     */
    private static ValidatorHolder getContractSignValidatorHolder(DynamicObject dynamicObject,boolean isImportType) {

        // IsBasedataBanForBillValidator is added before the business-type branch, so every
        // contract row gets it whatever its type.
        ValidatorHolder holder = new ValidatorHolder(dynamicObject, isImportType);
        holder.addValidator(new IsBasedataBanForBillValidator());

        // 信息初始化
        List<Object> results = ContractSignApplyRepository.getInstance().getInfoByEmp(dynamicObject);
        // The repository result is positional: index 0 holds the apply bills, 1 the contracts, 2
        // the employee file and 3 its info map. These casts, and the matching ones in the batch
        // path, depend on that order.
        List<DynamicObject> applyObjects = (List<DynamicObject>)results.get(0);
        List<DynamicObject> contractObjects = (List<DynamicObject>)results.get(1);
        DynamicObject erManFile = (DynamicObject)results.get(2);
        Map<String, Object> erManFileInfo = (Map<String, Object>)results.get(3);

        // A business type matched by none of the five branches falls through to
        // getCommonValidatorHolder, which adds only the date and cross-protocol checks.
        String businessType = dynamicObject.getString("businesstype");
        if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
            return getCommonValidatorHolderNew(holder, applyObjects, contractObjects, erManFile, erManFileInfo, false);
        } else if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)) {
            return getCommonValidatorHolderRenew(holder, applyObjects, contractObjects, erManFile,erManFileInfo);
        } else if (HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {
            return getCommonValidatorHolderChange(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
        } else if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
            return getCommonValidatorHolderCancel(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
        } else if (HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)) {
            return getCommonValidatorHolderStop(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
        }
        return getCommonValidatorHolder(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    /**
     * 合同签署  获取验证器Holder
     * 新增合同/续签合同/变更合同/终止合同/取消合同
     *
     * @param dynamicObjects 电子合同列表
     * @return 验证Holder
     */
    public Map<DynamicObject, ValidatorHolder> getConBatchValidatorHolder(List<DynamicObject> dynamicObjects,
                                                                          boolean isImportType) {

        Map<DynamicObject, ValidatorHolder> resultMap = new ConcurrentHashMap<>();
        // One repository call loads the same four-element info list for every row, keyed by the
        // row objects themselves. Rows are then iterated from this map, so a row the repository
        // leaves out gets no holder in the result.
        Map<DynamicObject, List<Object>> infoListMap =
                ContractSignApplyRepository.getInstance().getInfoListByEmp(dynamicObjects, operateOption);

        // 外派场景: 从 operateOption 获取 embed_parent_info 参数
        com.alibaba.fastjson.JSONObject embedParentInfoWrapper = null;
        // When present, embed_parent_info is a JSON object keyed by contract number. A missing
        // option or variable leaves the wrapper null and turns off all embed handling below.
        if (operateOption != null && operateOption.containsVariable("embed_parent_info")) {
            String embedParentInfoStr = operateOption.getVariableValue("embed_parent_info", "");
            embedParentInfoWrapper = com.alibaba.fastjson.JSONObject.parseObject(embedParentInfoStr);
        }

        // 存在 embed_parent_info 时收集变更合同，之后批量填充
        List<DynamicObject> changeObjects = new ArrayList<>();
        // The lambda needs an effectively final copy of the wrapper.
        final com.alibaba.fastjson.JSONObject finalEmbedParentInfoWrapper = embedParentInfoWrapper;

        infoListMap.entrySet().stream().forEach(entry -> {
            DynamicObject dynamicObject = entry.getKey();
            List<Object> results = entry.getValue();
            // Each row gets a fresh holder carrying the import flag.
            ValidatorHolder holder = new ValidatorHolder(dynamicObject, isImportType);

            // 信息初始化
            List<DynamicObject> applyObjects = (List<DynamicObject>)results.get(0);
            List<DynamicObject> contractObjects = (List<DynamicObject>)results.get(1);
            DynamicObject erManFile = (DynamicObject)results.get(2);
            Map<String, Object> erManFileInfo = (Map<String, Object>)results.get(3);

            String businessType = dynamicObject.getString("businesstype");
            // In import mode, four import checks are added after the ban check and ahead of the
            // business-type validators.
            holder.addValidator(new IsBasedataBanForBillValidator());
            if (isImportType) {
                holder.addValidator(new IsContracttypeGroupOther());
                holder.addValidator(new ImportEntryFixedValidator());
                holder.addValidator(new ImportContractInputValidator());
                holder.addValidator(new ImportEntryContractDateValidator());
            }

            // 外派: 如果当前行 assignment 字段为空,跳过 inValue + protocolInValue 校验
            boolean skipInValueValidator = dynamicObject.getLong("assignment.id") == 0L;

            // Rows whose assignment id is 0 skip the two in-value checks. The flag is consulted
            // only for new rows: renew, change, cancel and stop always add
            // IsContractInValueValidator.
            if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
                ValidatorHolder commonValidatorHolderNew = getCommonValidatorHolderNew(holder, applyObjects, contractObjects, erManFile, erManFileInfo, skipInValueValidator);
                resultMap.put(dynamicObject, commonValidatorHolderNew);
                return;
            } else if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)) {
                ValidatorHolder commonValidatorHolderRenew = getCommonValidatorHolderRenew(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
                resultMap.put(dynamicObject, commonValidatorHolderRenew);
                return;
            } else if (HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {
                // Change rows are collected only when embed_parent_info exists. They still get
                // their validators now and are filled in after the loop.
                if (finalEmbedParentInfoWrapper != null) {
                    changeObjects.add(dynamicObject);
                }

                ValidatorHolder commonValidatorHolderChange =
                        getCommonValidatorHolderChange(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
                resultMap.put(dynamicObject, commonValidatorHolderChange);
                return;
            } else if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
                ValidatorHolder commonValidatorHolderCancel = getCommonValidatorHolderCancel(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
                resultMap.put(dynamicObject, commonValidatorHolderCancel);
                return;
            } else if (HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)) {
                ValidatorHolder commonValidatorHolderStop = getCommonValidatorHolderStop(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
                resultMap.put(dynamicObject, commonValidatorHolderStop);
                return;
            }
            ValidatorHolder commonValidatorHolder = getCommonValidatorHolder(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
            resultMap.put(dynamicObject, commonValidatorHolder);
        });

        // 批量填充变更合同的外派字段
        if (!changeObjects.isEmpty() && embedParentInfoWrapper != null) {
            fillEmbedParentInfoForChangeBatch(changeObjects, embedParentInfoWrapper);
        }

        return resultMap;
    }

    /**
     * 批量填充外派相关字段（变更合同专用）
     * 1. 批量填充 postype_id 和 employee_id
     * 2. oldcontract 为空时，按 employee + postype 批量查询并填充
     * @param dynamicObjects 需要处理的对象列表
     * @param embedParentInfoWrapper 解析后的 embed_parent_info
     */
    private void fillEmbedParentInfoForChangeBatch(List<DynamicObject> dynamicObjects,
                                                     com.alibaba.fastjson.JSONObject embedParentInfoWrapper) {
        // Repeats the caller's guard, so a direct call with no wrapper or no rows returns without
        // changing anything.
        if (embedParentInfoWrapper == null || dynamicObjects.isEmpty()) {
            return;
        }

        // 第一步：填充 postype_id 和 employee_id
        // 同时收集需要查找oldcontract的信息
        Map<String, long[]> contractNumberToEmpPostype = new HashMap<>();

        // contractNumberToEmpPostype maps a contract number to {employeeId, postypeId} for rows
        // that still need an old contract. Duplicate contract numbers collapse to one entry, with
        // the last row's ids winning.
        for (DynamicObject dynamicObject : dynamicObjects) {
            String contractNumber = dynamicObject.getString("contractnumber");
            // A row whose contract number has no entry in the wrapper is left untouched and is
            // never queried.
            com.alibaba.fastjson.JSONObject parentInfo = embedParentInfoWrapper.getJSONObject(contractNumber);

            if (parentInfo == null) {
                continue;
            }

            // 填充 postype_id
            long postypeId = parentInfo.getLongValue("postype");
            // getLongValue yields 0 for an absent field, and 0 means the current value is kept.
            // For example, {"C1":{"employee":5}} sets employee_id to 5 but leaves postype_id as it
            // was.
            if (postypeId != 0L) {
                dynamicObject.set("postype_id", postypeId);
            }

            // 填充 employee_id
            long employeeId = parentInfo.getLongValue("employee");
            if (employeeId != 0L) {
                dynamicObject.set("employee_id", employeeId);
            }

            // 如果 oldcontract 为空，先记录下来后续批量查询
            if (employeeId != 0L && HRObjectUtils.isEmpty(dynamicObject.getDynamicObject("oldcontract"))) {
                // Only rows with a non-zero employee and no old contract are queried. When the
                // wrapper gave no postype, the array carries 0 in its second slot.
                contractNumberToEmpPostype.put(contractNumber, new long[]{employeeId, postypeId});
            }
        }

        // 第二步：批量查询并填充 oldcontract
        if (!contractNumberToEmpPostype.isEmpty()) {
            // One repository call resolves every pending contract number, and its result is keyed
            // by contract number.
            Map<String, DynamicObject> oldContractMap =
                    ContractSignApplyRepository.getInstance().getOldContractBatch(contractNumberToEmpPostype);

            // Every row is matched by its contract number, so a row that already had an old
            // contract but shares a number with a queried row also receives the returned contract.
            // Numbers with no result leave the field unchanged.
            for (DynamicObject dynamicObject : dynamicObjects) {
                String contractNumber = dynamicObject.getString("contractnumber");
                DynamicObject oldContract = oldContractMap.get(contractNumber);
                if (oldContract != null) {
                    dynamicObject.set("oldcontract", oldContract);
                }
            }
        }
    }

    /**
     * 合同签署 跨期弱确认  获取验证器Holder
     * 新增合同/续签合同/变更合同/终止合同/取消合同
     *
     * @param dynamicObject  电子合同
     * @return 验证Holder
     */
    private static ValidatorHolder getContractSignValidatorHolderWeakConfirm(DynamicObject dynamicObject,
                                                                             IPageCache pageCache){
        // Uses the single-argument constructor, unlike the sign path, which passes the import
        // flag.
        ValidatorHolder holder = new ValidatorHolder(dynamicObject);

        return getCommonValidatorHolderWeakConfirm(holder, pageCache,dynamicObject);
    }

    /**
     * 合同签署 跨期弱确认  获取验证器Holder
     * 通用
     *
     * @param holder                   holder
     * @return ValidatorHolder
     */
    private static ValidatorHolder getCommonValidatorHolderWeakConfirm(ValidatorHolder holder,
                                                                       IPageCache pageCache,
                                                                       DynamicObject dynamicObject) {
        // 页面缓存中无对应标记时，加入对应的跨期校验
        String crossquiteactionId = pageCache.get("crossquiteactionId");
        // A non-empty page-cache value suppresses that check; an empty one sets crossaction and
        // adds the matching validator. The sets overwrite each other, so with all four keys empty
        // crossaction ends as the EXIST_FUTURE code and all four validators are present.
        if(HRStringUtils.isEmpty(crossquiteactionId)){
            dynamicObject.set("crossaction", CrossTypeEnum.QUITE.getCode());
            holder.addValidator(new IsCrossBillsQuitValidator());
        }
        String crossretireactionId = pageCache.get("crossretireactionId");
        if(HRStringUtils.isEmpty(crossretireactionId)){
            dynamicObject.set("crossaction", CrossTypeEnum.RETIRE.getCode());
            holder.addValidator(new IsCrossBillsRetireValidator());
        }
        String crosstransferactionId = pageCache.get("crosstransferactionId");
        if(HRStringUtils.isEmpty(crosstransferactionId)){
            dynamicObject.set("crossaction", CrossTypeEnum.TRANSFER.getCode());
            holder.addValidator(new IsCrossBillTransfersValidator());
        }
        String existfutureactionid = pageCache.get("existfutureactionid");
        if(HRStringUtils.isEmpty(existfutureactionid)){
            dynamicObject.set("crossaction", CrossTypeEnum.EXIST_FUTURE.getCode());
            holder.addValidator(new FutureContractValidator());
        }

        return holder;
    }


    /**
     * 新增合同/新增协议
     *
     * @param holder                   holder
     * @param applyObjects             applyObjects
     * @param contractObjects          contractObjects
     * @param erManFile                erManFile
     * @param erManFileInfo            erManFileInfo
     * @param skipInValueValidator     当为true时,跳过 IsContractInValueValidator + IsProtocolInValueValidator.
     * @return ValidatorHolder
     */
    private static ValidatorHolder getCommonValidatorHolderNew(ValidatorHolder holder,
                                                               List<DynamicObject> applyObjects,
                                                               List<DynamicObject> contractObjects,
                                                               DynamicObject erManFile,
                                                               Map<String, Object> erManFileInfo,
                                                               boolean skipInValueValidator) {
        // New rows always get the licence, contract number and start/end checks. The skip flag
        // controls only the in-value pair, and IsComptaskValidator is always added last.
        holder.addValidator(new LicenseCheckForPersonF7Validator())
                .addValidator(new IsExistsContractNumberValidator())
                .addValidator(new IsDateStartEndValidator());

        if (!skipInValueValidator) {
            holder.addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                    .addValidator(new IsProtocolInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo));
        }

        holder.addValidator(new IsComptaskValidator());

        return holder;
    }

    /**
     * 续签合同/续签协议
     *
     * @param holder                   holder
     * @param applyObjects             applyObjects
     * @param contractObjects          contractObjects
     * @param erManFile                erManFile
     * @param erManFileInfo            erManFileInfo
     * @return ValidatorHolder
     */
    private static ValidatorHolder getCommonValidatorHolderRenew(ValidatorHolder holder,
                                                                 List<DynamicObject> applyObjects,
                                                                 List<DynamicObject> contractObjects,
                                                                 DynamicObject erManFile,
                                                                 Map<String, Object> erManFileInfo) {
        // Renew has no licence check and no skip flag. It adds the old-contract date check, the
        // exist and to-be-value checks built from the repository data, and the old-contract sign
        // status check.
        holder
                .addValidator(new IsExistsContractNumberValidator())
                .addValidator(new IsDateStartEndValidator())
                .addValidator(new RenewStartEndDateOldContractValidator())
                .addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                .addValidator(new IsContractExistValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                .addValidator(new IsContractToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                .addValidator(new IsProtocolToBeValueOrValuingValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                // 原合同的签署状态校验
                .addValidator(new checkOldContractSignStatusValidator())
                .addValidator(new IsComptaskValidator())
                ;
        return holder;

    }

    /**
     * 变更合同/变更协议
     *
     * @param holder                   holder
     * @param applyObjects             申请人员
     * @param contractObjects          合同
     * @param erManFile                人员档案
     * @param erManFileInfo            人员信息
     * @return ValidatorHolder
     */
    private static ValidatorHolder getCommonValidatorHolderChange(ValidatorHolder holder,
                                                                  List<DynamicObject> applyObjects,
                                                                  List<DynamicObject> contractObjects,
                                                                  DynamicObject erManFile,
                                                                  Map<String, Object> erManFileInfo) {
        // Change adds a subset of renew's validators, without the old-contract date check, the
        // exist check or the protocol to-be-value check.
        holder
                .addValidator(new IsExistsContractNumberValidator())
                .addValidator(new IsDateStartEndValidator())
                .addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                .addValidator(new IsContractToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                .addValidator(new checkOldContractSignStatusValidator())
                .addValidator(new IsComptaskValidator())
                ;

        return holder;
    }

    /**
     * 取消合同/取消协议
     *
     * @param holder          holder
     * @param applyObjects    申请人员
     * @param contractObjects 合同
     * @param erManFile       人员档案
     * @param erManFileInfo   人员信息
     * @return ValidatorHolder
     */
    private static ValidatorHolder getCommonValidatorHolderCancel(ValidatorHolder holder,
                                                                  List<DynamicObject> applyObjects,
                                                                  List<DynamicObject> contractObjects,
                                                       DynamicObject erManFile,
                                                       Map<String, Object> erManFileInfo) {
        // Cancel has no contract number or plain start/end check. It uses
        // IsDateStartOldEnd3Validator together with the template expiry, newest-value and
        // can-cancel checks.
        holder
                .addValidator(new IsDateStartOldEnd3Validator())
                .addValidator(new IsTemplateExpiredValidator())
                .addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                .addValidator(new IsContractExistValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                .addValidator(new IsContractNewestValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                // 原合同的签署状态校验
                .addValidator(new checkOldContractSignStatusValidator())
                .addValidator(new IsContractCanCancel(applyObjects, contractObjects, erManFile, erManFileInfo))
                ;
        return holder;
    }

    /**
     * 终止合同/终止协议
     *
     * applyObjects申请单， contractObjects合同单，erManFile基础人员档案，erManFileInfo基础人员信息
     */
    private static ValidatorHolder getCommonValidatorHolderStop(ValidatorHolder holder,
                                                                List<DynamicObject> applyObjects,
                                                                List<DynamicObject> contractObjects,
                                              DynamicObject erManFile,
                                              Map<String, Object> erManFileInfo) {
        // Stop adds the same validators as cancel except IsTemplateExpiredValidator, with the date
        // check placed after the sign status check.
        holder
                .addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                .addValidator(new IsContractExistValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                .addValidator(new IsContractNewestValueValidator(applyObjects, contractObjects, erManFile,
                        erManFileInfo))
                // 原合同的签署状态校验
                .addValidator(new checkOldContractSignStatusValidator())
                .addValidator(new IsDateStartOldEnd3Validator())
                .addValidator(new IsContractCanCancel(applyObjects, contractObjects, erManFile, erManFileInfo))
        ;
        return holder;

    }

    /**
     * 其他业务类型
     * @param holder
     * @param applyObjects
     * @param contractObjects
     * @param erManFile
     * @param erManFileInfo
     *
     * 和其他合同协议日期有交叉
     */
    private static ValidatorHolder getCommonValidatorHolder(ValidatorHolder holder,
                                                               List<DynamicObject> applyObjects,
                                                               List<DynamicObject> contractObjects,
                                                               DynamicObject erManFile, Map<String, Object> erManFileInfo){
        // Fallback for business types matched by no branch: only the start/end date and
        // cross-protocol checks are added.
        holder.addValidator(new IsDateStartEndValidator())
                .addValidator(new IsProtocolCrossValidator(applyObjects, contractObjects, erManFile, erManFileInfo));


        return holder;
    }
}
