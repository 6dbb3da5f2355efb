/*
 * Checks the header-level contract period of an imported bill. A fixed period needs an end date,
 * and a non-fixed period must have no end date, no nonzero period and no period unit.
 * realValidate unwraps the Optional result, turning no error into an empty string, and stores it
 * in errorMsg.
 */
package kd.hr.hlcm.business.domian.vaildator;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * @Description 导入合同期限校验
 */
public class ImportFixedValidator extends AbstractErrorMsgSignValidator{
    @Override
    public String realValidate(DynamicObject dataEntity) {
        errorMsg =  validateImportFixedMustInput(dataEntity).orElse("");
        return errorMsg;
    }


    public Optional<String> validateImportFixedMustInput(DynamicObject dataEntity) {
        String businessType = dataEntity.getString("businesstype");
        // Stop and cancel bills are exempt and return no error before any period field is read.
        if (Sets.newHashSet(BusinessTypeEnum.STOP.getCombKey(), BusinessTypeEnum.CANCEL.getCombKey()).contains(businessType)) {
            return Optional.empty();
        }
        DynamicObject periodTypeDy = dataEntity.getDynamicObject("periodtype");
        Date endDate = dataEntity.getDate("enddate");
        String periodUnit = dataEntity.getString("periodunit");
        // A null period becomes zero, and compareTo treats 0 and 0.00 alike. Only a value such as
        // 12 triggers the non-fixed message.
        BigDecimal period = Optional.ofNullable(dataEntity.getBigDecimal("period")).orElse(BigDecimal.ZERO);
        // periodtype must be filled on any bill that reaches this line, because getPkValue is
        // called on it directly.
        Object periodTypeId = periodTypeDy.getPkValue();
        if (Objects.equals(ContractPeriodTypeEnum.FIXED.getPkId(), periodTypeId)) {
            if(HRObjectUtils.isEmpty(endDate))
                return Optional.ofNullable(ResManager.loadKDString("如果合同期限类型为“固定期限”，合同结束日期不能为空。",
                        "ImportFixedValidator_1", "hr-hlcm-business"));
        } else if (Objects.equals(ContractPeriodTypeEnum.NONFIXED.getPkId(), periodTypeId) &&
                (!HRObjectUtils.isEmpty(endDate) || !(BigDecimal.ZERO.compareTo(period) == 0)
                        || !HRObjectUtils.isEmpty(periodUnit))) {
            return Optional.ofNullable(ResManager.loadKDString("合同期限类型为“无固定期限”，无需填写合同期限、合同期限单位、合同结束日期。",
                    "ImportFixedValidator_2", "hr-hlcm-business"));
        }
        return Optional.empty();
    }
}
