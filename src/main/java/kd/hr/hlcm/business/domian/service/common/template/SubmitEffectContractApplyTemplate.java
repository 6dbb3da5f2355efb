/*
 * Submit-and-take-effect (operate key submiteffect): works like submitting, with its own texts,
 * and first rejects bills that SubmitEffectSignWayValidator blocks because they are signed
 * electronically.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.vaildator.SubmitEffectSignWayValidator;

/**
 * 提交并生效对应的操作编码结果模板
 *
 */
@TemplateAnnotation(operateKey = "submiteffect")
public class SubmitEffectContractApplyTemplate extends SubmitContractApplyTemplate {
    @Override
    public String getName() {
        return ResManager.loadKDString("提交并生效", "SubmitEffectContractApplyTemplate_0", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("提交并生效数据", "SubmitEffectContractApplyTemplate_1", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要提交并生效的单据。", "SubmitEffectContractApplyTemplate_2", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("提交并生效成功。", "SubmitEffectContractApplyTemplate_3", "hr-hlcm-business", new Object[0]);
    }

    @Override
    protected String validateSignBill(DynamicObject signBill) {
        // A new validator per bill, since the validator keeps its last message between calls.
        return (String) new SubmitEffectSignWayValidator().validate(signBill);
    }
}
