/*
 * Checks HR licence usage for contract pages through one shared singleton. verifyCertCount asks
 * the certificate helper for a verdict on the given page and may show a prompt form on the
 * caller's view. checkPersonLicenses turns the contract's protocol type into a localized
 * new-signing label and asks the validation service for a message about the contract's employee.
 * Both methods only read; the one shared state is the fixed list of exempt page numbers.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;

/**
 * 许可资源类
 *
 */
public class LicenseRepository {
    private static final Log LOGGER = LogFactory.getLog(LicenseRepository.class);
    private final static LicenseRepository LICENSE_REPOSITORY = new LicenseRepository();
    /**
     * Page numbers for which verifyCertCount skips the licence check altogether and reports that
     * the page is not forbidden.
     */
    private static final List<String> NOT_VERIFY_CERT_PAGES =
        Arrays.asList("hlcm_contractapplyrenew", "hlcm_contractapplychange");

    private LicenseRepository() {}

    public static LicenseRepository getInstance() {
        return LICENSE_REPOSITORY;
    }

    /**
     * 校验是否超过许可，需要提示时弹出提示页面
     *
     * @param formView 必填项，弹窗载体
     * @param pageNumber 页面编码，用于区分不同页面的弹窗提示文案
     * @return 许可未被禁止时返回true
     */
    public boolean verifyCertCount(IFormView formView, String pageNumber) {

        // Exempt pages return true before any certificate call, so no prompt form is ever shown
        // for them.
        if (NOT_VERIFY_CERT_PAGES.contains(pageNumber)) {
            return true;
        }

        Map<String, String> verifyResult = HRCertCommonHelper.verifyCertCount("1WXBXYCLS05D", pageNumber);
        String verifyCertInfoType = verifyResult.get("infoType");
        // A missing or non-"true" showMessage entry parses as false, so no form is shown in that
        // case.
        boolean ifShowMessage = Boolean.parseBoolean(verifyResult.get("showMessage"));

        // Only the FORBIDDEN info type blocks the caller; any other info type, including a missing
        // one, still leads to a true result.
        boolean isForbidden = HRStringUtils.equals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), verifyCertInfoType);
        if (ifShowMessage) {
            // The prompt is shown whatever the verdict, so a caller can see a warning form and
            // still get true back.
            formView.showForm(HRCertCommonHelper.getFormShowParameter(verifyCertInfoType, null, null));
        }
        return !isForbidden;
    }

    /**
     * 校验【员工劳动合同/用工协议】的许可，返回提示语
     * 
     * @param dynamicObject 合同载体
     */
    public String checkPersonLicenses(DynamicObject dynamicObject) {
        LOGGER.info("LicenseRepository.checkEmployeeLicenses={}",
            HRObjectUtils.isEmpty(dynamicObject) ? null : dynamicObject.getLong("assignment.employee.id"));
        // 任职或雇佣关系的ID 即就是人员ID
        long employeeId = dynamicObject.getLong("assignment.employee.id");
        String protocolType = dynamicObject.getString("protocoltype");
        String protocolMsg = null;
        // A protocol type other than "1", "2" or "3" leaves protocolMsg null, and that null is
        // passed on to the validation service.
        switch (protocolType) {
            case "1":
                protocolMsg = ResManager.loadKDString("劳动合同新签", "LicenseRepository_1", "hr-hlcm-business");
                break;
            case "2":
                protocolMsg = ResManager.loadKDString("用工协议新签", "LicenseRepository_2", "hr-hlcm-business");
                break;
            case "3":
                protocolMsg = ResManager.loadKDString("其他附属协议新签", "LicenseRepository_3", "hr-hlcm-business");
                break;
            default:
        }
        // 新签月人数的许可校验
        String validateMsg = HRCertValidateServiceHelper.getLicenseMsg(employeeId, protocolMsg);
        LOGGER.info("HRCertValidateServiceHelper.getValidataMsg={}", validateMsg);
        return validateMsg;
    }

}
