/*
 * Defines how to read which labor relation type ids each protocol type covers from development
 * parameter configuration. It also gives out one shared DevConfigServiceImpl instance. The two
 * parse methods return ids, and parseConLaborName turns a set of ids into a display string.
 */
package kd.hr.hlcm.business.domian.service.hpfs;

import java.util.Set;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.domian.service.hpfs.impl.DevConfigServiceImpl;

/**
 * 开发样式参数配置服务
 * | 协议类型 | 关联劳动合同关系类型 |
 * |---- | ---- |
 * |劳动合同 | 劳动合同 |
 * |电子协议 | 实习 外派 |
 */
public interface IDevConfigService {

    /**
     * 获取单例实例
     *
     * @return {link IDevConfigService}
     */
    static IDevConfigService getInstance() {
        return (IDevConfigService) InstanceGenUtil.getSingletonInstance(DevConfigServiceImpl.class);
    }

    /**
     * 劳动合同类型
     *
     * @return {@link Set }<{@link Long }>
     */
    Set<Long> parseConLaborTypes();

    /**
     * 电子协议关联合同劳动关系类别
     *
     * @return {@link Set }<{@link Long }>
     */
    Set<Long> parseYgLaborTypes();

    /**
     * 返回劳动合同类型
     *
     * @param conLaborTypes 合同劳动类型
     * @return {@link String }
     */
    String parseConLaborName(Set<Long> conLaborTypes);
}
