/*
 * Delegates the check to isBasedataBanedFormValidate on the BasedataIsBanRepository singleton and
 * keeps the returned message in errorMsg, so callers read the same value.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.BasedataIsBanRepository;

public class IsBasedataBanForBillValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        this.errorMsg = BasedataIsBanRepository.getInstance().isBasedataBanedFormValidate(dynamicObject);
        return this.errorMsg;
    }
}
