/*
 * For import bills, checks that every entry line with both dates set has a start date not after
 * its end date. The check runs only for new, renew or change bills that sign another party's
 * contract, or for cancel bills that sign a protocol. The helper's result is either the message or
 * an empty string, and it replaces errorMsg.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * @Description 导入校验：当“是否签署他方合同”或（作废时）“是否签署协议”为是时，每条分录的合同开始日期<= 合同结束日期
 */
public class ImportEntryContractDateValidator extends AbstractErrorMsgSignValidator {
    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        String businessType = dynamicObject.getString("businesstype");
        if (Arrays.asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(), BusinessTypeEnum.CHANGE.getCombKey()).contains(businessType)) {
            boolean issignother = dynamicObject.getBoolean("issignother");
            if (issignother)
                errorMsg = importEntryContractDateValidator(dynamicObject);
        }
        // The two business-type groups do not overlap, so at most one of the branches assigns
        // errorMsg.
        if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
            boolean issignprotocol = dynamicObject.getBoolean("issignprotocol");
            if (issignprotocol)
                errorMsg = importEntryContractDateValidator(dynamicObject);
        }
        return errorMsg;
    }

    private String importEntryContractDateValidator(DynamicObject dynamicObject) {
        DynamicObjectCollection entryCol = dynamicObject.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entryCol) {
            Date startDate = entry.getDate("entrystartdate");
            Date endDate = entry.getDate("entryenddate");
            // Rows missing either date are skipped rather than reported, and the first row for
            // which dayAfter holds ends the scan with the message.
            if (null != startDate && null != endDate) {
                if (HRDateTimeUtils.dayAfter(startDate, endDate)) {
                    return ResManager.loadKDString("分录行中 “合同开始日期”应早于或等于“合同结束日期”。", "ImportEntryContractDateValidator_0",
                            "hr-hlcm-business");
                }
            }
        }
        // An empty string means every row that was checked passed.
        return "";
    }
}
