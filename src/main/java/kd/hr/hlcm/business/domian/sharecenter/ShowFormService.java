/*
 * Declares the share-center service that checks an operation chosen on a sign list and then runs
 * it, telling the caller which form or message to show; getInstance returns the
 * ShowFormServiceImpl singleton from InstanceGenUtil.
 */
package kd.hr.hlcm.business.domian.sharecenter;

import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.domian.sharecenter.impl.ShowFormServiceImpl;

/**
 *
 *Desc: 供给中心-弹窗接口
 *
 */
public interface ShowFormService {

    static ShowFormService getInstance() {
        return (ShowFormService) InstanceGenUtil.getSingletonInstance(ShowFormServiceImpl.class);
    }

    /**
     * 操作前的预校验
     *
     * @param validateInfo 参数：operateKey、billFormId、selectedKeys
     * @return msg、showParameter、showType、passValidateKeys、success
     */
    Map<String, Object> preValidate(Map<String, Object> validateInfo);

    /**
     * 确认后执行操作
     *
     * @param executeInfo 参数：operateKey、billFormId、passValidateKeys
     * @return msg、showParameter、showType、passValidateKeys、success
     */
    Map<String, Object> validCallBack(Map<String, Object> executeInfo);
}
