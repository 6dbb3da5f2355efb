/*
 * Validates an application to sign a contract-cancellation protocol, held in a DynamicObject. Each
 * public method checks one rule against the application's own fields or against fields reached
 * through its old contract. A method returns a localized message when its rule is broken and an
 * empty string when the rule holds. The methods share no state, so they can be called in any
 * order, and the instance from getInstance only holds them.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

public class CancelProtocolValidUtils {
    private static final Log LOGGER = LogFactory.getLog(CancelProtocolValidUtils.class);

    /**
     * The instance is created eagerly and the class has no fields that change, so every caller
     * shares the same stateless instance.
     */
    private static final CancelProtocolValidUtils CANCEL_PROTOCOL_VALID_UTILS = new CancelProtocolValidUtils();

    public static CancelProtocolValidUtils getInstance() {
        return CANCEL_PROTOCOL_VALID_UTILS;
    }


    /**
     * @param : DynamicObject
     * @return : String
     * @Description 仅支持非初始化且为电子签署的数据电子签署解除协议
     */
    public String isInitOrPaperDataValidate(DynamicObject applyObject) {
        String oldSignWay = applyObject.getString("oldcontract.signway");
        String initdatasource = applyObject.getString("oldcontract.initdatasource");
        // Because && binds tighter than ||, the message is returned when signway is "1" and either
        // the old contract's initdatasource is "1" or its signway is "2". Any other signway always
        // passes.
        if ("1".equals(initdatasource)
                && "1".equals(applyObject.getString("signway"))
                || "2".equals(oldSignWay)
                && "1".equals(applyObject.getString("signway"))) {
            return ResManager.loadKDString("仅支持非初始化，且为电子签署的数据电子签署解除协议。当前您可通过纸质签署的方式签订解除协议。", "CancelProtocolValidUtils_1", "hr-hlcm-business");
        }
        return "";
    }

    /**
     * @param : DynamicObject
     * @return : String
     * @Description 办理解除协议时必填校验逻辑
     */
    public String CancelProtocolMustInputValidate(DynamicObject applyObject) {
        boolean issignprotocol = applyObject.getBoolean("issignprotocol");
        Date signeddate = applyObject.getDate("signeddate");
        DynamicObject contracttype = applyObject.getDynamicObject("contracttype");
        String signway = applyObject.getString("signway");
        DynamicObjectCollection entryentity = applyObject.getDynamicObjectCollection("entryentity");

        if (issignprotocol) {
            // This is checked before the combined rule below, so an empty entry list gets its own
            // message that points at the entry area.
            if (entryentity.size() == 0) {
                return ResManager.loadKDString("您已开启“是否签订解除协议”开关，请按要求维护“待新签的劳动合同解除协议”区域中的信息。", "CancelProtocolValidUtils_8", "hr-hlcm-business");
            }
            // An empty list has already returned, so the entry count here is at least one. Both
            // the signway "1" test and the size test therefore reject only lists with more than
            // one row. The date, the contract type and the signway must all be filled.
            if (signeddate == null || HRObjectUtils.isEmpty(contracttype) ||
                    HRStringUtils.isEmpty(signway) ||
                    ("1".equals(signway) && entryentity.size() != 1) ||
                    entryentity.size() > 1) {
                return ResManager.loadKDString("检测到当前需签订解除协议，请填写完整预计签订日期、合同类型、签署方式，解除协议合同模板（至多填1个），若为电子签署则解除协议合同模板为必填。", "CancelProtocolValidUtils_2", "hr-hlcm-business");
            } else {
                //判断合同类型
                Long contractCat = applyObject.getLong("contracttype.group.id");
                LOGGER.info("CancelProtocolValidUtils.matchTemplateContractType.contractCat={}", contractCat);
                // The contract type's group id is compared as a string against one fixed id, and
                // any other group is rejected.
                if (!HRStringUtils.equals("1366793317483942912", String.valueOf(contractCat))) {
                    return ResManager.loadKDString("合同类型的合同大类需为其他附属协议，请修改。", "CancelProtocolValidUtils_6", "hr-hlcm-business");
                }
                if (!CollectionUtils.isEmpty(entryentity)) {
                    // Only the first row is compared, by the name of its template's contract type
                    // against the chosen type's name. A row without a template passes.
                    DynamicObject dynamicObject = entryentity.get(0);
                    DynamicObject contracttemplate = dynamicObject.getDynamicObject("contracttemplate");
                    if (contracttemplate != null && !HRStringUtils.equals(contracttemplate.getString("contracttype.name"), contracttype.getString("name"))) {
                        return ResManager.loadKDString("合同模板的合同类型与填写的合同类型需一致，请修改。", "CancelProtocolValidUtils_7", "hr-hlcm-business");
                    }
                }
            }
        } else {
            // When the switch is off, even one filled field is an error, so these four fields must
            // stay empty unless the switch is on.
            if (signeddate != null ||
                    !HRObjectUtils.isEmpty(contracttype) ||
                    !HRStringUtils.isEmpty(signway) ||
                    !CollectionUtils.isEmpty(entryentity)) {
                return ResManager.loadKDString("如需签订解除协议，请填写完整预计签订日期、合同类型、签署方式、合同模板（至多填1个）；若不需签订解除协议，则无需填写以上内容。", "CancelProtocolValidUtils_5", "hr-hlcm-business");
            }
        }

        return "";
    }


    /** @return : String
     *  @Description 校验签署方式与合同模板的签署方式是否一致
     * */
    public String matchSignwayValidate(DynamicObject applyObject) {
        String signway = applyObject.getString("signway");
        DynamicObjectCollection dys = applyObject.getDynamicObjectCollection("entryentity");
        String tmpMsg = "";
        // When ContractSignUtils.notCheckEntryData says the entries need no check, the template
        // check is skipped and the empty message is returned.
        if (ContractSignUtils.notCheckEntryData(applyObject)) {
            return tmpMsg;
        }
        // Only signway "1" and "2" are checked, and any other value returns "". For "2", the
        // still-empty tmpMsg is passed into checkPaperSign.
        if ("1".equals(signway)) {
            tmpMsg = ContractSignApplyRepository.getInstance().checkEleSignOnly(dys);
        }
        if ("2".equals(signway)) {
            tmpMsg = ContractSignApplyRepository.getInstance().checkPaperSign(dys, tmpMsg);
        }
        return tmpMsg;
    }


    /**
     * @param : DynamicObject
     * @return : String
     * @Description 解除协议预计签订日期不应早于原合同起始日期
     */
    public String signDateCannotBeforeOldStartDateValidate(DynamicObject applyObject) {
        Date startDate = applyObject.getDate("oldcontract.startdate");
        Date signedDate = applyObject.getDate("signeddate");
        // The check runs only when both dates are present. Because before is strict, a signed date
        // equal to the start date passes.
        if (!HRObjectUtils.isEmpty(startDate) && !HRObjectUtils.isEmpty(signedDate)) {
            if (signedDate.before(startDate)) {
                return String.format(Locale.ROOT, ResManager.loadKDString("解除协议预计签订日期应晚于或等于原合同开始日期“%s”。", "CancelProtocolValidUtils_3", "hr-hlcm-business"), HRDateTimeUtils.formatDate(startDate));
            }
        }
        return "";
    }


    /**
     * @param : applyObject
     * @return : String
     * @Description 原合同分录存在多行时，提示其它文件会一并解除
     */
    public String isExistMultiEntry(DynamicObject applyObject, String protocolType) {
        DynamicObjectCollection entryentity = applyObject.getDynamicObjectCollection("oldcontract.entryentity");
        // The message is built only when the old contract has more than one entry row.
        // protocolType fills both placeholders.
        if (!CollectionUtils.isEmpty(entryentity) && entryentity.size() > 1) {
            return String.format(Locale.ROOT, ResManager.loadKDString("检测到原%1s签署时一并签署了其它文件，%2s解除时，其它文件在系统中也会一并解除。", "CancelProtocolValidUtils_4", "hr-hlcm-business"), protocolType, protocolType);
        }
        return "";
    }


}
