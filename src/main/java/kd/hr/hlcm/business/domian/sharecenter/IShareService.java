/*
 * Declares the service that publishes sign activity results; getInstance returns the
 * ShareServiceImpl singleton from InstanceGenUtil, so callers need not name the implementation.
 */
package kd.hr.hlcm.business.domian.sharecenter;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.domian.sharecenter.impl.ShareServiceImpl;

/**
 *
 *Desc: 供给中心接口(描述)
 *
 */
public interface IShareService {

    static IShareService getInstance(){
        return (IShareService) InstanceGenUtil.getSingletonInstance(ShareServiceImpl.class);
    }

    /**
     * 发布签署活动结果
     * @param activityInsId 活动实例 的 ID
     */
    void publishSignResult(long activityInsId);


}
