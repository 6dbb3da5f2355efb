/*
 * Contract for chained checks: validate returns a result for one data entity, and continueValidate
 * says whether later checks should still run.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;

public interface ValidatorBase {

    /**
     * 校验接口
     * @param dataEntity /
     * @return 校验结果
     */
    Object validate(DynamicObject dataEntity);

    /**
     * 向校验器提示,当前局部/校验是否继续
     * @return true 当前校验成功，继续后续校验
     * false 当前校验出现异常，终止后续校验
     */
    boolean continueValidate();
}
