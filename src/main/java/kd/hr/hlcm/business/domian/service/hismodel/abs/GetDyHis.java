/*
 * Builds the contract history records that one sign bill produces, one implementation per
 * business type; GenContractService picks the handler from the bill's business type.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.service.hismodel.abs.vo.DyHisVO;

public interface GetDyHis {

    /**
     * 获取合同履历
     *
     * @param dyHisVO 签约单据、原合同及未来合同
     * @return 需要新增的合同履历
     */
    List<DynamicObject> getDyHis(DyHisVO dyHisVO);
}
