/*
 * Other sign ways pass at once with an empty result. For electronic signing, three gates run in
 * order: a linked legal entity id, a matching hbss_lawentity record, then the HRCS
 * contract-subject lookup. The first gate that fails yields the same message, which names the
 * hiring company.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * 合同主体校验器
 * 签署方式为电子签署时，校验聘用单位的法律实体是否已进行电子签章实名认证
 */
public class SignCompanyContractSubjectValidator extends AbstractErrorMsgSignValidator {
    private static Log log = LogFactory.getLog(SignCompanyContractSubjectValidator.class);

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        String signWay = dynamicObject.getString("signway");
        // 签署方式为电子签署才校验合同主体
        if(!HRStringUtils.equals(signWay, SignWayEnum.ELECTRONIC.getCombKey())){
            return "";
        }
        // The name is read before any check, so actualsigncompany must be set whenever the sign
        // way is electronic.
        String actualSignCompanyName = dynamicObject.getDynamicObject("actualsigncompany").getString("name");
        Long lawEntityId = dynamicObject.getLong("actualsigncompany.lawentity.id");
        log.info("SignCompanyContractSubjectValidator_lawEntityId:{}",lawEntityId);
        // An id of 0 means no legal entity is linked, and the check stops without querying.
        if(lawEntityId == 0L){
            errorMsg = getKDString(actualSignCompanyName);
            return errorMsg;
        }
        DynamicObject lawEntity =
                CommonRepository.queryDynamicObjectByPk("hbss_lawentity","adminorg",lawEntityId);
        // An empty lookup result is treated the same as a missing link.
        if(HRObjectUtils.isEmpty(lawEntity)){
            errorMsg = getKDString(actualSignCompanyName);
            return errorMsg;
        }
        boolean contSubjectExists = IHRCSService.getInstance().contSubjectExistsNew(lawEntityId, dynamicObject);
        // On success errorMsg is reset to empty, so a stale message from an earlier call is not
        // returned.
        errorMsg = contSubjectExists ? "" : getKDString(actualSignCompanyName);
        return errorMsg;
    }

    /**
     * Fills the company name into the localized message template.
     */
    private String getKDString(String actualSignCompanyName) {
        return String.format(Locale.ROOT, ResManager.loadKDString("聘用单位%s未进行电子签章实名认证。", "SignCompanyContractSubjectValidator_0", "hr-hlcm-business"), actualSignCompanyName);
    }
}
