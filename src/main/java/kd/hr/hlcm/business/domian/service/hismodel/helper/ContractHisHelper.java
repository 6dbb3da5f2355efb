/*
 * Builds contract records from signing bills and writes them into the history model.
 * convertContract maps a signing bill onto a new contract object of the entity chosen by protocol
 * type. setTemplateValue, setContractStatus and setContractEndDate derive its id, effective date
 * and status, and mapConfig applies the configured field mappings last. handleLaborContract splits
 * agreement rows into separate other-agreement contracts hung under that main contract.
 * callHisModel then saves or confirm-changes each row through a local operation, first collecting
 * attachments from the related apply bills and re-storing the files in the temporary file cache.
 * The remaining methods revise, delete, discard future versions or build query filters, and all
 * share one lazily built singleton with no mutable state.
 */
package kd.hr.hlcm.business.domian.service.hismodel.helper;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.web.actions.utils.FilePathUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisDeleteParam;
import kd.hr.hbp.common.model.history.param.HisDeleteReturnData;
import kd.hr.hbp.common.model.history.param.HisModelOPParam;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * Stateless helper reached only through getInstance; every method works on the objects passed in,
 * plus fresh queries and temporary files.
 */
public class ContractHisHelper {

    /**
     * Private so that getInstance is the only way in. While SingletonHolder is first initialised
     * INSTANCE is still null, so that first construction passes; any later reflective call finds
     * the instance already set and throws.
     */
    private ContractHisHelper() {
        // 防止通过反射再次构造实例
        if (SingletonHolder.INSTANCE != null) {
            throw new IllegalStateException();
        }
    }

    /**
     * 静态内部类持有单例，由类加载保证线程安全
     */
    private static class SingletonHolder {
        /**
         * Built once when SingletonHolder is first touched, which happens on the first getInstance
         * call; the JVM's class initialisation makes that creation thread-safe without locking.
         */
        private static final ContractHisHelper INSTANCE = new ContractHisHelper();
    }

    /**
     * 获取ContractHisHelper单例
     *
     * @return ContractHisHelper实例
     */
    public static ContractHisHelper getInstance() {
        return ContractHisHelper.SingletonHolder.INSTANCE;
    }


    /**
     * Captures everything after "download.do?path=" up to the next '&' or the end of the string.
     * For example, a URL ending in "download.do?path=a/b.pdf&x=1" yields "a/b.pdf" as group 1;
     * saveAsTempFile reads the stored file by that path.
     */
    private static final Pattern URL_PATH_PATTERN = Pattern.compile("download.do\\?path=([^&]*)");

    private static final Log LOG = LogFactory.getLog(ContractHisHelper.class);


    /**
     * Maps protocol-type key plus business-type key, joined as plain strings, to the apply-bill
     * entity that holds the electronic attachments. callHisModel builds its lookup key the same
     * way from a bill's protocoltype and businesstype. A combination missing here, such as YG with
     * RENEW, yields null.
     */
    private static final Map<String, String> APPLYENTITYMAP = Collections.unmodifiableMap(
            new HashMap<String, String>() {
                {
                    put(ProtocolTypeEnum.CON.getCombKey() + BusinessTypeEnum.NEW.getCombKey(), "hlcm_contractapplynew");
                    put(ProtocolTypeEnum.CON.getCombKey() + BusinessTypeEnum.RENEW.getCombKey(), "hlcm_contractapplyrenew");
                    put(ProtocolTypeEnum.CON.getCombKey() + BusinessTypeEnum.CHANGE.getCombKey(), "hlcm_contractapplychange");
                    put(ProtocolTypeEnum.CON.getCombKey() + BusinessTypeEnum.CANCEL.getCombKey(), "hlcm_contractapplycancel");
                    put(ProtocolTypeEnum.CON.getCombKey() + BusinessTypeEnum.STOP.getCombKey(), "hlcm_contractapplyend");

                    put(ProtocolTypeEnum.YG.getCombKey() + BusinessTypeEnum.NEW.getCombKey(), "hlcm_empprotocolnew");
                    put(ProtocolTypeEnum.YG.getCombKey() + BusinessTypeEnum.CANCEL.getCombKey(), "hlcm_empprotocolrelieve");

                    put(ProtocolTypeEnum.FS.getCombKey() + BusinessTypeEnum.NEW.getCombKey(), "hlcm_otheragreements");
                }
            });

    /**
     * Creates an unsaved contract object from a signing bill. The target entity comes from the
     * bill's protocol type, and a blank mapping stops with a data-error business exception.
     * Several dated fields are overwritten later in a fixed order: enddate, status, then
     * configured mappings. The contract text is copied only for FS agreements or when the bill
     * carries a template. Ids are generated here, so calling it twice on the same bill gives two
     * distinct contracts.
     */
    public DynamicObject convertContract(DynamicObject signBill) {
        String entityNumber = ProtocolTypeEnum.getNumberByKey(signBill.getString("protocoltype"));
        if (StringUtils.isBlank(entityNumber)) {
            LOG.error("convertContract entityNumber is null.");
            // 异常参数
            throw new KDBizException(ResManager.loadKDString("数据错误，请联系管理员。", "ContractHisHelper_0", "hr-hlcm-business", new Object[0]));
        }
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper(entityNumber);
        DynamicObject hisDy = contractHelper.generateEmptyDynamicObject();
        // Both dates are truncated so that the day comparisons in setContractStatus and
        // setContractEndDate ignore the time of day.
        Date startDate = HRDateTimeUtils.truncateDate(signBill.getDate("startdate"));
        Date endDate = HRDateTimeUtils.truncateDate(signBill.getDate("enddate"));
        // 基础信息
        hisDy.set("protocoltype", signBill.getString("protocoltype"));
        hisDy.set("name", signBill.getString("empname"));//名称和姓名一样，存储起来
        // The converted contract is marked as the current version; the split-off agreement copies
        // in handleLaborContract reset this to "0".
        hisDy.set("iscurrentversion", "1");
        hisDy.set("periodunit", signBill.getString("periodunit"));
        hisDy.set("empnumber", signBill.getString("empnumber"));
        hisDy.set("suggestsigncompany", signBill.getDynamicObject("suggestsigncompany"));
        hisDy.set("actualsigncompany", signBill.getDynamicObject("actualsigncompany"));
        hisDy.set("suggestsigncompanyhis", signBill.getDynamicObject("suggestsigncomphis"));
        hisDy.set("actualsigncompanyhis", signBill.getDynamicObject("actualsigncompanyhis"));
        hisDy.set("cardtype", signBill.getDynamicObject("cardtype"));
        hisDy.set("cardnumber", signBill.getString("cardnumber"));
        hisDy.set("householdregister", signBill.getString("householdregister"));
        hisDy.set("residentialaddress", signBill.getString("residentialaddress"));
        hisDy.set("empphone", signBill.getString("empphone"));
        // 协议信息
        hisDy.set("signedcompany", signBill.getDynamicObject("signedcompanyhis"));
        hisDy.set("number", signBill.getString("contractnumber"));
        hisDy.set("contracttype", signBill.getDynamicObject("contracttype"));
        hisDy.set("period", signBill.getBigDecimal("period"));
        hisDy.set("periodtype", signBill.getDynamicObject("periodtype"));
        hisDy.set("startdate", startDate);
        hisDy.set("planenddate", endDate);
        // Must follow the startdate assignment above, because setBsed reads startdate to derive
        // bsed. It also assigns a fresh id, defaults signstatus to "1" when empty, and sets status
        // "C" and enable "1".
        setTemplateValue(hisDy);
        // 签署日期优先取实际签署日期
        hisDy.set("signeddate", Optional.ofNullable(signBill.getDate("actualsigndate"))
            .orElseGet(() -> signBill.getDate("signeddate")));
        // The Optional above falls back to the bill's signeddate only when actualsigndate is null.
        hisDy.set("renewcount", signBill.getInt("renewcount"));
        // 试用期信息
        hisDy.set("probationstartdate", signBill.getDate("probationstartdate"));
        hisDy.set("probationenddate", signBill.getDate("probationenddate"));
        hisDy.set("probationperiod", signBill.getBigDecimal("probationperiod"));
        hisDy.set("probationunit", signBill.getString("probationunit"));
        // 岗位信息
        hisDy.set("signedcompany", signBill.getDynamicObject("signedcompanyhis"));
        hisDy.set("department", signBill.getDynamicObject("departmenthis"));
        hisDy.set("position", signBill.getDynamicObject("postionhis"));
        hisDy.set("postype", signBill.getDynamicObject("postype"));
        // 当前任职信息
        hisDy.set("curcompany", signBill.getDynamicObject("curcompany"));
        hisDy.set("curdept", signBill.getDynamicObject("curdept"));
        hisDy.set("curpostion", signBill.getDynamicObject("curpostion"));
        hisDy.set("curjob", signBill.getDynamicObject("curjob"));

        // 其他信息
        hisDy.set("businesstype", signBill.getString("businesstype"));
        hisDy.set("oldcontract", signBill.getDynamicObject("oldcontract"));
        hisDy.set("maincontract", signBill.getDynamicObject("maincontract"));
        hisDy.set("signreason", signBill.getString("signreason"));
        hisDy.set("cancelreason", signBill.getString("cancelreason"));
        hisDy.set("cancelreasontype", signBill.getString("cancelreasontype"));
        // enddate starts as the bill's cancel date; setContractEndDate below replaces it with the
        // planned end date when that date is already past, and mapConfig may replace it again.
        hisDy.set("enddate", signBill.getDate("canceldate"));
        // 分类特征
        hisDy.set("org", signBill.getDynamicObject("org"));
        hisDy.set("assignment", signBill.getDynamicObject("assignment"));
        hisDy.set("orgrelseq", signBill.getInt("orgrelseq"));
        hisDy.set("signway", signBill.getString("signway"));
        hisDy.set("baselocation", signBill.getDynamicObject("baselocation"));
        hisDy.set("nation", signBill.getDynamicObject("nation"));
        hisDy.set("ermanorg", signBill.getDynamicObject("ermanorg"));
        hisDy.set("adminororg", signBill.getDynamicObject("adminororg"));
        hisDy.set("ermanperorg", signBill.getDynamicObject("ermanperorg"));
        hisDy.set("job", signBill.getDynamicObject("job"));
        hisDy.set("employee", signBill.getDynamicObject("employee"));

        // 数据产生来源默认为0
        hisDy.set("initdatasource", "0");
        // 设置合同状态
        setContractStatus(startDate, endDate, hisDy);

        // 合同终止日期
        setContractEndDate(endDate, hisDy);

        // 根据合同字段配置设置合同字段值
        mapConfig(signBill, hisDy);

        // 存在合同模板或为其他协议时拷贝合同文本
        DynamicObject template = signBill.getDynamicObject("contractemplatehis");
        String protocolType = signBill.getString("protocoltype");
        // The text is copied when the protocol is FS or when a template is present. Each
        // signing-bill text row is appended to the contract's entryentity through copyEntryEntity.
        if (ProtocolTypeEnum.FS.getCombKey().equals(protocolType) || (template != null)) {
            copySignTextToContract(hisDy, signBill);
        }

        return hisDy;
    }

    /**
     * 根据配置的字段关系进行合同值拷贝
     */
    public void mapConfig(DynamicObject signBill, DynamicObject hisDy) {
        DynamicObject mapConfigDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractfieldmap",
                "entryentity.billfield,entryentity.contractfield", 1010L
        );

        DynamicObjectCollection configCollection = mapConfigDy.getDynamicObjectCollection("entryentity");

        Map<String, IDataEntityProperty> propertyMap = signBill.getDataEntityType().getProperties().stream()
                .collect(Collectors.toMap(IMetadata::getName, dy -> dy, (a, b) -> a));

        configCollection.forEach(dy -> {
            String contractFieldName = dy.getString("contractfield");
            String billFieldName = dy.getString("billfield");
            LOG.info("contractFieldName|{},billFieldName|{}", contractFieldName, billFieldName);
            hisDy.set(contractFieldName, signBill.get(billFieldName));
            // The instanceof check is false when the configured bill field is not a property of
            // the bill, so only the plain value is copied for unknown names.
            if (propertyMap.get(billFieldName) instanceof LargeTextProp) {
                hisDy.set(contractFieldName + "_tag", signBill.get(billFieldName + "_tag"));
            }

        });
    }

    /**
     * Turns the signing bill's agreement rows into contract objects. It returns null for STOP
     * business, when neither issignother nor issignprotocol is set, or when there are no entry
     * rows. Otherwise the list holds only the newly built other-agreement contracts; rows matched
     * to the main contract update mainContract in place and are not added. Any exception is logged
     * and rethrown as a generic business exception, so callers lose the original type.
     */
    public List<DynamicObject> handleLaborContract(DynamicObject signBill, DynamicObject mainContract) {
        try {
            String businessType = signBill.getString("businesstype");
            if (BusinessTypeEnum.STOP.getCombKey().equals(businessType)) {
                LOG.info("business type is stop");
                return null;
            }
            // 既未签其他约定也未签协议时不处理
            if (!signBill.getBoolean("issignother") && !signBill.getBoolean("issignprotocol")) {
                return null;
            }
            DynamicObjectCollection dys = signBill.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(dys)) {
                return null;
            }

            // 有多少约定生成几个
            List<DynamicObject> result = Lists.newArrayListWithExpectedSize(dys.size());
            for (DynamicObject entryRow : dys) {
                // 合同类型为劳动合同或员工协议、或编号与单据一致时，使用主合同
                String entryNumber = entryRow.getString("entrycontractnumber");
                String billNumber = signBill.getString("contractnumber");
                DynamicObject hisDy;
                // A row belongs to the main contract when its contract-type group is the
                // labour-contract or employee-agreement category, or when its number equals the
                // bill's contract number. For example, a row numbered the same as the bill reuses
                // mainContract rather than creating a new record.
                if (Objects.equals(ContractTypeCatEnum.CON.getPkId(), entryRow.getLong("entrycontracttype.group.id")) ||
                        Objects.equals(ContractTypeCatEnum.EMP.getPkId(), entryRow.getLong("entrycontracttype.group.id")) ||
                        HRStringUtils.equals(billNumber, entryNumber)) {
                    hisDy = mainContract;
                } else {
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcm_contractfileother");
                    hisDy = helper.generateEmptyDynamicObject();
                    // The agreement starts as a copy of the main contract and then gets its own
                    // protocol type, number, type, period and dates, so every field not overridden
                    // below is inherited from the main contract.
                    HRDynamicObjectUtils.copy(mainContract, hisDy);

                    Date startDate = HRDateTimeUtils.truncateDate(entryRow.getDate("entrystartdate"));
                    Date endDate = HRDateTimeUtils.truncateDate(entryRow.getDate("entryenddate"));
                    hisDy.set("protocoltype", ProtocolTypeEnum.FS.getCombKey());
                    hisDy.set("number", entryRow.get("entrycontractnumber"));
                    // 签订协议时取单据的合同类型，否则取约定的合同类型
                    if (signBill.getBoolean("issignprotocol")) {
                        hisDy.set("contracttype", signBill.get("contracttype"));
                    } else {
                        hisDy.set("contracttype", entryRow.get("entrycontracttype"));
                    }
                    hisDy.set("period", entryRow.get("entryperiod"));
                    hisDy.set("periodtype", entryRow.get("entryperiodtype"));
                    hisDy.set("periodunit", entryRow.get("entryperiodunit"));
                    hisDy.set("startdate", startDate);
                    hisDy.set("planenddate", endDate);
                    // Status and end date come from the row's own dates, so an agreement can
                    // already be ended while the main contract is still in effect.
                    setContractStatus(startDate, endDate, hisDy);

                    // 合同终止日期
                    setContractEndDate(endDate, hisDy);

                    hisDy.set("oldcontract", null);//原合同只为主体合同使用，本条数据不可以使用原来的值
                    hisDy.set("maincontract", mainContract);//将主合同挂到主合同字段上
                    // Split-off agreements are never the current version, unlike the main contract
                    // produced by convertContract.
                    hisDy.set("iscurrentversion", "0");
                    hisDy.set("initdatasource", "0");
                    result.add(hisDy);
                }

                // 合同文本
                DynamicObjectCollection dynamics = hisDy.getDynamicObjectCollection("entryentity");

                // 判断是否带合同模板，是，则清空合同文本后用约定行重新填充
                DynamicObject template = signBill.getDynamicObject("contractemplatehis");
                // With a template, the target's text rows are cleared and replaced by one row
                // built from this agreement row. When several rows map to mainContract, each
                // clears the previous one, so only the last matching row's text remains on the
                // main contract.
                if (template != null) {
                    dynamics.clear();
                    copyEntryEntity(entryRow, dynamics.addNew());
                }
            }
            return result;
        } catch (Exception ex) {
            LOG.error("handleLaborContract ex", ex);
            throw new KDBizException("system error");
        }
    }

    /**
     * 作废未生效的合同数据
     */
    public List<DynamicObject> getDiscardFutureVersions(List<DynamicObject> futureContracts) {
        if (CollectionUtils.isEmpty(futureContracts)) {
            LOG.info("futureContracts is empty");
            return new ArrayList<>();
        }
        List<DynamicObject> discardFutureVersions = Lists.newArrayListWithCapacity(futureContracts.size());
        futureContracts.forEach(contract -> {
            DynamicObject discardFutureVersion = copyContractVersion(contract);

            // bsed becomes today, and islatest false plus the no-effect and discard-signed
            // statuses mark the copy as a closed version.
            Date today = HRDateTimeUtils.truncateDate(new Date());
            discardFutureVersion.set("bsed", today);
            discardFutureVersion.set("islatest", Boolean.FALSE);
            discardFutureVersion.set("cancelreasontype", 0);
            discardFutureVersion.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
            discardFutureVersion.set("signstatus", ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
            discardFutureVersion.set("iscurrentversion", "0");

            discardFutureVersions.add(discardFutureVersion);
        });
        return discardFutureVersions;
    }

    /**
     * Sets enddate only when the planned end date is strictly before today. For example, with
     * today the 10th an end date of the 9th is written, while the 10th or a null date leaves
     * enddate as it was.
     */
    private void setContractEndDate(Date endDate, DynamicObject dy) {
        // 产生的合同如果合同结束日期早于当前日期，需要显示合同结束日期
        Date today = HRDateTimeUtils.truncateDate(new Date());
        if (endDate != null && endDate.before(today)) {
            dy.set("enddate", endDate);
        }
    }

    /**
     * 拷贝合同文本
     */
    public void copySignTextToContract(DynamicObject contractDy, DynamicObject signBill) {
        DynamicObjectCollection contractText = contractDy.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection signText = signBill.getDynamicObjectCollection("entryentity");
        signText.forEach(text -> {
            DynamicObject dy = contractText.addNew();
            copyEntryEntity(text, dy);
        });
    }

    /**
     * Copies the seven text-row fields one by one; any other column on the row is not carried
     * over.
     */
    public void copyEntryEntity(DynamicObject oriDy, DynamicObject targetDy) {
        targetDy.set("contracttemplate", oriDy.getDynamicObject("contracttemplate"));
        targetDy.set("opperson", oriDy.getDynamicObject("opperson"));
        targetDy.set("opdate", oriDy.getDate("opdate"));
        targetDy.set("remark", oriDy.getString("remark"));
        targetDy.set("presigndocurl", oriDy.getString("presigndocurl"));
        targetDy.set("contractno", oriDy.getString("contractno"));
        targetDy.set("texthis", oriDy.getDynamicObject("texthis"));
    }

    /**
     * Makes an unsaved duplicate of a contract in the entity chosen by its protocol type, with a
     * freshly generated id so it does not collide with the source row. A blank mapping raises the
     * same data-error exception as convertContract. The copy is never marked as the current
     * version.
     */
    public DynamicObject copyContractVersion(DynamicObject contract) {
        String entityNumber = ProtocolTypeEnum.getNumberByKey(contract.getString("protocoltype"));
        if (StringUtils.isBlank(entityNumber)) {
            LOG.error("convertContract entityNumber is null.");
            // 异常参数
            throw new KDBizException(ResManager.loadKDString("数据错误，请联系管理员。", "ContractHisHelper_0", "hr-hlcm-business", new Object[0]));
        }
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper(entityNumber);
        DynamicObject newDy = contractHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(contract, newDy);

        // 给版本拷贝的contract生成新id
        long id = ORM.create().genLongId(entityNumber);
        newDy.set("id", id);
        newDy.set("iscurrentversion", "0");
        return newDy;
    }

    /**
     * hisModel接口
     */
    public HrApiResponse<HisCreateVersionReturnData> callHisModel(DynamicObject[] hisDyns) {
        // Opens a not-supported transaction scope; markRollback is called on the failure paths,
        // and close always runs in the finally block.
        TXHandle tx = TX.notSupported();
        try {
            for (DynamicObject dy : hisDyns) {
                long boid = dy.getLong("boid");
                String formId = dy.getDataEntityType().getName();
                String number = dy.getString("number");

                boolean exists = false;
                String opKey = "save";
                // A boid of 0 means the object has no business-object id yet, so the existence
                // lookup is skipped and the row is handled as new.
                if (boid != 0L) {
                    // 非新增情况
                    QFilter filter = new QFilter("boid", "=", boid);
                    exists = CommonRepository.isExists("hlcm_contractsource", new QFilter[]{filter});
                }
                boolean isOther = "hlcm_contractfileother".equals(formId);
                // Cancelled and stopped sign statuses; contracts in these states fetch attachments
                // from the apply bill that names them as oldcontract.
                List<String> statusList = Arrays.asList(ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(),
                        ContractFileSignStatusEnum.STOP_SIGNED.getCombKey());
                Map<String, Object> opParam = new HashMap<>(16);
                Map<String, Object> attachMap = new HashMap<>(16);
                OperateOption option = OperateOption.create();
                if (exists) {
                    opKey = "confirmchange";
                    // 作废或终止的合同，带上对应申请单的附件
                    if (statusList.contains(dy.getString("signstatus")) && !isOther) {
                        QFilter oldFilter = new QFilter("oldcontract", "=", boid);
                        DynamicObject cancelSignBill = CommonRepository.queryOne("hlcm_contractapplybase",
                                "", new QFilter[]{oldFilter});
                        if (!HRObjectUtils.isEmpty(cancelSignBill)) {
                            String ref = cancelSignBill.getString("protocoltype") +
                                    cancelSignBill.getString("businesstype");
                            String entityNumber = APPLYENTITYMAP.get(ref);
                            // 电子合同附件
                            dealWithAttachmentMap(attachMap, cancelSignBill.getLong("id"), entityNumber, "attachmentpanel",
                                    boid, formId, "attachmentpanel", number);
                            // 纸质合同附件
                            dealWithAttachmentMap(attachMap, cancelSignBill.getLong("id"), "hlcm_papersign_comp", "paperattachment",
                                    boid, formId, "paperattachment", number);
                        }
                    }

                    // 电子合同附件
                    dealWithAttachmentMap(attachMap, boid, formId, "attachmentpanel",
                            boid, formId, "attachmentpanel", number);
                    // 纸质合同附件
                    dealWithAttachmentMap(attachMap, boid, formId, "paperattachment",
                            boid, formId, "paperattachment", number);

                    opParam.put("BillNo", number);
                    opParam.put("PkId", boid);
                    opParam.put("AppId", "hlcm");
                    opParam.put("FormId", formId);
                    opParam.put("AttachmentInfo", attachMap);
                    option.setVariableValue("attachmentpanel", JSONObject.toJSONString(opParam));
                    HisModelOPParam param = new HisModelOPParam();
                    // Marks the version call as coming from the change page so the history model
                    // treats it as a change confirmation.
                    param.setFromChangePageOp(true);
                    option.setVariableValue("hisOpParam", JSONObject.toJSONString(param));
                } else {
                    long contractId = dy.getLong("id");
                    DynamicObject signBill;
                    if (isOther) {
                        String contractNumber = dy.getString("maincontract.number");
                        // Looks up the main contract among the objects in this same call by
                        // matching its number. This lets a freshly built agreement find its bill
                        // before the main contract has been saved.
                        DynamicObject mainContract = Arrays.stream(hisDyns)
                                .filter(obj -> StringUtils.equals(obj.getString("number"), contractNumber)).findFirst().orElse(null);
                        QFilter filter;
                        // Chooses the apply bill as follows. With no main contract in the batch,
                        // it searches by the agreement's own number. With a cancelled or stopped
                        // main contract, it searches by oldcontract equal to that contract's boid.
                        // Otherwise it searches by the main contract's number.
                        if (mainContract == null) {
                            filter = new QFilter("contractnumber", "=", dy.getString("number"));
                        } else if (statusList.contains(mainContract.getString("signstatus"))) {
                            filter = new QFilter("oldcontract", "=", mainContract.getLong("boid"));
                        } else {
                            filter = new QFilter("contractnumber", "=", contractNumber);
                        }
                        signBill = CommonRepository.queryOne("hlcm_contractapplybase",
                                "", new QFilter[]{filter});
                        if (signBill == null) {
                            LOG.error("ContractHisHelper.callHisModel filter{}", filter);
                            // 异常参数
                            throw new KDBizException(ResManager.loadKDString("数据错误，请联系管理员。", "ContractHisHelper_0", "hr-hlcm-business", new Object[0]));
                        }
                        // Paper attachments are collected only for paper-signed bills. An FS bill
                        // whose number equals this agreement's number uses the paper-sign
                        // component; any other bill takes them from the matching agreement row's
                        // own attachments.
                        if (SignWayEnum.PAPER.getCombKey().equals(signBill.getString("signway"))) {
                            if (ProtocolTypeEnum.FS.getCombKey().equals(signBill.getString("protocoltype"))) {
                                String fsFileNumber = dy.getString("number");
                                String billNumber = signBill.getString("contractnumber");
                                if (fsFileNumber.equals(billNumber)) {
                                    // 纸质合同附件
                                    dealWithAttachmentMap(attachMap, signBill.getLong("id"), "hlcm_papersign_comp", "paperattachment",
                                            contractId, formId, "paperattachment", number);
                                } else {
                                    // For a split agreement, the main contract is reset to the one
                                    // recorded on the signing bill before the attachments are
                                    // gathered.
                                    dy.set("maincontract", signBill.get("maincontract"));
                                    DynamicObjectCollection dys = signBill.getDynamicObjectCollection("entryentity");
                                    DynamicObject entryRow = dys.stream().filter(entry -> number.equals(entry.getString("entrycontractnumber"))).findFirst().orElse(null);
                                    dealWithOtherAttachField(attachMap, entryRow, contractId, formId, number);
                                }
                            } else {
                                DynamicObjectCollection dys = signBill.getDynamicObjectCollection("entryentity");
                                DynamicObject entryRow = dys.stream().filter(entry -> number.equals(entry.getString("entrycontractnumber"))).findFirst().orElse(null);
                                dealWithOtherAttachField(attachMap, entryRow, contractId, formId, number);
                            }
                        }
                    } else {
                        QFilter filter = new QFilter("contractnumber", "=", dy.getString("number"));
                        signBill = CommonRepository.queryOne("hlcm_contractapplybase", "", new QFilter[]{filter});
                        if (SignWayEnum.PAPER.getCombKey().equals(signBill.getString("signway"))) {
                            // 纸质合同附件
                            dealWithAttachmentMap(attachMap, signBill.getLong("id"), "hlcm_papersign_comp", "paperattachment",
                                    contractId, formId, "paperattachment", number);
                        }
                    }

                    // 电子合同附件
                    String ref = signBill.getString("protocoltype") +
                            signBill.getString("businesstype");
                    String entityNumber = APPLYENTITYMAP.get(ref);

                    dealWithAttachmentMap(attachMap, signBill.getLong("id"), entityNumber, "attachmentpanel",
                            contractId, formId, "attachmentpanel", number);

                    opParam.put("BillNo", dy.getString("number"));
                    opParam.put("PkId", dy.getLong("id"));
                    opParam.put("AppId", "hlcm");
                    opParam.put("FormId", formId);
                    opParam.put("AttachmentInfo", attachMap);
                    option.setVariableValue("attachmentpanel", JSONObject.toJSONString(opParam));
                }
                // Grants the operation rights and skips both data-permission checks, so the save
                // is not filtered by the current user's permissions.
                option.setVariableValue("ishasright", "true");
                option.setVariableValue("skipCheckDataPermission", "true");
                option.setVariableValue("skipCheckSpecialDataPermission", "true");

                OperationServiceImpl operationService = new OperationServiceImpl();
                OperationResult operationResult = operationService.localInvokeOperation(opKey, new DynamicObject[]{dy}, option);
                boolean success = operationResult.isSuccess();
                if (!success) {
                    String message = operationResult.getMessage();
                    List<ValidateResult> validateErrors = operationResult.getValidateResult().getValidateErrors();
                    // Prefers the first error of the first validation result over the operation's
                    // general message. Rollback is marked only on this validation branch; the
                    // failure response is returned either way.
                    if (!ObjectUtils.isEmpty(validateErrors)) {
                        List<OperateErrorInfo> allErrorInfo = validateErrors.get(0).getAllErrorInfo();
                        message = ObjectUtils.isEmpty(allErrorInfo) ? message : allErrorInfo.get(0).getMessage();
                        LOG.error("invoke save op error:{}", message);
                        tx.markRollback();
                    }
                    return HrApiResponse.fail(message);
                }
            }
            HisCreateVersionReturnData data = new HisCreateVersionReturnData();
            data.setDataList(Arrays.stream(hisDyns).collect(Collectors.toList()));
            return HrApiResponse.success(data);
        } catch (Exception e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
    }

    /**
     * Builds upload-style attachment maps for an agreement row's own paper attachments and stores
     * them under "paperattachment". Each file is read through the attachment file service and
     * re-saved in the temporary file cache for 7200, the same lifetime saveAsTempFile uses. This
     * put replaces any list already stored under that key instead of merging with it. A null row
     * adds nothing, and a read or save failure becomes a system-error KDException.
     */
    public void dealWithOtherAttachField(Map<String, Object> attachMap, DynamicObject entryRow, long contractId, String formId, String number) {
        if (entryRow != null
                && (!Objects.equals(ContractTypeCatEnum.CON.getPkId(), entryRow.getLong("entrycontracttype.group.id"))
                && !Objects.equals(ContractTypeCatEnum.EMP.getPkId(), entryRow.getLong("entrycontracttype.group.id")))) {
            DynamicObjectCollection atts = entryRow.getDynamicObjectCollection("entryattachment");
            if (!CollectionUtils.isEmpty(atts)) {
                List<Map<String, Object>> attachDataList = new ArrayList<>(10);
                atts.forEach(attach -> {
                    DynamicObject attachObj = attach.getDynamicObject("fbasedataid");
                    // One timestamp is used for both uploadTime and createtime of the attachment,
                    // while lastModified takes a separate reading.
                    long time = new Date().getTime();
                    Map<String, Object> map = new HashMap<>(16);
                    map.put("description", attachObj.getString("description"));
                    map.put("type", attachObj.getString("type"));
                    try (InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(attachObj.getString("url"))) {
                        String saveUrl = CacheFactory.getCommonCacheFactory().getTempFileCache()
                                .saveAsFullUrl(attachObj.getString("name"), new BufferedInputStream(inputStream), 7200);
                        map.put("url", saveUrl);
                    } catch (Exception e) {
                        throw new KDException(e, BosErrorCode.systemError);
                    }
                    map.put("name", attachObj.getString("name"));
                    map.put("size", attachObj.get("size"));
                    // 纸质合同附件
                    map.put("fattachmentpanel", "paperattachment");
                    map.put("lastModified", new Date().getTime());
                    map.put("status", "success");
                    map.put("client", null);
                    map.put("url", map.get("url"));
                    map.put("uid", AttachmentServiceHelper.generateUid());
                    map.put("billPkId", contractId);
                    map.put("billno", number);
                    map.put("entityNum", formId);
                    map.put("uploadTime", time);
                    map.put("createtime", time);
                    map.put("client", "web");
                    map.put("endProgress", Boolean.TRUE);
                    attachDataList.add(map);
                });
                attachMap.put("paperattachment", attachDataList);
            }
        }
    }

    /**
     * Loads the attachments of one source panel and rewrites each in place for the target bill.
     * Each file is re-stored as a temporary file under a new URL, with a new uid and the target
     * id, number and entity. The rewritten list is stored under targetPanel, with any list already
     * there appended after it. For example, an existing [A] plus new [B, C] gives [B, C, A].
     */
    public void dealWithAttachmentMap(Map<String, Object> attachMap, long sourcePkId, String sourceEntity, String sourcePanel,
                                       long targetPkId, String targetEntity, String targetPanel, String targetNumber) {
        // 获得原字段的附件信息
        List<Map<String, Object>> panels = AttachmentServiceHelper.getAttachments(sourceEntity, sourcePkId, sourcePanel);
        panels.forEach(map -> {
            long time = new Date().getTime();
            String url = (String) map.get("url");
            url = getPathUrl(url);
            String name = (String) map.get("name");
            // 重新生成下载地址并转存为临时文件
            String saveUrl = saveAsTempFile(url, name);
            map.put("url", saveUrl);
            map.put("uid", AttachmentServiceHelper.generateUid());
            map.put("billPkId", targetPkId);
            map.put("billno", targetNumber);
            map.put("entityNum", targetEntity);
            map.put("uploadTime", time);
            map.put("createtime", time);
            map.put("client", "web");
            map.put("endProgress", Boolean.TRUE);
        });
        // 把附件信息封装进map
        if (attachMap.get(targetPanel) != null) {
            List<Map<String, Object>> attachList = (List<Map<String, Object>>) attachMap.get(targetPanel);
            panels.addAll(attachList);
        }
        attachMap.put(targetPanel, panels);
    }

    /**
     * 修改企业云下载url里面的path值, 使用此来获取新生成的下载地址
     */
    public String getPathUrl(String url) {
        String beforePath = StringUtils.substringBefore(url, "path=");
        String path = StringUtils.substringAfter(url, "path=");
        try {
            path = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.error(e);
            throw new KDException(e, BosErrorCode.systemError);
        }
        return beforePath + "path=" + FilePathUtil.dealPath(path, "attach");
    }

    /**
     * 把url转为临时文件，文件有效期2hour
     */
    public String saveAsTempFile(String url, String name) {
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();

        Matcher matcher = URL_PATH_PATTERN.matcher(url);
        String path = "";
        if (matcher.find()) {
            path = matcher.group(1);
        }
        String tempUrl;
        try (InputStream inputStream = fileService.getInputStream(path)) {
            // saveAsUrl returns a relative location, so the context address is prefixed below to
            // make it absolute.
            tempUrl = tempFileCache.saveAsUrl(name, inputStream, 7200);
            // 优先使用客户端上下文地址，为空时取域名上下文地址
            String address = RequestContext.get().getClientFullContextPath();
            if (HRStringUtils.isEmpty(address)) {
                address = UrlService.getDomainContextUrl();
            }
            // Ensures exactly one separator is added when none is present. For example, a context
            // "ctx" becomes "ctx/" before the relative temp location is appended, while "ctx/" is
            // left unchanged.
            if (!address.endsWith("/")) {
                address = address + "/";
            }
            tempUrl = address + tempUrl;
            return tempUrl;
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    /**
     * 修订动作
     */
    public void reviseVersion(String entityNumber, DynamicObject[] reviseDys) {
        HisReviseParam hisReviseParam = new HisReviseParam();
        hisReviseParam.setDataList(Arrays.asList(reviseDys));
        HrApiResponse<HisReviseReturnData> response = HisModelServiceHelper.reviseVersions(hisReviseParam);
        if (!"200".equals(response.getCode())) {
            throw new KDBizException(response.getErrorMessage());
        }

        DynamicObject[] returnData = response.getData().getSuccessDataList().toArray(new DynamicObject[0]);

        HLCMCommonRepository.updateDynamicObjects(entityNumber, returnData);
    }

    /**
     * 调用历史模型删除
     */
    public void callHisModelForDelete(DynamicObject[] hisDyns) {
        HisDeleteParam hisDeleteParam = new HisDeleteParam();
        hisDeleteParam.setEntityNumber("hlcm_contractsource");
        hisDeleteParam.setDataList(Arrays.asList(hisDyns));
        HrApiResponse<HisDeleteReturnData> response = HisModelServiceHelper.deleteBo(hisDeleteParam);
        if ("200".equals(response.getCode())) {
            SyncContractToHrpiInfoHelper.syncDeleteContractInfo(hisDyns);
        } else {
            throw new KDBizException(response.getErrorMessage());
        }
    }

    /**
     * 调用历史模型更新
     */
    public void callHisModelForUpdate(DynamicObject[] dyns) {
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractfileother");
        List<DynamicObject> hisDyns = Lists.newArrayListWithExpectedSize(dyns.length);
        for (DynamicObject contract : dyns) {
            DynamicObject contractHis = contractHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(contract, contractHis);
            contractHis.set("maincontract", 0L);
            contractHis.set("bsed", HRDateTimeUtils.truncateDate(new Date()));
            contractHis.set("iscurrentversion", "0");
            hisDyns.add(contractHis);
        }
        if (!hisDyns.isEmpty()) {
            HrApiResponse<HisCreateVersionReturnData> response = ContractHisHelper.getInstance().callHisModel(hisDyns.toArray(new DynamicObject[0]));
            if (!HRStringUtils.equals("200", response.getCode())) {
                throw new KDBizException(response.getErrorMessage());
            }
        }
    }

    /**
     * Public variant that keeps a caller-supplied id and generates one only when the id is null or
     * 0. It then applies the same defaults as the private overload. startdate must already be set,
     * because setBsed reads it first.
     */
    public void setTemplateValue(DynamicObject hisDy, Long id) {
        this.setBsed(hisDy);
        if ((id == null) || (id == 0)) {
            hisDy.set("id", ORM.create().genLongId(hisDy.getDataEntityType()));
        }

        hisDy.set("signstatus",
                Optional.ofNullable(hisDy.getString("signstatus")).filter(HRStringUtils::isNotEmpty).orElse("1"));
        hisDy.set("status", "C");
        hisDy.set("enable", "1");
    }

    private void setTemplateValue(DynamicObject hisDy) {
        this.setBsed(hisDy);
        // Always replaces the id, unlike the public overload, because convertContract starts from
        // an empty object.
        hisDy.set("id", ORM.create().genLongId(hisDy.getDataEntityType()));
        hisDy.set("signstatus",
                Optional.ofNullable(hisDy.getString("signstatus")).filter(HRStringUtils::isNotEmpty).orElse("1"));
        hisDy.set("status", "C");
        hisDy.set("enable", "1");
    }

    /**
     * 设置合同状态
     *
     */
    public static void setContractStatus(Date startDate, Date endDate, DynamicObject dy) {
        Date today = HRDateTimeUtils.truncateDate(new Date());
        if (HRObjectUtils.isEmpty(endDate)) {
            if (today.before(startDate)) {
                //当前日期早于开始日期，待生效
                dy.set("contractstatus", ContractStatusEnum.STATUS_PENDING.getCode());
            } else {
                //已到开始日期且无结束日期，显示生效中
                dy.set("contractstatus", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
            }
        } else {
            if (today.before(startDate)) {
                //当前日期早于开始日期，待生效
                dy.set("contractstatus", ContractStatusEnum.STATUS_PENDING.getCode());
            } else if (endDate.before(today)) {
                dy.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
            } else {
                dy.set("contractstatus", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
            }
        }
    }

    /**
     * For example, with today the 10th a start on the 15th gives bsed the 10th, while a start on
     * the 3rd gives the 3rd. Any time of day on startdate is dropped first.
     */
    private void setBsed(DynamicObject hisDy) {
        //生效日取起始日期，起始日期晚于今天时取今天
        Date startDate = HRDateTimeUtils.truncateDate(hisDy.getDate("startdate"));
        Date today = HRDateTimeUtils.truncateDate(new Date());
        hisDy.set("bsed", today.before(startDate) ? today : startDate);
    }

    /**
     * Combines three conditions: data status EFFECTING, bsed no later than now and bsled no
     * earlier than now. This matches versions whose effective range covers the current moment.
     */
    public QFilter getInEffectQFilter() {
        final QFilter dataStatusQFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        dataStatusQFilter
                .and(this.getBsedLessNowQFilter())
                .and(this.getBsledLargeNowQFilter());
        return dataStatusQFilter;
    }

    public QFilter getBsedLessNowQFilter() {
        // Uses the current moment, not a truncated date, so a bsed of today at midnight qualifies
        // from the start of the day.
        return new QFilter("bsed", "<=", new Date());
    }

    public QFilter getBsledLargeNowQFilter() {
        // Compares against the current moment, so a bsled stored at midnight of today stops
        // matching once the day has begun.
        return new QFilter("bsled", ">=", new Date());
    }
}
