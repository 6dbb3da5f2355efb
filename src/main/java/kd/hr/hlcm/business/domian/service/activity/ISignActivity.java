/*
 * Declares the signing-activity operations: creating activities for an application, handling
 * messages, terminating, deleting, assigning and consenting to tasks, revoking, and querying
 * activities. Callers obtain the implementation through getInstance instead of constructing one.
 */
package kd.hr.hlcm.business.domian.service.activity;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.domian.service.activity.impl.SignActivity;
import kd.hr.hlcm.common.enums.SignTabEnum;

public interface ISignActivity {

    static ISignActivity getInstance() {
        // Every call goes through InstanceGenUtil.getSingletonInstance with SignActivity, so the
        // interface is bound to that single implementation.
        return  InstanceGenUtil.getSingletonInstance(SignActivity.class);
    }

    void initAllActivity(Long signApplyId, List<Long> empposrelIds);

    void handleMessage(JSONObject message);

    void terminateActivity(DynamicObject activity);

    void terminateActivityIgnoreWf(DynamicObject activity);

    void deletePreActivity(Object... pks);

    void assignTask(Long activityId, List<Long> empIds);

    void batchAssignTask(List<Long> activityIds, List<Long> empIds);

    /**
     * Marked deprecated; the overloads that follow take a SignTabEnum instead of a String tab,
     * some with an employee task id.
     */
    @Deprecated
    void assignAndConsentTask(Long activityId, Long empId,String signTab);

    void assignAndConsentTask(Long activityId, SignTabEnum signTabEnum);

    void companyAssignAndConsentTask(Long activityId,SignTabEnum signTabEnum);

    void batchAssignAndConsentTask(List<Long> activityIds,SignTabEnum signTabEnum);

    void batchAssignAndConsentTask(List<Long> activityIds, Long empTaskId, SignTabEnum signTabEnum);

    void companyAssignAndConsentTask(Long activityId,Long empTaskId,SignTabEnum signTabEnum);

    void assignAndConsentTask(Long activityId, Long empTaskId, SignTabEnum signTabEnum);

    boolean isExistActivity(long applyId,SignTabEnum activityTypeEnum);

    void batchRevocation(List<String> pks, Long empTaskId);

    List<Map<String, Object>> getSignActivitiesByBillId(long activationId);

    DynamicObject[] getSignActivityEmployInfoByActivityId(Set<Long> activationIds);

}
