/*
 * Decides whether a signing bill's process may be terminated. It returns a localized reason when
 * termination is not allowed and an empty Optional when it is. The checks run in order: missing
 * bill, blocked handle status, then the status of the activity linked through activityins. The
 * first check that fails supplies the message.
 */
package kd.hr.hlcm.business.domian.repository;

import com.google.common.collect.Lists;

import java.util.Locale;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.common.constants.HLCMBaseConstants;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;

public class TerminateRepository {
    private static final TerminateRepository TERMINATE_REPOSITORY = new TerminateRepository();

    private TerminateRepository() {}

    public static TerminateRepository getInstance() {
        return TERMINATE_REPOSITORY;
    }

    /**
     * 校验单据，校验不通过，返回提示语
     *
     * @param signBill 签约单据
     * @return 校验不通过时的提示语
     */
    public Optional<String> validateStatus(DynamicObject signBill) {
        if (HRObjectUtils.isEmpty(signBill)) {
            return Optional.of("signapply is null");
        }
        String handleStatus = signBill.getString("handlestatus");
        // Handle statuses listed in HLCMBaseConstants.HANDLE_STATUSLIST block termination. The
        // message shows the status's combo label in the user's locale rather than its code.
        if (HLCMBaseConstants.HANDLE_STATUSLIST.contains(handleStatus)) {
            String handleStatusDesc = ComboUtils.getComboOptionLocaleName(signBill, "handlestatus");
            return Optional.of(String
                .format(Locale.ROOT, ResManager.loadKDString("检测到当前单据的业务处理状态为%s，不可终止流程。", "TerminateRepository_1", "hr-hlcm-business"),
                    handleStatusDesc));
        }
        DynamicObject activityIns = signBill.getDynamicObject("activityins");
        // A bill with no activity instance skips the activity checks and passes.
        if (!HRObjectUtils.isEmpty(activityIns)) {
            DynamicObject activity = HLCMCommonRepository.queryDynamicObject("hlcm_activity",
                "processstatus", new QFilter("activityins", QCP.equals,
                    activityIns.getPkValue()));
            // An activity instance with no matching hlcm_activity row is treated as an abnormal
            // state and blocks termination.
            if (activity == null) {
                return Optional.of(String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到当前单据的活动状态异常，不可终止流程。", "TerminateRepository_3", "hr-hlcm-business")));
            }
            String processStatus = activity.getString("processstatus");
            // Activities that are already processed or terminated block termination; any other
            // process status lets the bill pass.
            if (Lists.newArrayList(ProcessStatusEnum.PROCESSED.getValue(), ProcessStatusEnum.TERMINATED.getValue())
                .contains(processStatus)) {
                String comboStr = ComboUtils.getComboOptionLocaleName(activity, "processstatus");
                return Optional.of(String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到当前单据的活动状态为%s，不可终止流程。", "TerminateRepository_2", "hr-hlcm-business"), comboStr));
            }
        }
        return Optional.empty();
    }

}
