/*
 * Declares the contract version correction service. Callers first query current-version contracts
 * as flat maps, then send edited maps back to reviseVersion, which rewrites the earlier versions
 * of those contracts. getInstance supplies a shared ReviseVersionServiceImpl.
 */
package kd.hr.hlcm.business.domian.service.revise;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.domian.service.revise.impl.ReviseVersionServiceImpl;

public interface IReviseVersionService {

    /**
     * 实例
     */
    static IReviseVersionService getInstance() {
        return (IReviseVersionService) InstanceGenUtil.
                getSingletonInstance(ReviseVersionServiceImpl.class);
    }

    /**
     * 查询当前版号的合同
     *
     * @param filters 查询条件
     * @return 查询结果
     */
    List<Map<String, Object>> queryContracts(Map<String, Object> filters);

    /**
     * 对合同版本进行纠错
     *
     * @param reviseInfos 纠错列表
     */
    void reviseVersion(List<Map<String, Object>> reviseInfos);
}
