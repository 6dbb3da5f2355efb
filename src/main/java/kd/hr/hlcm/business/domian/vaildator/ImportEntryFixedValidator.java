/*
 * Validates the contract-period fields of each entry line on import, in the same cases as the
 * entry date check: new, renew or change bills that sign another party's contract, and cancel
 * bills that sign a protocol. A fixed-period row needs an end date. A non-fixed row must leave the
 * end date and period unit empty and have a zero period. The first failing row returns its
 * message; otherwise an empty string replaces errorMsg.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * @Description 分录合同期限校验
 */
public class ImportEntryFixedValidator extends AbstractErrorMsgSignValidator  {
    @Override
    public String realValidate(DynamicObject dynamicObject) {
        // 校验业务类型
        String businessType = dynamicObject.getString("businesstype");
        if (Arrays.asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(),
                BusinessTypeEnum.CHANGE.getCombKey()).contains(businessType)){
            boolean issignother = dynamicObject.getBoolean("issignother");
            if(issignother)
                errorMsg = validateImportFixedMustInput(dynamicObject);
        }
        if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
            boolean issignprotocol = dynamicObject.getBoolean("issignprotocol");
            if (issignprotocol)
                errorMsg = validateImportFixedMustInput(dynamicObject);
        }
        return errorMsg;
    }

    public String validateImportFixedMustInput(DynamicObject dynamicObject){
        DynamicObjectCollection entryCol = dynamicObject.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entryCol) {
            // Every row must carry a period type, because its primary key is read with no null
            // check. Rows of any other period type pass untouched.
            DynamicObject periodTypeDy = entry.getDynamicObject("entryperiodtype");
            Date endDate = entry.getDate("entryenddate");
            String periodUnit = entry.getString("entryperiodunit");
            // A missing period counts as zero, so the non-fixed test below only needs a compareTo
            // against zero.
            BigDecimal period = Optional.ofNullable(entry.getBigDecimal("entryperiod")).orElse(BigDecimal.ZERO);
            Object periodTypeId = periodTypeDy.getPkValue();
            if (Objects.equals(ContractPeriodTypeEnum.FIXED.getPkId(), periodTypeId)) {
                if(HRObjectUtils.isEmpty(endDate)){
                    return ResManager.loadKDString("分录行中如果合同期限类型为“固定期限”，则“合同结束日期”不能为空。",
                            "ImportEntryFixedValidator_0", "hr-hlcm-business");
                }
            } else if (Objects.equals(ContractPeriodTypeEnum.NONFIXED.getPkId(), periodTypeId) &&
                    (!HRObjectUtils.isEmpty(endDate) || !HRObjectUtils.isEmpty(periodUnit) || !(BigDecimal.ZERO.compareTo(period) == 0))) {
                return ResManager.loadKDString("分录行中合同期限类型为“无固定期限”，无需填写“合同期限”、“合同期限单位”、“合同结束日期”。",
                        "ImportEntryFixedValidator_1", "hr-hlcm-business");
            }
        }
    return "";
    }
}
