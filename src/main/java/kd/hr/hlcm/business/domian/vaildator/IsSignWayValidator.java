/*
 * Checks a signing application against its signing way in two stages. First, electronic signing
 * ("1") with a card type outside the allowed set fails at once. Second, the entry rows are checked
 * by the repository: with the electronic-signing routine for "1" and the paper routine for "2".
 * The entry check runs only when rows exist and ContractSignUtils does not exempt the record.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.CertificateTypeEnum;

/**
 * 1.当前员工签署方式为电子签署，则证件类型仅支持中国居民身份证、护照、港澳居民往来内地通行证、台湾居民来往大陆通行证
 * 2.按签署方式（电子签署/纸质签署）校验分录数据
 *
 */
public class IsSignWayValidator extends AbstractErrorMsgSignValidator {

    private static final Log LOGGER = LogFactory.getLog(IsSignWayValidator.class);

    /**
     * The set holds the combined keys of four CertificateTypeEnum values. It is compared with the
     * card type's id and is unmodifiable, so every instance can share it.
     */
    private static final Set<Long> cardTypeSets = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(CertificateTypeEnum.ID_CARD.getCombKey(),
            CertificateTypeEnum.PASSPORT.getCombKey(),
            CertificateTypeEnum.HONG_KONG_AND_MACAO_RESIDENTS_MAINLAND_PASS.getCombKey(),
            CertificateTypeEnum.TAIWAN_RESIDENTS_MAINLAND_PASS.getCombKey())));

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        DynamicObject cardType = dynamicObject.getDynamicObject("cardtype");
        String signWay = dynamicObject.getString("signway");
        DynamicObjectCollection dys = dynamicObject.getDynamicObjectCollection("entryentity");
        // A record with no card type skips this check even under electronic signing and goes
        // straight to the entry checks.
        if(cardType != null && "1".equals(signWay)){
            // getLong is boxed for the lookup, so the combined keys must be Long values equal to
            // the stored ids.
            if(!cardTypeSets.contains(cardType.getLong("id"))){
                errorMsg = ResManager.loadKDString("检测到当前员工的签署方式为“电子签署”，证件类型仅支持中国居民身份证、护照、港澳居民往来内地通行证、台湾居民来往大陆通行证，请修改。", "IsSignWayValidator_1",
                        "hr-hlcm-business",new Object[0]);
                return errorMsg;
            }
        }
        // The message starts empty and is passed into the repository routine, which returns the
        // text to keep.
        String tmpMsg = "";
        // 分录数据不为空且需要校验分录数据时
        if(!CollectionUtils.isEmpty(dys) && !ContractSignUtils.notCheckEntryData(dynamicObject)){
            // 电子签约时校验必录信息
            if("1".equals(signWay)){
                tmpMsg = ContractSignApplyRepository.getInstance().checkEleSign(dys,tmpMsg);
            }else if("2".equals(signWay)){
                tmpMsg = ContractSignApplyRepository.getInstance().checkPaperSign(dys,tmpMsg);
            }else{
                // An unknown signing way, including null, is only logged. The record then passes
                // with an empty message.
                LOGGER.warn("signWay|{}",signWay);
            }
        }

        // errorMsg is overwritten even when tmpMsg is empty, so a message left from an earlier
        // call on this instance does not carry over.
        errorMsg = tmpMsg;
        return errorMsg;
    }


}
