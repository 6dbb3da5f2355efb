/*
 * Declares the contract module's operations that HRCS serves: electronic signing with its URLs and
 * statuses, cancelling and abolishing contracts, keyword replacement maps for template versions,
 * and data-permission filters and checks. Callers get the single HRCSServiceImpl instance from
 * getInstance and pass contract bills and signer records as DynamicObject values. Two of the three
 * replacement-map methods are marked Deprecated; getKeyWordRepMapWithCust is the one that also
 * takes a scene flag and caller-added key-value pairs.
 */
package kd.hr.hlcm.business.infrastructure.client.hrcs;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.infrastructure.client.hrcs.impl.HRCSServiceImpl;

/**
 * @Description 合同模块依赖的HRCS接口
 */
public interface IHRCSService {

    /**
     * Returns the shared HRCSServiceImpl singleton from InstanceGenUtil rather than a new object
     * per call.
     */
    static IHRCSService getInstance() {
        return InstanceGenUtil.getSingletonInstance(HRCSServiceImpl.class);
    }

    String getContent(Long contempVid);

    /**
     * toSign, getHandSignUrl, sign and getPrevAndDown all answer with a SignRespParam; toSign and
     * sign identify the signer by record, the other two by an external id string.
     */
    SignRespParam toSign(DynamicObject bill, DynamicObject signer);

    SignRespParam getHandSignUrl(DynamicObject bill, String extId);

    SignRespParam sign(DynamicObject bill, DynamicObject signer);

    /**
     * 获取前后端签署url
     */
    SignRespParam getPrevAndDown(DynamicObject bill, String extId);

    /**
     * 实名认证状态
     */
    boolean authStatus(DynamicObject bill, DynamicObject signer);

    /**
     * 签署状态
     */
    boolean signStatus(DynamicObject bill, DynamicObject signer, String extId);

    /**
     * 查询有替换规则的电子合同模板对应的替换关系
     *
     * @param contempVid 合同模版版本id
     */
    DynamicObject selectKeywordMappingWithCondition(Long contempVid);

    /**
     * 根据关键字替换映射关系，进行关键字的获取
     *
     * @param contApplys 合同实体数据
     * @param mapEntrys  关键字替换明细数据
     */
    @Deprecated
    Map<String, String> getRealReplacedMap(List<DynamicObject> contApplys, DynamicObjectCollection mapEntrys);

    /**
     * 根据自定义标识，将key-value增加到实现类增加的key-value上
     *
     * @param contApplys 合同实体数据
     * @param mapping    关键字替换明细数据
     * @param scene      自定义标识
     * @param customMap  客户增加的key-value
     */
    Map<String, String> getKeyWordRepMapWithCust(
            List<DynamicObject> contApplys, DynamicObject mapping, String scene, Map<String, String> customMap);

    /**
     * 根据字段和页面对应，查询获得合同模板的关键字替换
     *
     * @param contApplys  合同实体数据
     */
    @Deprecated
    Map<String, String> getKeyWordReplacedMap(
            List<DynamicObject> contApplys, DynamicObject contempMaps, String scene);

    /**
     * Takes an org id and a template mapping record and answers with a plain yes or no.
     */
    boolean contSubjectExistsNew(Long orgId, DynamicObject contempMap);

    boolean cancel(DynamicObject contApply, String contractid);

    /**
     * The data-rule methods come in pairs: one builds a QFilter for queries, the other checks
     * given primary keys and maps each to true or false; the BdProp pair's check takes no app id.
     */
    QFilter getCurrUserDataRuleByEntityNumberAndPermItemId(String entityNumber, String permItemId, String appId);

    Map<Object, Boolean> matchDataRule(String entityNumber, String permItemId, Object[] pkValue, String appId);

    QFilter getDataRuleForBdProp(String entityNumber, String permItemId, String appId);

    Map<Long, Boolean> matchDataRuleForBdProp(String entityNumber, String permItemId, Set<Long> pkSets);

    /**
     * 是否支持批量签署
     */
    boolean isSupportBatchSign();

    /**
     * 批量签署
     *
     * @param contApply 单据
     * @param signers   <业务用户，签署人id>
     */
    SignRespParam getBatchSignUrl(DynamicObject contApply, List<String> signers);

    /**
     * 注销电子合同
     *
     * @param contApply 合同申请单
     * @param extId     签署人extId
     */
    SignRespParam abolish(DynamicObject contApply, DynamicObject extId);

    /**
     * 检查是否已有电子印章
     */
    String checkElectricSeal(SignReqParam signReqParam);
}
