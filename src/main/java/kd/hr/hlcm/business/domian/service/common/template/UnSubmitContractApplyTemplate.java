/*
 * Revoking submitted sign bills (operate key unsubmit): works like submitting, with its own texts,
 * but checks with isUnSubmitBillBatch that each bill is submitted or in approval and has no
 * completed or terminated activity.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.common.entity.NoticeEntity;

/**
 * 撤销对应的操作编码结果模板
 *
 */
@TemplateAnnotation(operateKey = "unsubmit")
public class UnSubmitContractApplyTemplate extends SubmitContractApplyTemplate {
    @Override
    public String getName() {
        return ResManager.loadKDString("撤销", "UnSubmitContractApplyTemplate_0", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("撤销数据", "UnSubmitContractApplyTemplate_1", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要撤销的单据。", "UnSubmitContractApplyTemplate_2", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("撤销成功。", "UnSubmitContractApplyTemplate_3", "hr-hlcm-business", new Object[0]);
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        List<Long> ids = getIds(dynamicObjects);
        // Only bills that may not be revoked have a notice.
        Map<Long, NoticeEntity> noticeMap = ContractSignApplyRepository.getInstance().isUnSubmitBillBatch(ids);
        Map<Long, String> resultMap = new HashMap<>(ids.size());
        for (Long id : ids) {
            NoticeEntity notice = noticeMap.get(id);
            resultMap.put(id, notice == null ? null : notice.getMessage());
        }
        return resultMap;
    }
}
