/*
 * Checks the other-protocol references on a cancel row and builds one denial message for each
 * referenced protocol that does not match. Rows of any other business type, or with no references,
 * produce an empty message.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 *其它协议取消，该员工没有对应的协议/合同校验
 **/
public class ImportContractCancelOtherprotocolValidator extends AbstractErrorMsgSignValidator{
    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        String errmsg = "";
        String businessType = dynamicObject.getString("businesstype");
        StringBuilder errmsgbld = new StringBuilder();
        if(HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(),businessType) ) {
            // Each entry of the collection wraps the referenced protocol under fbasedataid.
            DynamicObjectCollection otherprotocolCol = dynamicObject.getDynamicObjectCollection("otherprotocol");
            if(otherprotocolCol != null && otherprotocolCol.size()>0 ) {
                for (DynamicObject protocl : otherprotocolCol) {
                    DynamicObject protoclDyn = (DynamicObject) protocl.get("fbasedataid");
                    // A protocol fails when any of these holds: its employee differs from the
                    // row's, its protocol type is not FS, its status is neither in effect nor
                    // pending, or it is not the current version.
                    if(dynamicObject.getLong("employee.id") != protoclDyn.getLong("employee.id") ||
                            !HRStringUtils.equals(protoclDyn.getString("protocoltype"), ProtocolTypeEnum.FS.getCombKey()) ||
                            !Arrays.asList(ContractStatusEnum.STATUS_IN_EFFECT.getCode(),
                                    ContractStatusEnum.STATUS_PENDING.getCode()).contains(protoclDyn.getString("contractstatus")) ||
                            !protoclDyn.getBoolean("iscurrentversion")) {
                        // Messages are appended without a separator, so two failing protocols give
                        // two sentences joined together. The type shown is the failing protocol's
                        // own description.
                        errmsgbld.append(ResManager.loadKDString("您无权操作员工“%1$s”的合同类型为“%2$s”的合同或协议。", "ImportContractCancelOtherprotocolValidator_0", "hr-hlcm-business",
                                new Object[]{
                                        protoclDyn.getString("employee.name"),
                                        ProtocolTypeEnum.getValueByKey(protoclDyn.getString("protocoltype")).getDesc()}
                        ));
                    }

                }

            }

        }
        // The result is stored in the inherited errorMsg field and also returned. It is an empty
        // string when nothing failed.
        errmsg = errmsgbld.toString();
        this.errorMsg = errmsg;
        return errorMsg;
    }
}
