/*
 * Checks that the bill's termination reason can still be used. It reads the reason's id and asks
 * BasedataIsBanRepository for a ban message, which it returns directly.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.BasedataIsBanRepository;

/**
 * 终止原因失效性校验
 */
public class IsTerminationCanUsedValidator extends AbstractErrorMsgSignValidator{
    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        long termId = dynamicObject.getLong("terminatereason.id");
        return BasedataIsBanRepository.getInstance().isBasedataBanedListValidate(termId);
    }
}
