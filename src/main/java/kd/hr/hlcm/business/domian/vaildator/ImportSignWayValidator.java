/*
 * Validates an import bill's entry lines according to its sign way. It hands the rows to the
 * repository's electronic or paper check and stores the returned message in errorMsg.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;

/**
 * @Description 导入校验：按签署方式校验分录数据
 */
public class ImportSignWayValidator extends AbstractErrorMsgSignValidator{
    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        String signWay = dynamicObject.getString("signway");
        DynamicObjectCollection dys = dynamicObject.getDynamicObjectCollection("entryentity");
        String tmpMsg = "";
        // Nothing is checked when there are no entry lines or when notCheckEntryData says to skip
        // them. A sign way other than "1" or "2" also leaves the message empty. errorMsg is
        // overwritten in every case.
        if (!CollectionUtils.isEmpty(dys) && !ContractSignUtils.notCheckEntryData(dynamicObject)) {
            if ("1".equals(signWay)) {
                // 签署方式为电子签署
                tmpMsg = ContractSignApplyRepository.getInstance().checkEleSign(dys, tmpMsg);
            } else if ("2".equals(signWay)) {
                // 签署方式为纸质签署
                tmpMsg = ContractSignApplyRepository.getInstance().checkPaperSign(dys, tmpMsg);
            }
        }
        errorMsg = tmpMsg;
        return errorMsg;
    }
}
