/*
 * Declares the share-center service that tells which buttons a sign list shows for one activity;
 * getInstance returns the ButtonVisibleServiceImpl singleton from InstanceGenUtil.
 */
package kd.hr.hlcm.business.domian.sharecenter;

import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.domian.sharecenter.impl.ButtonVisibleServiceImpl;

/**
 *
 *Desc: 供给中心-按钮展示接口
 *
 */
public interface ButtonVisibleService {

    static ButtonVisibleService getInstance() {
        return (ButtonVisibleService) InstanceGenUtil.getSingletonInstance(ButtonVisibleServiceImpl.class);
    }

    /**
     * 第三方按钮获取逻辑
     *
     * @param paramMap 参数：activityId 活动id，activityNumber 列表标识
     * @return message、success、data、code
     */
    Map<String, Object> buttonVisible(Map<String, Object> paramMap);
}
