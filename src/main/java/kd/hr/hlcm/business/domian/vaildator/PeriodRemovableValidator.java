/*
 * Validates the contract period of sign-apply bills. New bills get the repository's period check
 * plus probation rules for task-based and non-fixed period types. Renewals must use the non-fixed
 * type once renewcount reaches 2. Before any check, values that an embedding parent passes in the
 * operation option are copied onto each bill, so the rules see the parent's probation and employee
 * data. Each failure is added as a fatal error on its bill, and one bill can collect several.
 */
package kd.hr.hlcm.business.domian.vaildator;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.ProbationUnitEnum;

public class PeriodRemovableValidator extends AbstractHRBizRuleBaseValidator {
    private static final Log LOG = LogFactory.getLog(PeriodRemovableValidator.class);

    @Override
    public void validate() {
        long startTime = System.currentTimeMillis();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Must run before the loop: it overwrites probation, employee name and position type on
        // the entities, and the new-sign checks then read those fields.
        fillEmbedParentInfo(dataEntities);
        for (ExtendedDataEntity edy : dataEntities) {
            DynamicObject dataEntity = edy.getDataEntity();
            String businessType = dataEntity.getString("businesstype");
            if (BusinessTypeEnum.NEW.getCombKey().equals(businessType)){
                // 新签校验
                String errorMsg = "";
                // 合同期限校验
                errorMsg = ContractSignApplyRepository.getInstance().isCheckContractPeriod(dataEntity);
                if(HRStringUtils.isNotEmpty(errorMsg)){
                    addFatalErrorMessage(edy,errorMsg);
                }
                // Runs even if the period check above failed, so a new bill can receive two fatal
                // errors.
                errorMsg = periodRemovableValidatorConNewType(dataEntity);
                if(HRStringUtils.isNotEmpty(errorMsg)){
                    addFatalErrorMessage(edy,errorMsg);
                }
            }
            // A business type matching neither NEW nor RENEW passes without any check here.
            if (BusinessTypeEnum.RENEW.getCombKey().equals(businessType)){
                // 续签校验
                String errorMsg = periodRemovableValidatorConRenewType(dataEntity);
                if(HRStringUtils.isNotEmpty(errorMsg)){
                    addFatalErrorMessage(edy,errorMsg);
                }
            }
        }
        // Logs the elapsed milliseconds for the whole batch, not per bill.
        LOG.info("PeriodRemovableValidator.validate ValidatorCostTime:{}", (System.currentTimeMillis() - startTime));
    }

    /**
     * Parses the embed_parent_info option as a JSON object keyed by contract number. Without the
     * option, or for contract numbers with no entry, the bills stay unchanged.
     */
    private void fillEmbedParentInfo(ExtendedDataEntity[] dataEntities) {
        OperateOption option = this.getOption();
        if (option == null || !option.containsVariable("embed_parent_info")) return;
        String embedParentInfoStr = option.getVariableValue("embed_parent_info", "");
        JSONObject embedParentInfoWrapper = JSONObject.parseObject(embedParentInfoStr);
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            String contractNumber = dynamicObject.getString("contractnumber");
            JSONObject parentInfo = embedParentInfoWrapper.getJSONObject(contractNumber);
            if (parentInfo == null) continue;
            // getLongValue yields 0 for a missing postype, so zero counts as absent and leaves
            // postype_id alone.
            long postypeId = parentInfo.getLongValue("postype");
            if (postypeId != 0L) {
                dynamicObject.set("postype_id", postypeId);
            }
            String empnameJson = parentInfo.getString("empname");
            // empname holds a serialized LocaleString and is parsed back into the multilingual
            // name.
            if (HRStringUtils.isNotEmpty(empnameJson)) {
                LocaleString empName = JSONObject.parseObject(empnameJson, LocaleString.class);
                dynamicObject.set("empname", empName);
            }
            BigDecimal probationPeriod = parentInfo.getBigDecimal("probationtime");
            String probationUnit = parentInfo.getString("perprobationtime");
            // A missing or zero probation leaves the bill's own probation fields untouched, so a
            // parent cannot clear them this way.
            if (probationPeriod != null && probationPeriod.compareTo(BigDecimal.ZERO) != 0) {
                dynamicObject.set("probationperiod", probationPeriod);
                dynamicObject.set("probationunit", probationUnit);
                // Builds the display text by rounding to whole units and appending the unit's
                // value from ProbationUnitEnum; for example, 2.5 rounds HALF_UP to 3, followed by
                // that value.
                dynamicObject.set("probationperiodunit", probationPeriod.setScale(0, RoundingMode.HALF_UP) + ProbationUnitEnum.getValueByKey(probationUnit));
            }
        }
    }

    /**
     * 续签类型的期限校验
     * @param dataEntity
     * @return
     */
    private String periodRemovableValidatorConRenewType(DynamicObject dataEntity) {
        String errorMsg = "";
        DynamicObject periodTypeDy = dataEntity.getDynamicObject("periodtype");
        // Without a period type no message is produced, so missing data never blocks a renewal
        // here.
        if(HRObjectUtils.isEmpty(periodTypeDy)){
            return errorMsg;
        }
        Object periodTypeId = periodTypeDy.getPkValue();
        String businessType = dataEntity.getString("businesstype");
        int renewCount = dataEntity.getInt("renewcount");
        // With renewcount at 2 or more, any period type other than NONFIXED gets the labour-law
        // message; with renewcount 0 or 1, any type passes.
        if(HRStringUtils.equals(businessType,BusinessTypeEnum.RENEW.getCombKey()) && renewCount >= 2){
            // 续签第3次改成不固定期限
            if(!Objects.equals(periodTypeId, ContractPeriodTypeEnum.NONFIXED.getPkId())){
                errorMsg = ResManager.loadKDString("根据《中华人民共和国劳动合同法》，连续订立二次固定期限劳动合同后，除特殊情形，应当订立无固定期限劳动合同。", "ContractSignBaseFormPlugin_2", "hr-hlcm-formplugin");
            }
        }
        return errorMsg;
    }

    /**
     * 新签类型的期限校验
     * @param dataEntity
     * @return
     */
    private String periodRemovableValidatorConNewType(DynamicObject dataEntity) {
        String errorMsg = "";
        DynamicObject periodTypeDy = dataEntity.getDynamicObject("periodtype");
        // Only one message is returned: the task-completion branch returns before the non-fixed
        // branch is reached.
        if(HRObjectUtils.isEmpty(periodTypeDy)){
            return errorMsg;
        }
        Object periodTypeId = periodTypeDy.getPkValue();
        String businessType = dataEntity.getString("businesstype");
        if(BusinessTypeEnum.NEW.getCombKey().equals(businessType)) {
            String empName = dataEntity.getString("empname");
            String periodTypeName = periodTypeDy.getString("name");
            BigDecimal probationPeriod = dataEntity.getBigDecimal("probationperiod");
            String probationPeriodUnit = dataEntity.getString("probationperiodunit");
            // For the task-completion type any positive probation is rejected; a zero or null
            // probation passes.
            if (Objects.equals(periodTypeId, ContractPeriodTypeEnum.COMPTASK.getPkId()) && probationPeriod != null && probationPeriod.compareTo(BigDecimal.ZERO) > 0) {
                // 完成期限之内，不能约定试用期
                errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("当前合同期限类型为%1$s，不得约定试用期，检测到%2$s试用期限为%3$s，请调整。",
                        "ContractSignBaseFormPlugin_3", "hr-hlcm-formplugin"),periodTypeName,empName,probationPeriodUnit);
                return errorMsg;
            } else if (Objects.equals(periodTypeId, ContractPeriodTypeEnum.NONFIXED.getPkId())) {
                // 不固定期限类型，不得超过6个月
                BigDecimal probationPeriodMonth = ContractSignUtils.calcProbationPeriodMonth(dataEntity);
                // A null probation skips the limit; exactly 6 months passes and only more than 6
                // fails.
                if(probationPeriod != null && probationPeriodMonth.compareTo(new BigDecimal(6)) > 0){
                    errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("当前合同期限类型为%1$s，试用期不得超过6个月，检测到%2$s试用期限为%3$s，请调整。",
                            "ContractSignBaseFormPlugin_4", "hr-hlcm-formplugin"),periodTypeName,empName,probationPeriodUnit);
                    return errorMsg;
                }
            }
        }
        return errorMsg;
    }
}
