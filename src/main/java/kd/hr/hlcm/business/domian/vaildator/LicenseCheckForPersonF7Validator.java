/*
 * Checks the licences of the person on a bill by delegating to
 * LicenseRepository.checkPersonLicenses, then stores and returns the resulting message.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;

/**
 * 证照和人员信息F7校验
 */
public class LicenseCheckForPersonF7Validator extends AbstractErrorMsgSignValidator{

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        errorMsg = LicenseRepository.getInstance().checkPersonLicenses(dynamicObject);
        return errorMsg;
    }
}
