/*
 * Builds per-row sets of signing validators for employee protocol (YG) and other protocol (FS)
 * bills, the protocol counterpart of ContractSignValidatorFactory. Each row's holder gets the
 * base-data ban check first and, in import mode, the same four import checks of entry lines as
 * contract rows. New employee protocols and other protocols (which are always new) then get the
 * person licence check, as new contracts do. Employee protocols get their checks by business type:
 * new bills must not meet an in-flight, pending or in-effect employee protocol, while cancel and
 * stop bills need a current, still valid employee protocol and a cancel date within it. Other
 * protocols are checked for their number, dates and contract type. The in-flight checks read the
 * four-element info list that ContractSignApplyRepository returns per row: apply bills, contracts,
 * assignment and file info.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

public class ContractProtocolValidatorFactory {

    private ContractProtocolValidatorFactory() {
    }

    /**
     * 员工协议 批量
     *
     * @param dynamicObjects 员工协议列表
     * @param isImportType   是否导入
     * @return 验证Holder
     */
    public static Map<DynamicObject, ValidatorHolder> getEmpProtocolBatchValidatorHolder(List<DynamicObject> dynamicObjects,
                                                                                         boolean isImportType) {
        Map<DynamicObject, ValidatorHolder> resultMap = new HashMap<>();
        // One repository call loads the info list of every row; a row it leaves out gets no holder.
        ContractSignApplyRepository.getInstance().getInfoListByEmp(dynamicObjects).forEach((dynamicObject, results) ->
                resultMap.put(dynamicObject, getEmpProtocolValidatorHolder(dynamicObject, results, isImportType)));
        return resultMap;
    }

    /**
     * 员工协议 单条
     *
     * @param dynamicObject 员工协议
     * @param isImportType  是否导入
     * @return 验证Holder
     */
    public static ValidatorHolder getEmpProtocolManualValidatorHolder(DynamicObject dynamicObject, boolean isImportType) {
        return getEmpProtocolValidatorHolder(dynamicObject,
                ContractSignApplyRepository.getInstance().getInfoByEmp(dynamicObject), isImportType);
    }

    /**
     * 其他协议 批量
     *
     * @param dynamicObjects 其他协议列表
     * @param isImportType   是否导入
     * @return 验证Holder
     */
    public static Map<DynamicObject, ValidatorHolder> getOtherProtocolBatchValidatorHolder(List<DynamicObject> dynamicObjects,
                                                                                           boolean isImportType) {
        // Other protocols are checked on the bill alone, so no info list is loaded.
        Map<DynamicObject, ValidatorHolder> resultMap = new HashMap<>();
        dynamicObjects.forEach(dynamicObject ->
                resultMap.put(dynamicObject, getOtherProtocolManualValidatorHolder(dynamicObject, isImportType)));
        return resultMap;
    }

    /**
     * 其他协议 单条
     *
     * @param dynamicObject 其他协议
     * @param isImportType  是否导入
     * @return 验证Holder
     */
    public static ValidatorHolder getOtherProtocolManualValidatorHolder(DynamicObject dynamicObject, boolean isImportType) {
        return getCommonValidatorHolder(dynamicObject, isImportType)
                .addValidator(new LicenseCheckForPersonF7Validator())
                .addValidator(new IsExistsContractNumberValidator())
                .addValidator(new IsDateStartEndValidator())
                .addValidator(new IsOtherProtocolValidator());
    }

    /**
     * 员工协议 新增/解除/终止
     */
    private static ValidatorHolder getEmpProtocolValidatorHolder(DynamicObject dynamicObject, List<Object> results,
                                                                 boolean isImportType) {
        ValidatorHolder holder = getCommonValidatorHolder(dynamicObject, isImportType);
        // The positional info list: apply bills, contracts, assignment, file info.
        List<DynamicObject> applyObjects = (List<DynamicObject>) results.get(0);
        List<DynamicObject> contractObjects = (List<DynamicObject>) results.get(1);
        DynamicObject erManFile = (DynamicObject) results.get(2);
        Map<String, Object> erManFileInfo = (Map<String, Object>) results.get(3);

        String businessType = dynamicObject.getString("businesstype");
        if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
            return holder.addValidator(new LicenseCheckForPersonF7Validator())
                    .addValidator(new IsExistsContractNumberValidator())
                    .addValidator(new IsDateStartEndValidator())
                    .addValidator(new IsEmpProtocolValidator())
                    .addValidator(new IsEmpProtocolOnValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                    .addValidator(new IsProtocolToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                    .addValidator(new IsProtocolValuingValidator(applyObjects, contractObjects, erManFile, erManFileInfo));
        } else if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)
                || HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)) {
            if (isImportType) {
                holder.addValidator(new ImportContractCancelOtherprotocolValidator());
            }
            return holder.addValidator(new IsEmpProtocolOnValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                    .addValidator(new IsEmpProtocolExistValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                    .addValidator(new IsProtocolNewestValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
                    // 原协议的签署状态校验
                    .addValidator(new checkOldContractSignStatusValidator())
                    .addValidator(new ProtocolCancelDateValidator());
        }
        // Other business types only get the date and cross-protocol checks.
        return holder.addValidator(new IsDateStartEndValidator())
                .addValidator(new IsProtocolCrossValidator(applyObjects, contractObjects, erManFile, erManFileInfo));
    }

    /**
     * Every protocol row gets the base-data ban check; import rows also get the checks of the
     * imported entry lines, as contract rows do in ContractSignValidatorFactory.
     */
    private static ValidatorHolder getCommonValidatorHolder(DynamicObject dynamicObject, boolean isImportType) {
        ValidatorHolder holder = new ValidatorHolder(dynamicObject, isImportType);
        holder.addValidator(new IsBasedataBanForBillValidator());
        if (isImportType) {
            holder.addValidator(new IsContracttypeGroupOther())
                    .addValidator(new ImportEntryFixedValidator())
                    .addValidator(new ImportContractInputValidator())
                    .addValidator(new ImportEntryContractDateValidator());
        }
        return holder;
    }
}
