/*
 * Resolves current ids to history version ids by calling remote HR services: haos for admin orgs,
 * hbpm for positions and standard positions, and hbjm for jobs. Each dated batch method first
 * strips null and zero ids from the caller's list and returns an empty map when nothing is left.
 * It then calls the service and copies each reply entry into a map from current id (boid) to
 * version id. The undated overloads pass the current time, and the single-id methods wrap one id
 * in a list and fall back to 0 when the result is missing. Any failure in the remote call or the
 * mapping is logged and rethrown as KDException with systemError.
 */
package kd.hr.hlcm.business.infrastructure.client.hbpm.impl;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.infrastructure.client.hbpm.IHbpmService;

public class HbpmServiceImpl implements IHbpmService {

    private static final Log LOGGER = LogFactory.getLog(HbpmServiceImpl.class);

    /**
     * Passing new Date() resolves the version valid right now; the other three undated overloads
     * do the same.
     */
    @Override
    public Map<Long, Long> getAdminOrgHis(List<Long> adminOrgIds) {
        return getAdminOrgHis(adminOrgIds, new Date());
    }

    @Override
    public Map<Long, Long> getStdPosHis(List<Long> stdPositionIds) {
        return getStdPosHis(stdPositionIds, new Date());
    }

    @Override
    public Map<Long, Long> getPosHis(List<Long> positionIds) {
        return getPosHis(positionIds, new Date());
    }

    @Override
    public Map<Long, Long> getJobHis(List<Long> jobIds) {
        return getJobHis(jobIds, new Date());
    }

    @Override
    public Long getAdminOrgHis(Long adminOrgId) {
        // Lists.newArrayList gives a mutable list, which filterEmpty needs. Example: id 5 with
        // reply {5: 17} returns 17, while no entry for 5, or a null or 0 id that was filtered out,
        // returns 0.
        Map<Long, Long> result = getAdminOrgHis(Lists.newArrayList(adminOrgId));
        return Optional.ofNullable(result.get(adminOrgId)).orElse(0L);
    }

    @Override
    public Long getPosHis(Long positionId) {
        Map<Long, Long> posHisMap = getPosHis(Lists.newArrayList(positionId));
        return Optional.ofNullable(posHisMap.get(positionId)).orElse(0L);
    }

    @Override
    public Long getJobHis(Long jobId) {
        Map<Long, Long> jobHisMap = getJobHis(Lists.newArrayList(jobId));
        return Optional.ofNullable(jobHisMap.get(jobId)).orElse(0L);
    }

    /**
     * Reads boid as the key and id as the value from each row, skipping rows where either is null.
     * Both must be Long, or the cast fails. A later row with the same boid overwrites the earlier
     * one.
     */
    private void setHisPosCurIdHisId(Map<Long, Long> currIdHisIdMap, List<DynamicObject> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (DynamicObject map : list) {
                Object vid = map.get("id");
                Object id = map.get("boid");
                if (vid != null && id != null) {
                    currIdHisIdMap.put((Long) id, (Long) vid);
                }
            }
        }
    }

    /**
     * Changes the caller's list in place, so the caller sees null and zero ids removed afterwards.
     * An unmodifiable list can make removeIf throw.
     */
    private void filterEmpty(List<Long> ids) {
        LOGGER.info("before filter ids|{}", ids);
        ids.removeIf(id -> id == null || id.longValue() == 0L);
        LOGGER.info("after filter ids|{}", ids);
    }

    @Override
    public Map<Long, Long> getAdminOrgHis(List<Long> adminOrgIds, Date date) {
        filterEmpty(adminOrgIds);
        // The LinkedHashMap keeps entries in the order the reply is walked.
        Map<Long, Long> result = new LinkedHashMap<>(adminOrgIds.size());
        if (adminOrgIds.isEmpty()) {
            return result;
        }
        try {
            // <当前ID,历史版本信息>
            Map<Long, DynamicObject> adminOrgHisMap = (Map) HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService",
                    "queryAdminOrgDetailInfoByBoidToMap", new Object[]{adminOrgIds, date, null});
            LOGGER.info("HbpmServiceImpl.getAdminOrgHis======adminOrgIds|{}adminOrgHisMap|{}", adminOrgIds, adminOrgHisMap);
            // A null or empty reply gives an empty map, not an error.
            if (CollectionUtils.isEmpty(adminOrgHisMap)) {
                return result;
            }
            // The reply is already keyed by current id, so that key is reused, and only the id of
            // each history DynamicObject becomes the value.
            adminOrgHisMap.forEach((key, adminOrgHisInfo) -> {
                Long l = result.put(key, HRJSONUtils.getLongValOfCustomParam(adminOrgHisInfo.getLong("id")));
            });
            LOGGER.info("getAdminOrgHis result|{}", result);
            return result;
        } catch (Exception ex) {
            LOGGER.error("HbpmServiceImpl.getAdminOrgHis======adminOrgId|{}  error..", adminOrgIds, ex);
            throw new KDException(ex, BosErrorCode.systemError);
        }
    }

    @Override
    public Map<Long, Long> getStdPosHis(List<Long> stdPositionIds, Date date) {
        filterEmpty(stdPositionIds);
        Map<Long, Long> result = new LinkedHashMap<>(stdPositionIds.size());
        if (stdPositionIds.isEmpty()) {
            return result;
        }
        try {
            Map<String, Object> personInfoMap = (Map) HRMServiceHelper.invokeHRMPService("hbpm", "IStandardPositionQueryService",
                    "queryStandardPosition", new Object[]{stdPositionIds, date});
            LOGGER.info("HbpmServiceImpl.getStdPos======stdPositionId|{}getStdPos|{}", stdPositionIds, personInfoMap);

            // The reply is a map whose data entry holds a list of row maps. Each row contributes
            // boid as the key and id as the value, both converted through HRJSONUtils.
            List<Map<String, Object>> dataMap = (List) personInfoMap.get("data");
            if (CollectionUtils.isEmpty(dataMap)) {
                return result;
            }
            dataMap.forEach(data -> {
                Long l = result.put(HRJSONUtils.getLongValOfCustomParam(data.get("boid")), HRJSONUtils.getLongValOfCustomParam(data.get("id")));
            });
            LOGGER.info("getHisStdPos result|{}", result);
            return result;
        } catch (Exception ex) {
            LOGGER.error("HbpmServiceImpl.getStdPos======stdPositionId|{}  error..", stdPositionIds, ex);
            throw new KDException(ex, BosErrorCode.systemError);
        }
    }

    @Override
    public Map<Long, Long> getPosHis(List<Long> positionIds, Date date) {
        filterEmpty(positionIds);
        Map<Long, Long> currIdHisIdMap = new LinkedHashMap<>(positionIds.size());
        if (positionIds.isEmpty()) {
            return currIdHisIdMap;
        }
        try {
            HrApiResponse<Map<String, Object>> apiResponse = (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbpm",
                    "IPositionService", "queryPositionHis", new Object[]{positionIds, date, null});
            LOGGER.info("IPositionService queryPositionHis param|{} response|{}", positionIds, apiResponse);
            // Unlike the admin org and standard position lookups, this reply is an HrApiResponse
            // whose success flag is checked first. A failed response or an empty data map gives an
            // empty map.
            if (!apiResponse.isSuccess() || CollectionUtils.isEmpty((apiResponse.getData()))) {
                return currIdHisIdMap;
            }
            // The rows sit under hisdata as DynamicObjects and are copied by setHisPosCurIdHisId.
            List<DynamicObject> hisData = (List) apiResponse.getData().get("hisdata");
            if(hisData == null){
                return currIdHisIdMap;
            }
            setHisPosCurIdHisId(currIdHisIdMap,hisData);
            LOGGER.info("getPosHis result|{}", apiResponse);
            return currIdHisIdMap;
        } catch (Exception ex) {
            LOGGER.error("HbpmServiceImpl.getHisPos======positionId|{}  error..", positionIds, ex);
            throw new KDException(ex, BosErrorCode.systemError);
        }
    }

    @Override
    public Map<Long, Long> getJobHis(List<Long> jobIds, Date date) {
        filterEmpty(jobIds);
        // This is a HashMap, so unlike the other batch methods the result has no defined order.
        Map<Long, Long> currIdHisIdMap = new HashMap<>(jobIds.size());
        if(jobIds.isEmpty()){
            return currIdHisIdMap;
        }
        try {
            HrApiResponse jobHisMap = (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm",
                    "IHBJMJobService", "queryJobHisInfoByBoIdToMap", new Object[]{jobIds, date});
            LOGGER.info("IHBJMJobService queryJobHisInfoByBoIdToMap param|{} response|{}", jobIds, jobHisMap);
            // HRObjectUtils.isEmpty guards against a missing response before getData is read.
            if (HRObjectUtils.isEmpty(jobHisMap)) {
                return currIdHisIdMap;
            }
            List<Map<String, Object>> dataMap = (List) jobHisMap.getData();
            if (CollectionUtils.isEmpty(dataMap)) {
                return currIdHisIdMap;
            }
            for (Map<String, Object> map : dataMap) {
                Object vid = map.get("id");
                Object id = map.get("boid");
                if (vid != null && id != null) {
                    // Only boid is cast; id goes through toString, so an id held as the String
                    // "123" or as the number 123 both give 123L.
                    currIdHisIdMap.put((Long) id, Long.valueOf(vid.toString()));
                }
            }
            LOGGER.info("getJobHis result|{}", currIdHisIdMap);
            return currIdHisIdMap;
        } catch (Exception ex) {
            LOGGER.error("HbpmServiceImpl.getJobHis======jobBoid error..", ex);
            throw new KDException(ex, BosErrorCode.systemError);
        }
    }

}
