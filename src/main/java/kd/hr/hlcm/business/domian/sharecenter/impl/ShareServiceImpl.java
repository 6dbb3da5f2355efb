/*
 * Reports to the ssc side that a sign activity's task has been handled. publishSignResult reads
 * the ssctaskid of an hrcs_activityins record. When that id is set, it publishes an
 * afterTaskHandled message naming the task to the kd.ssc.hstc.bizcomm_queue queue of ssc.
 */
package kd.hr.hlcm.business.domian.sharecenter.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.sharecenter.IShareService;
import kd.sdk.hr.ssc.business.mservice.helper.SSCSLAServiceHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

/**
 *
 *Desc: 供给中心服务接口(描述)
 *
 */
public class ShareServiceImpl implements IShareService {

    private static final Log LOGGER = LogFactory.getLog(ShareServiceImpl.class);

    @SuppressWarnings("unused")
    private Map<Long, SLATimeInfoDTO> requestSla(Map<Long, Long> taskMap) {
        if (taskMap == null || taskMap.size() <= 0) {
            return Collections.emptyMap();
        } else {
            List<Long> taskIds = new ArrayList<>(taskMap.values());
            Map<Long, SLATimeInfoDTO> map = SSCSLAServiceHelper.getSLAInfoByIds(taskIds);
            LOGGER.info("ShareServiceImpl.getSlaInfo,taskids:{},result:{}", taskIds, map);
            if(map != null && !map.isEmpty()){
                Map<Long, SLATimeInfoDTO> slaMap = Maps.newHashMapWithExpectedSize(map.size());
                taskMap.entrySet().forEach(item->{
                    SLATimeInfoDTO slaTimeInfoDTO = map.get(item.getValue());
                    if(slaTimeInfoDTO != null)
                        slaMap.put(item.getKey(),slaTimeInfoDTO);
                });
                return slaMap;
            }
            return Collections.emptyMap();
        }

    }

    @Override
    public void publishSignResult(long activityInsId) {
        // 获取签署活动实例 - 判断是否有SSCTask
        DynamicObject activityIns = HLCMCommonRepository.queryDynamicObjectByPk("hrcs_activityins","ssctaskid", activityInsId);
        long sscTaskId = activityIns.getLong("ssctaskid");
        LOGGER.info("sscTaskId |{}",sscTaskId);
        // An id of 0 means the instance has no task, so the method logs and returns without
        // publishing anything.
        if(sscTaskId == 0) {
            LOGGER.info("sscTaskIds is not exist");
            return;
        }

        // 封装
        Map<String,Object> content = Maps.newHashMapWithExpectedSize(2);
        content.put("operation","afterTaskHandled");
        Map<String,Object> dataMap = Maps.newHashMapWithExpectedSize(2);
        dataMap.put("operationResultType", "25");
        dataMap.put("taskIds", Lists.newArrayList(sscTaskId));
        content.put("dataMap",dataMap);
        // A publish failure is logged and rethrown as a KDException with systemError, so the
        // caller learns that publishing failed.
        try {
            //发送
            HRProducerServiceHelper.publish("ssc", "kd.ssc.hstc.bizcomm_queue", content);
        }catch (Exception exp){
            LOGGER.error("publish error",exp);
            throw new KDException(exp, BosErrorCode.systemError);
        }
    }

}
