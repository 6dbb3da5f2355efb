/*
 * Forwards electronic-contract, keyword-mapping and data-permission requests to the remote hrcs
 * service through HRMServiceHelper.invokeHRMPService, which takes a remote interface name, a
 * method name and an argument array. Signing calls first turn a sign bill, or a contract, plus a
 * template row into a SignReqParam. That request holds the law entity, the signer's cleaned mobile
 * number and identity, the mobile callback URLs, and the contract files resolved through the
 * attachment file service. Calls that change contract state (send, sign, abolish) run inside a
 * TX.notSupported handle; on failure the handle is marked for rollback and the exception is
 * rethrown, and the handle is always closed. Data-permission helpers pass the current user id and
 * an empty custom-parameter map; the class keeps no mutable state.
 */
package kd.hr.hlcm.business.infrastructure.client.hrcs.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ERManFileRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.SignModeEnum;

/**
 * HRCS 服务调用实现，实现接口IHRCSService
 * 
 * @see IHRCSService
 */
public class HRCSServiceImpl implements IHRCSService {

    /**
     * 日志记录器
     */
    private static final Log LOG = LogFactory.getLog(HRCSServiceImpl.class);

    /**
     * 脱敏属性
     */
    private static final List<String> PRIVACY_PROPERTIES =
        Lists.newArrayList("mobile", "identity", "filePath");

    /**
     * 获取内容
     * 
     * @param id
     *            标识
     * @return 字符串
     */
    @Override
    public String getContent(Long id) {
        LOG.info("invoke IHRCSService#getPrompts id:{}", id);
        // Returns the remote string for the id unchanged; the cast fails if the remote side
        // returns any other type.
        String result =
            (String)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService",
                "getContent", new Object[] {id});
        LOG.info("invoke IHRCSService#getContent result:{}", result);
        return result;
    }

    /**
     * 在系统发送签署邀请
     * 
     * @param signBill
     *            签署单
     * @param contractTemplate
     *            合同模版
     * @return 签署响应信息
     */
    @Override
    public SignRespParam toSign(DynamicObject signBill, DynamicObject contractTemplate) {
        SignReqParam signReqParam = buildSignReqParam(signBill, contractTemplate);
        // Opens a not-supported transaction handle before the remote call. Every path out of the
        // try closes it in the finally, and a failure marks it for rollback before the exception
        // is rethrown.
        TXHandle notSupported = TX.notSupported();
        SignRespParam signRespParam = null;
        try {
            // 业务类型为4时作废原合同
            if ("4".equals(signBill.getString("businesstype"))) {
                // Business type 4 must have oldcontract set with at least one entry row, because
                // the first row's contractno is read without checks. That number goes first, ahead
                // of the request, to the remote abolish instead of toSign.
                DynamicObject oldcontract = signBill.getDynamicObject("oldcontract");
                DynamicObjectCollection entryentity = oldcontract.getDynamicObjectCollection("entryentity");
                String contractNo = entryentity.get(0).getString("contractno");
                LOG.info("HRCSServiceImpl.toSign.contractNo ={}", contractNo);

                signRespParam = (SignRespParam)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
                        "abolish", new Object[] {contractNo, signReqParam});
            } else {
                signRespParam = (SignRespParam)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
                        "toSign", new Object[] {signReqParam});
            }
        } catch (Exception e) {
            LOG.error(e);
            notSupported.markRollback();
            // Rethrowing the caught Exception compiles without a throws clause because the try
            // body throws only unchecked exceptions, so callers receive the original exception
            // object.
            throw e;
        } finally {
            notSupported.close();
        }
        LOG.info("invoke IHRCSEContractService#toSign signRespParam:{}", signRespParam);
        return signRespParam;
    }

    /**
     * 获取手签地址
     * 
     * @param signBill
     *            签署单
     * @param contractNo
     *            合同编号
     * @return 签署响应信息
     */
    @Override
    public SignRespParam getHandSignUrl(DynamicObject signBill, String contractNo) {
        // Uses the bill's first entryentity row as the template row, so the bill needs at least
        // one entry. That row must carry a contracttemplate reference and a presigndocurl, because
        // the two-argument builder reads both.
        SignReqParam signReqParam =
            buildSignReqParam(signBill, (DynamicObject)signBill.getDynamicObjectCollection("entryentity").get(0));
        SignRespParam signRespParam = (SignRespParam)HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSEContractService", "getHandSignUrl",
            new Object[] {contractNo, signReqParam});
        return signRespParam;
    }

    /**
     * 发送签署
     * 
     * @param signBill
     *            签署单
     * @param contractTemplate
     *            合同模版
     * @return 签署响应信息
     */
    @Override
    public SignRespParam sign(DynamicObject signBill, DynamicObject contractTemplate) {
        // The contract number comes from the template row rather than the bill, and it is passed
        // after the request object to the remote signNew.
        String contractNo = contractTemplate.getString("contractno");
        SignReqParam signReqParam = buildSignReqParam(signBill, contractTemplate);
        TXHandle notSupported = TX.notSupported();
        SignRespParam signRespParam = null;
        try {
            signRespParam = (SignRespParam)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
                    "signNew", new Object[] {signReqParam, contractNo});
        } catch (Exception e) {
            LOG.error(e);
            notSupported.markRollback();
            throw e;
        } finally {
            notSupported.close();
        }
        LOG.info("invoke IHRCSEContractService#sign  signRespParam:{}", signRespParam);
        return signRespParam;
    }

    /**
     * 获取签署流程中合同文件
     * 
     * @param signBill
     *            签署单
     * @param contractNo
     *            合同编号
     * @return 签署响应信息
     */
    @Override
    public SignRespParam getPrevAndDown(DynamicObject signBill, String contractNo) {
        // The one-argument builder is used, so this request carries only the law entity and the
        // flag TRUE, with no signer or file data.
        SignReqParam signReqParam = buildSignReqParam(signBill);
        SignRespParam signRespParam = (SignRespParam)HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSEContractService", "getPrevAndDownNew",
            new Object[] {signReqParam, contractNo});
        LOG.info("invoke IHRCSEContractService#getPrevAndDown  signRespParam:{}", signRespParam);
        return signRespParam;
    }

    /**
     * 查询授权状态，始终返回true
     * 
     * @param signBill
     *            签署单
     * @param contractTemplate
     *            合同模版
     * @return boolean
     */
    @Override
    public boolean authStatus(DynamicObject signBill, DynamicObject contractTemplate) {
        // Both parameters are ignored and no remote call is made.
        return true;
    }

    /**
     * 查询合同签署状态
     *
     * @param signBill
     *            签署单
     * @param contractTemplate
     *            合同模版
     * @param contractNo
     *            合同编号
     * @return boolean
     */
    @Override
    public boolean signStatus(DynamicObject signBill, DynamicObject contractTemplate, String contractNo) {
        SignReqParam signReqParam = buildSignReqParam(signBill, contractTemplate);
        // The remote result is unboxed to a primitive boolean, so the remote method must return a
        // non-null Boolean.
        boolean signStatus = (boolean)HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSEContractService", "signStatus",
            new Object[] {signReqParam, contractNo});
        LOG.info("invoke IHRCSEContractService#signStatus signStatus:{}", signStatus);
        return signStatus;
    }

    /**
     * 查询关键字映射匹配
     * 
     * @param contractTemplateId
     *            合同模版标识
     * @return 动态对象
     */
    @Override
    public DynamicObject selectKeywordMappingWithCondition(Long contractTemplateId) {
        // The form id is fixed, so this lookup always asks for mappings of hlcm_contracttemplate
        // together with the given template id.
        String formId = "hlcm_contracttemplate";
        LOG.info("invoke IHRCSKeywordMappingService#selectKeywordMappingWithCondition contractTemplateId:{}", contractTemplateId);
        return (DynamicObject)HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSKeywordMappingService", "selectKeywordMappingWithCondition",
            new Object[] {formId, contractTemplateId});
    }

    /**
     * 获取关键字映射匹配的字段值Map
     * 
     * @param dyList
     *            数据列表
     * @param keywordMappingDyColl
     *            关键字动态映射对象集合
     * @return map
     */
    @Override
    @Deprecated
    public Map<String, String> getRealReplacedMap(List<DynamicObject> dyList, DynamicObjectCollection keywordMappingDyColl) {
        // Passes the arguments straight through and returns the remote map via an unchecked raw
        // cast, with no logging or checks.
        return (Map)HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSKeywordMappingService", "getRealReplacedMap",
            new Object[] {dyList, keywordMappingDyColl});
    }

    /**
     * 获取关键字匹配的字段值Map
     * 
     * @param dyList
     *            数据列表
     * @param keywordMappingDy
     *            关键字动态映射对象
     * @param formId
     *            表单标识
     * @param customizeKVs
     *            自定义关键字值映射
     * @return key:value 关键字:关键字的值
     */
    @Override
    public Map<String, String> getKeyWordRepMapWithCust(List<DynamicObject> dyList, DynamicObject keywordMappingDy, String formId,
        Map<String, String> customizeKVs) {
        LOG.info("invoke IHRCSEContractService#getKeyWordRepMapWithCust start");
        Map<String, String> keyWordReplacedMap =
            (Map)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService",
                "getKeyWordRepMapWithCust",
                new Object[] {dyList, keywordMappingDy, formId, customizeKVs});
        // Splits the keys by whether their value is empty, only for the log line below; the
        // returned map is the remote map untouched. The remote map must be non-null because size()
        // is called on it. Example: {empname=X, post=} logs nullValueKeys [post] and
        // notNullValueKeys [empname].
        Set<String> nullValueKeys = Sets.newHashSetWithExpectedSize(keyWordReplacedMap.size());
        Set<String> notNullValueKeys = Sets.newHashSetWithExpectedSize(keyWordReplacedMap.size());
        keyWordReplacedMap.forEach((k, v) -> {
            if (HRStringUtils.isEmpty(v)) {
                nullValueKeys.add(k);
            } else {
                notNullValueKeys.add(k);
            }
        });
        LOG.info("invoke IHRCSEContractService#getKeyWordRepMapWithCust nullValueKeys:{},notNullValueKeys:{}", nullValueKeys, notNullValueKeys);
        return keyWordReplacedMap;
    }

    /**
     * 获取关键字匹配的字段值Map
     * 
     * @param dyList
     *            数据列表
     * @param keywordMappingDy
     *            关键字动态映射对象
     * @param formId
     *            表单标识
     * @return map
     */
    @Override
    @Deprecated
    public Map<String, String> getKeyWordReplacedMap(List<DynamicObject> dyList, DynamicObject keywordMappingDy, String formId) {
        LOG.info("invoke IHRCSEContractService#getKeyWordReplacedMap start");
        // Same remote service as getKeyWordRepMapWithCust but without custom values; the result is
        // returned without inspecting its contents.
        Map<String, String> keyWordReplacedMap =
            (Map)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService",
                "getKeyWordReplacedMap", new Object[] {dyList, keywordMappingDy, formId});
        LOG.info("invoke IHRCSEContractService#getKeyWordReplacedMap success");
        return keyWordReplacedMap;
    }

    /**
     * 判断签约主体是否存在
     * 
     * @param fiOrg
     *            组织主键
     * @param signBill
     *            签署单
     * @return boolean
     */
    @Override
    public boolean contSubjectExistsNew(Long fiOrg, DynamicObject signBill) {
        // fiOrg is only logged; the subject checked is the law entity resolved from the bill
        // below.
        LOG.info("invoke IHRCSEContractService#contSubjectExists fiOrg:{}", fiOrg);
        long lawentityId = 0L;
        // The actual sign company history version wins; the current actual sign company is
        // consulted only when the history is absent. A chosen company without a lawentity, or no
        // company at all, leaves 0. For example, a history version with an empty lawentity gives 0
        // even if actualsigncompany has one.
        DynamicObject signComHis = signBill.getDynamicObject("actualsigncompanyhis");
        if (signComHis != null) {
            lawentityId = signComHis.getDynamicObject("lawentity") != null ? signComHis.getLong("lawentity.id") : 0L;
        } else {
            DynamicObject signCom = signBill.getDynamicObject("actualsigncompany");
            if (signCom != null) {
                lawentityId = signCom.getDynamicObject("lawentity") != null ? signCom.getLong("lawentity.id") : 0L;
            }
        }
        // Builds the same minimal shape the one-argument buildSignReqParam produces: the law
        // entity plus the flag TRUE.
        SignReqParam signReqParam = new SignReqParam(lawentityId, Boolean.TRUE);
        LOG.info("==SignReqParam.contSubjectExistsNew:fiOrg:{},lawentityId:{}==", fiOrg, lawentityId);
        boolean isExists = (boolean)HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSEContractService", "contSubjectExistsNew",
            new Object[]{signReqParam});
        LOG.info("invoke IHRCSEContractService#contSubjectExistsNew isExists:{}", isExists);
        return isExists;
    }

    /**
     * Cancels a contract through the remote cancelNew, sending a request that carries only the
     * bill's law entity. Any exception from the remote call or from unboxing its result is logged
     * at info level and rethrown wrapped in a KDException with the system error code. The request
     * is built outside the try, so failures there propagate unwrapped.
     */
    @Override
    public boolean cancel(DynamicObject signBill, String contractNo){
        SignReqParam signReqParam = buildSignReqParam(signBill);
        try {
            LOG.info("invoke IHRCSEContractService#cancel  contractNo:{}", contractNo);
            boolean result = (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
                    "cancelNew", new Object[] {signReqParam, contractNo});
            LOG.info("invoke IHRCSEContractService#cancel result:{}", result);
            return result;
        }catch (Exception exp){
            LOG.info("invoke IHRCSEContractService#cancel error", exp);
            throw new KDException(exp, BosErrorCode.systemError);
        }
    }

    /**
     * 获取签署单实际签署单位历史版本所属法人实体Id
     * 
     * @param signBill
     *            签署单实体
     * @return 法人实体Id，不存在时为0
     */
    private Long getReOrgAdminOrgId(DynamicObject signBill) {
        // 使用签署单的实际签署单位所属法人实体
        Long lawEntityId = signBill.getLong("actualsigncompanyhis.lawentity.id");
        // A null or empty law entity id on the history version returns 0 without querying.
        if (HRObjectUtils.isEmpty(lawEntityId)) {
            return 0L ;
        }else {
            // Loads the law entity by primary key, selecting adminorg, and returns the loaded
            // row's id. If the row exists the result therefore equals the input id; if it is
            // missing the result is 0.
            DynamicObject lawEntity = CommonRepository.queryDynamicObjectByPk("hbss_lawentity", "adminorg", lawEntityId);
            if (HRObjectUtils.isEmpty(lawEntity)) {
                return 0L ;
            }
            return  lawEntity.getLong("id");
        }
    }

    /**
     * 根据实体编码以及权限项id查询当前操作人的数据规则
     *
     * @param entityNumber    实体编码
     * @param permItemId      权限项id
     * @param appId           应用id
     * @return 数据规则过滤条件
     */
    @Override
    public QFilter getCurrUserDataRuleByEntityNumberAndPermItemId(String entityNumber, String permItemId, String appId) {
        // The custom parameter map is always empty, and the person passed is the user of the
        // current request context.
        Map<String, Object> customParam = Maps.newHashMap();
        Long personId = RequestContext.get().getCurrUserId();
        LOG.info("invoke IHRCSEContractService#getDataRule entityNumber:{}|permItemId:{}", entityNumber, permItemId);
        QFilter dataRuleQFilter = (QFilter)HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSDataPermissionService", "getDataRule",
            new Object[]{personId, appId, entityNumber, permItemId, customParam});
        LOG.info("invoke IHRCSEContractService#getDataRule:{}", dataRuleQFilter);
        return dataRuleQFilter;
    }

    /**
     * 根据实体编码以及权限项id及其数据id校验当前操作人是否具有操作权限
     * @param entityNumber    实体编码
     * @param permItemId      权限项id
     * @param ids             数据id数组
     * @param appId           appId
     * @return Map<每个数据id,是否具有权限>的map集合
     */
    @Override
    public Map<Object, Boolean> matchDataRule(String entityNumber, String permItemId, Object[] ids, String appId) {
        Map<String, Object> customParam = Maps.newHashMap();
        Long personId = RequestContext.get().getCurrUserId();
        LOG.info("invoke IHRCSEContractService#matchDataRule entityNumber:{},permItemId:{},ids:{}", entityNumber, permItemId, ids);
        // The ids are wrapped in one "id in" filter passed as a single-element QFilter array; the
        // remote map is returned through an unchecked raw cast.
        Map<Object, Boolean> matchDataRuleResult = (Map)HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSDataPermissionService", "matchDataRule",
            new Object[] {personId, appId, entityNumber, permItemId, new QFilter[] {new QFilter("id", "in", ids)}, customParam});
        LOG.info("invoke IHRCSEContractService#matchDataRule matchDataRuleResult:{}", matchDataRuleResult);
        return matchDataRuleResult;
    }

    /**
     * 获取基础资料字段数据规则
     * @param parentEntityNumber    当前实体编码
     * @param propFullKey           基础资料属性全名
     * @param permItemId            权限项id
     * @return QFilter
     */
    @Override
    public QFilter getDataRuleForBdProp(String parentEntityNumber, String propFullKey, String permItemId) {
        Map<String, Object> customParam = Maps.newHashMap();
        Long personId = RequestContext.get().getCurrUserId();
        LOG.info("invoke IHRCSEContractService#getDataRuleForBdProp parentEntityNumber:{},propFullKey:{},permItemId:{}", parentEntityNumber, propFullKey, permItemId);
        // Unlike the other data-rule calls, the slot where those pass appId receives a fixed
        // identifier here rather than a parameter.
        QFilter dataRuleForBdPropQf = (QFilter)HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSDataPermissionService", "getDataRuleForBdProp",
            new Object[] {personId, "1WXBXYCLS05D", parentEntityNumber, propFullKey, permItemId, customParam});
        LOG.info("invoke IHRCSEContractService#getDataRuleForBdProp dataRuleForBdPropQf:{}", dataRuleForBdPropQf);
        return dataRuleForBdPropQf;
    }

    /**
     * 校验基础资料属性是否有权限
     * @param entityId              实体编码
     * @param propFullKey           基础资料属性全名
     * @param assignments           待校验的数据id集合
     * */
    @Override
    public HashMap<Long, Boolean> matchDataRuleForBdProp(String entityId, String propFullKey, Set<Long> assignments) {
        // The rule is fetched through IHRCSService.getInstance() rather than this instance, with a
        // fixed permission item id.
        QFilter dataRuleForBdProp =
            IHRCSService.getInstance().getDataRuleForBdProp(entityId, propFullKey, "47150e89000000ac");
        HashMap<Long, Boolean> erManFileIsPermissionMap = Maps.newHashMapWithExpectedSize(assignments.size());
        // A null filter grants every id TRUE; an empty assignments set yields an empty map in
        // either branch.
        if (dataRuleForBdProp == null) {
            // 没有数据规则时默认全部有权限
            assignments.forEach(assignmentId -> {
                Boolean b = erManFileIsPermissionMap.put(assignmentId, Boolean.TRUE);
            });
            return erManFileIsPermissionMap;
        }
        // Otherwise the ids are queried together with the rule filter, selecting only id, so the
        // rows returned are exactly the requested ids the rule admits.
        DynamicObject[] erManFileServiceIdDy = ERManFileRepository.getInstance().queryByFilterAndIds(assignments, dataRuleForBdProp, "id");
        Set<Long> collect = Arrays.stream(erManFileServiceIdDy).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        // Every requested id gets an entry. For example, assignments {1,2,3} with rows 1 and 3
        // returned gives {1=TRUE, 2=FALSE, 3=TRUE}.
        assignments.forEach(assignmentId -> {
            if (collect.contains(assignmentId)) {
                // 符合数据规则的设置为有权限
                erManFileIsPermissionMap.put(assignmentId, Boolean.TRUE);
            } else {
                erManFileIsPermissionMap.put(assignmentId, Boolean.FALSE);
            }
        });
        return erManFileIsPermissionMap;
    }

    /**
     * 构造签署请求参数
     * 
     * @param signBill
     *            签署单
     * @param contractTemplate
     *            合同模版
     * @return 签署请求参数
     */
    private SignReqParam buildSignReqParam(DynamicObject signBill, DynamicObject contractTemplate) {
        // Computed first as a fallback; it is overwritten below whenever the bill has an actual
        // sign company history version or a current actual sign company.
        Long lawEntityId = getReOrgAdminOrgId(signBill);

        // 移动端签署信息页面
        String authFrontUrl = UrlService.getDomainContextUrl() + String.format("/mobile.html?form=%s&id=%s", "hlcm_signcontractinfo", signBill.getString("id"));
        // 移动端签署结果页面
        String handSignFrontUrl = UrlService.getDomainContextUrl() + String.format("/mobile.html?form=%s&id=%s", "hlcm_signresult", signBill.getString("id"));

        // Reads the e-contract template type and template ids from the record referenced by the
        // row's contracttemplate field. The row must hold that reference and the record must
        // exist, or the dereferences below fail.
        String selProp = "econtemplatetype.id,econtemplate.id";
        DynamicObject eContractSignTemp = CommonRepository.queryDynamicObjectByPk("hlcm_contracttemplate", selProp, contractTemplate.getDynamicObject("contracttemplate").getLong("id"));

        // 合同类型,合同模版
        SignReqParam signReqParam = new SignReqParam(eContractSignTemp.getLong("econtemplate.id"), eContractSignTemp.getLong("econtemplatetype.id"), Boolean.FALSE);
        // 法人实体
        signReqParam.setLawEntityId(lawEntityId);
        // 签署人手机号
        String mobile = signBill.getString("empphone");
        // 去掉+86 去掉-
        mobile = mobile.replace("+86", "").replace("-", "");
        // Only the hand-sign result URL is UTF-8 encoded; the auth info URL is set exactly as
        // built. Java always supports UTF-8, so the catch only converts the checked exception into
        // a system-error KDException.
        try {
            signReqParam.setHandSignFrontUrl(URLEncoder.encode(handSignFrontUrl, "UTF-8"));
            signReqParam.setAuthFrontUrl(authFrontUrl);
        } catch (UnsupportedEncodingException e) {
            LOG.error(e);
            throw new KDException(e, BosErrorCode.systemError);
        }

        // 自然人id
        signReqParam.setNaturalId(signBill.getDynamicObject("employee").getLong("id"));
        signReqParam.setName(signBill.getString("empname"));
        // The mobile number was cleaned above by removing every "+86" and then every hyphen, so
        // "+86-138-0000-0000" becomes "13800000000". empphone must be non-null.
        signReqParam.setMobile(mobile);
        // 存在实际签署单位历史版本时使用其所属法人实体
        DynamicObject signComHis = signBill.getDynamicObject("actualsigncompanyhis");
        // History version first, then current company, with 0 when the chosen company lacks a
        // lawentity. With neither company, the value from getReOrgAdminOrgId stays.
        if (signComHis != null) {
            long lawentityId = signComHis.getDynamicObject("lawentity") != null ? signComHis.getLong("lawentity.id") : 0L;
            signReqParam.setLawEntityId(lawentityId);
        } else {
            DynamicObject signCom = signBill.getDynamicObject("actualsigncompany");
            if (signCom != null) {
                long lawentityId = signCom.getDynamicObject("lawentity") != null ? signCom.getLong("lawentity.id") : 0L;
                signReqParam.setLawEntityId(lawentityId);
            }
        }

        // 证件类型,证件号码
        DynamicObject cardTypeDy = signBill.getDynamicObject("cardtype");
        // 证件类型使用主数据id
        signReqParam.setIdentityType(String.valueOf(cardTypeDy.getLong("id")));
        // The identity type set above is the card type's id turned into a string, so cardtype must
        // be set on the bill.
        signReqParam.setIdentity(signBill.getString("cardnumber"));
        signReqParam.setBusinessId(signBill.getString("id"));
        signReqParam.setAppNum("hlcm");
        signReqParam.setCloud("hr");
        String signMode = signBill.getString("signmode");
        // Batch multi-task mode attaches only this template row's presigndocurl file; every other
        // mode attaches one file per entryentity row of the bill.
        if (HRStringUtils.equals(signMode, SignModeEnum.BATCH_MULTASK.getValue())) {
            addOneFile(contractTemplate, signReqParam);
        } else {
            addMultiFiles(signBill, signReqParam);
        }
        // The contract number comes from the bill's contractnumber field, not from the template
        // row.
        signReqParam.setContractNo(signBill.getString("contractnumber"));

        Map<String, Object> extParam = new HashMap<>(16);
        // extParam carries the template row id under entryId and holds nothing else.
        extParam.put("entryId", contractTemplate.getLong("id"));
        signReqParam.setExtParam(extParam);

        return signReqParam;
    }


    /**
     * 构造签署请求参数
     *
     * @param contract
     *            合同
     * @param contractTemplate
     *            合同模版
     * @return 签署请求参数
     */
    private SignReqParam buildSignReqParamByContract(DynamicObject contract, DynamicObject contractTemplate) {
        // Same assembly as the bill-based builder, but reading from a contract. No callback URLs
        // are set, and exactly one keyword-replaced file is attached.
        Long lawEntityId = getReOrgAdminOrgId(contract);

        String selProp = "econtemplatetype.id,econtemplate.id";
        // Here contractTemplate is the template record itself, so its own id is the primary key
        // loaded.
        DynamicObject eContractSignTemp = CommonRepository.queryDynamicObjectByPk("hlcm_contracttemplate", selProp, contractTemplate.getLong("id"));

        // 合同类型,合同模版
        SignReqParam signReqParam = new SignReqParam(eContractSignTemp.getLong("econtemplate.id"), eContractSignTemp.getLong("econtemplatetype.id"), Boolean.FALSE);
        // 法人实体
        signReqParam.setLawEntityId(lawEntityId);
        // 签署人手机号
        String mobile = contract.getString("empphone");
        // 去掉+86 去掉-
        mobile = mobile.replace("+86", "").replace("-", "");

        // 自然人id
        signReqParam.setNaturalId(contract.getLong("employee.id"));
        signReqParam.setName(contract.getString("employee.name"));
        // The mobile number was cleaned of "+86" and hyphens above, exactly as in the bill-based
        // builder, so contract empphone must be non-null.
        signReqParam.setMobile(mobile);

        // 存在实际签署单位历史版本时使用其所属法人实体
        DynamicObject signComHis = contract.getDynamicObject("actualsigncompanyhis");
        // History version wins over the current company; with neither, the fallback from
        // getReOrgAdminOrgId remains.
        if (signComHis != null) {
            long lawentityId = signComHis.getDynamicObject("lawentity") != null ? signComHis.getLong("lawentity.id") : 0L;
            signReqParam.setLawEntityId(lawentityId);
        } else {
            DynamicObject signCom = contract.getDynamicObject("actualsigncompany");
            if (signCom != null) {
                long lawentityId = signCom.getDynamicObject("lawentity") != null ? signCom.getLong("lawentity.id") : 0L;
                signReqParam.setLawEntityId(lawentityId);
            }
        }

        // 证件类型,证件号码；证件类型使用主数据id
        signReqParam.setIdentityType(contract.getString("cardtype.id"));
        // Unlike the bill path, the card type id is read through a dotted property path directly
        // as a string.
        signReqParam.setIdentity(contract.getString("cardnumber"));
        signReqParam.setBusinessId(contract.getString("id"));
        signReqParam.setAppNum("hlcm");
        signReqParam.setCloud("hr");

        // The contract is passed along so its values replace the template's keywords in the
        // generated file.
        addOneFile4Contract(contractTemplate, signReqParam, contract);

        return signReqParam;
    }


    /**
     * 发起签署时添加合同文件
     * @param contractTemplate
     * @param signReqParam
     */
    private void addOneFile(DynamicObject contractTemplate, SignReqParam signReqParam) {
        // Resolves the stored presigndocurl to a real file path through the attachment file
        // service.
        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        String signDocUrl = contractTemplate.getString("presigndocurl");
        String filePath = attachFileServiceExt.getRealPath(signDocUrl);
        // An empty path attaches nothing, so the request can go out with no file from this row.
        if (HRStringUtils.isNotEmpty(filePath)) {
            // The file name is the text between the last slash and the last dot, so
            // "/docs/offer.pdf" gives "offer". A path whose last dot does not come after its last
            // slash makes substring throw.
            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));
            signReqParam.addFile(fileName, filePath);
        }
    }


    /**
     * 发起签署时添加替换关键字后的合同文件
     * @param contractTemplate
     * @param signReqParam
     * @param contract
     */
    private void addOneFile4Contract(DynamicObject contractTemplate, SignReqParam signReqParam, DynamicObject contract) {
        // 取合同模版附件面板中的模版文件
        String contractTemplateId = contractTemplate.getString("id");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_attachment");
        // Matches the attachment bound to the attachmentpanelap panel whose interid is the
        // template id. The template must have such an attachment, since its ffileid is read next
        // without a null check.
        QFilter filter = new QFilter("fattachmentpanel", "=", "attachmentpanelap").and(new QFilter("finterid", "=", contractTemplateId));
        DynamicObject attachmentDy = hrBaseServiceHelper.loadDynamicObject(new QFilter[] {filter});

        // 获取文件真实路径
        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        // The name is cut from the original template path before keyword replacement, so the
        // attached name stays the template file's name even though the path changes.
        String filePath = attachFileServiceExt.getRealPath(attachmentDy.getString("ffileid"));
        // 获取文件名称
        String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));

        // 源文件替换
        filePath = ISignManageService.getInstance().replaceKeywordGenContract(contract, contractTemplate, filePath);

        // The path attached is the one returned by replaceKeywordGenContract, not the template's
        // own file.
        signReqParam.addFile(fileName, filePath);
    }

    /**
     * 构造签署请求参数
     * 
     * @param signBill
     *            签署单
     * @return 签署请求参数
     */
    private SignReqParam buildSignReqParam(DynamicObject signBill) {
        // 存在实际签署单位历史版本时使用其所属法人实体
        Long lawentityId = getReOrgAdminOrgId(signBill);
        // The value from getReOrgAdminOrgId is kept only when the bill has neither company.
        // Otherwise the chosen company's lawentity id, or 0 without one, replaces it.
        DynamicObject signComHis = signBill.getDynamicObject("actualsigncompanyhis");
        if (signComHis != null) {
            lawentityId = signComHis.getDynamicObject("lawentity") != null ? signComHis.getLong("lawentity.id") : 0L;
        } else {
            DynamicObject signCom = signBill.getDynamicObject("actualsigncompany");
            if (signCom != null) {
                lawentityId = signCom.getDynamicObject("lawentity") != null ? signCom.getLong("lawentity.id") : 0L;
            }
        }
        // This minimal request serves cancel, preview and download, and the batch sign URL.
        return new SignReqParam(lawentityId, Boolean.TRUE);
    }

    /**
     * 添加多个文件
     * 
     * @param signBill
     *            签署单
     * @param signReqParam
     *            签署请求参数
     */
    private void addMultiFiles(DynamicObject signBill, SignReqParam signReqParam) {
        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        DynamicObjectCollection entryCollection = signBill.getDynamicObjectCollection("entryentity");
        // Unlike addOneFile there is no empty-path check, so every entry row must resolve to a
        // path with a dot after its last slash. An empty entry collection attaches nothing.
        for (DynamicObject contractTemplate : entryCollection) {
            String signDocUrl = contractTemplate.getString("presigndocurl");
            String filePath = attachFileServiceExt.getRealPath(signDocUrl);
            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));
            signReqParam.addFile(fileName, filePath);
        }
    }

    /**
     * 判断是否支持多文档批量发起
     * 
     * @return boolean 是否支持
     */
    @Override
    public boolean isSupportBatchSign() {
        // Calls the remote isSupportMergeSign with no arguments; the result must be a non-null
        // Boolean to unbox.
        boolean isSupportBatchSign = (boolean)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
                "isSupportMergeSign", new Object[] {});
        LOG.info("response isSupportBatchSign|{}", isSupportBatchSign);
        return isSupportBatchSign;
    }

    /**
     * 获取多文档签署链接
     * 
     * @param signBill
     *            签署单
     * @param contractNos
     *            合同编号集合
     * @return 签署响应信息
     */
    @Override
    public SignRespParam getBatchSignUrl(DynamicObject signBill, List<String> contractNos) {
        // A plain parameter map, not a SignReqParam, is sent as the only argument.
        Map<String, Object> params = buildBatchSignUrlParams(signBill, contractNos);
        LOG.info("getBatchSignUrl params|{}", params);
        SignRespParam signRespParam = (SignRespParam)HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSEContractService", "getBatchSignUrl", new Object[] {params});
        LOG.info("getBatchSignUrl response signRespParam|{}", signRespParam);
        return signRespParam;
    }

    /**
     * 构造多文档签署请求参数
     * 
     * @param signBill
     *            签署单实体
     * @param contractNos
     *            合同编号集合
     * @return Map
     */
    private Map<String, Object> buildBatchSignUrlParams(DynamicObject signBill, List<String> contractNos) {
        // 签署人手机号
        String mobile = signBill.getString("empphone");
        // 去掉+86 及 -
        String accountName = mobile.replace("+86", "").replace("-", "");
        // The redirect points at the mobile sign-result form for this bill and is URL-encoded
        // before being put into the map.
        String redirectUrl = UrlService.getDomainContextUrl() + String.format("/mobile.html?form=%s&id=%s", "hlcm_signresult", signBill.getString("id"));

        // The minimal request is built only to reuse its law-entity resolution.
        SignReqParam signReqParam = buildSignReqParam(signBill);
        Long lawEntityId = signReqParam.getLawEntityId();

        // Sized for the five entries put below.
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(5);
        try {
            redirectUrl = URLEncoder.encode(redirectUrl, "UTF-8");
        } catch (UnsupportedEncodingException exp) {
            LOG.error("URLEncoder encode", exp);
            // An encoding failure surfaces as a KDBizException carrying the original message.
            throw new KDBizException(exp.getMessage());
        }

        params.put("contractNos", contractNos);
        params.put("lawEntityId", lawEntityId);
        params.put("accountName", accountName);
        params.put("redirectUrl", redirectUrl);
        // signAllTasks is always TRUE, and contractNos goes in as the caller's list.
        params.put("signAllTasks", Boolean.TRUE);

        return params;
    }

    /**
     * 合同作废
     *
     * @param contract         合同单
     * @param contractTemplate 合同模版
     * @return 签署响应信息
     */
    @Override
    public SignRespParam abolish(DynamicObject contract, DynamicObject contractTemplate) {
        // The request is built before the transaction handle opens, so failures here propagate
        // without a rollback mark.
        SignReqParam signReqParam = buildSignReqParamByContract(contract, contractTemplate);
        SignRespParam signRespParam = null;


        TXHandle notSupported = TX.notSupported();
        try {
            DynamicObjectCollection entryentity = contract.getDynamicObjectCollection("entryentity");
            // A contract without entry rows raises a localized KDBizException. Because it is
            // thrown inside the try, it is logged, marks rollback and is rethrown like a remote
            // failure.
            if (ObjectUtils.isEmpty(entryentity)) {
                throw new KDBizException(ResManager.loadKDString("未找到合同单据。",
                        "HRCSServiceImpl_0", "hr-hlcm-business",
                        new Object[0]));
            }
            // Only the first entry row's contract number is abolished.
            String contractNo = entryentity.get(0).getString("contractno");
            LOG.info("HRCSServiceImpl#abolish.contractNo ={}",contractNo);

            signRespParam = (SignRespParam)HRMServiceHelper.invokeHRMPService("hrcs",
                    "IHRCSEContractService", "abolish",
                    new Object[] {contractNo, signReqParam});
        } catch (Exception e) {
            LOG.error(e);
            notSupported.markRollback();
            throw e;
        } finally {
            notSupported.close();
        }
        LOG.info("invoke IHRCSEContractService#abolish signRespParam:{}", signRespParam);
        return signRespParam;
    }

    /**
     * Sends the caller-built request unchanged to the remote checkSealExists and returns the
     * remote string as the error message, logging both the request and the response.
     */
    @Override
    public String checkElectricSeal(SignReqParam signReqParam) {
        LOG.info("param signReqParam|{}", signReqParam);
        String errorMsg = (String)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
                "checkSealExists", new Object[] {signReqParam});
        LOG.info("response checkElectricSeal|{}", errorMsg);
        return errorMsg;
    }

}
