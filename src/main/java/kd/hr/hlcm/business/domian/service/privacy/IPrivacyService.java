/*
 * Declares the privacy statement service: one call reads the current user's statement and another
 * signs it. Both return a Boolean success flag paired with a payload. getInstance supplies a
 * shared PrivacyServiceImpl.
 */
package kd.hr.hlcm.business.domian.service.privacy;

import kd.bos.dataentity.Tuple;
import kd.hr.hbp.common.util.InstanceGenUtil;

/**
 * @theme 隐私声明
 */
public interface IPrivacyService {

    /**
     * 获取实例
     *
     * @return 隐私声明实例
     */
    static IPrivacyService getInstance() {
        return (IPrivacyService) InstanceGenUtil.getSingletonInstance(PrivacyServiceImpl.class);
    }

    /**
     * 查询个人隐私声明
     *
     * @return 隐私声明
     */
    Tuple<Boolean, Object> queryPrivacy(String method);

    /**
     * 个人隐私声明签订
     *
     * @param id 隐私声明id
     */
    Tuple<Boolean, Object> signPrivacy(Long id);
}
