/*
 * Checks whether the bill's contract template has expired by delegating to the shared
 * BasedataIsBanRepository instance.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.BasedataIsBanRepository;

/**
 * 合同模板状态失效性校验
 *
 */
public class IsTemplateExpiredValidator  extends AbstractErrorMsgSignValidator{

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // The repository's message is stored in errorMsg and also returned.
        return errorMsg = BasedataIsBanRepository.getInstance().isTemplateExpiredValidator(dynamicObject);
    }
}
