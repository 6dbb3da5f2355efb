/*
 * Read-only queries over the hlcm_activity entity through one shared helper, all keyed by a list
 * of sign-apply ids. The class is a singleton reached through getInstance. One query returns a few
 * selected fields sorted by activity number. The other three load full objects for specific
 * activity stages taken from SignTabEnum, and they keep only records whose processstatus is not a
 * single space.
 */
package kd.hr.hlcm.business.domian.repository;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * 合同签署流程记录 数据库操作
 */
public class ActivityRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_activity");
    private static final ActivityRepository REPOSITORY = new ActivityRepository();

    private ActivityRepository() {
    }

    public static ActivityRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * Returns only the four listed properties, ordered by activity number across all requested
     * applies, so records of different applies are interleaved rather than grouped by apply.
     */
    public DynamicObject[] querySignApplyActivities(List<Long> signApplyIds) {
        return SERVICE_HELPER.query("signapply,activityins.activity,activityins,activity",  // 签署申请单,活动记录.环节,活动记录.活动实例id,环节
                new QFilter[]{new QFilter("signapply", "in", signApplyIds)}, "activityins.activity.number");
    }

    /**
     * 查询开始签署的活动记录
     */
    public DynamicObject[] queryBeginSignActivities(List<Long> signApplyIds) {
        // A record matches when its activity is either E_BEGIN or P_BEGIN. The three filters are
        // all applied together, so the record must also belong to one of the listed applies and
        // carry a processstatus.
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{
                // 活动记录.环节.活动实例id为甲开始，或乙开始
                new QFilter("activityins.activity.id", "in", Lists.newArrayList(SignTabEnum.E_BEGIN.getActivityId(), SignTabEnum.P_BEGIN.getActivityId())),
                new QFilter("signapply.id", "in", signApplyIds),
                // 流程运行状态不为空
                new QFilter("processstatus", "!=", " ")
        });
    }

    /**
     * 查询乙完成签署的活动记录
     */
    public DynamicObject[] queryCompSignActivities(List<Long> signApplyIds) {
        // Uses the same filters as the begin query, except that it matches the single P_COMP
        // activity id.
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{
                // 活动记录.环节.活动实例id为乙完成
                new QFilter("activityins.activity.id", "=", SignTabEnum.P_COMP.getActivityId()),
                new QFilter("signapply.id", "in", signApplyIds),
                // 流程运行状态不为空
                new QFilter("processstatus", "!=", " ")
        });
    }

    /**
     * 查询我方签署完成的活动记录
     */
    public DynamicObject[] queryCompanySignActivities(List<Long> signApplyIds) {
        // Differs from the P_COMP query only in matching the E_CSIGN activity id.
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{
                // 活动记录.环节.活动实例id为我方签署完成
                new QFilter("activityins.activity.id", "=", SignTabEnum.E_CSIGN.getActivityId()),
                new QFilter("signapply.id", "in", signApplyIds),
                // 流程运行状态不为空
                new QFilter("processstatus", "!=", " ")
        });
    }
}
