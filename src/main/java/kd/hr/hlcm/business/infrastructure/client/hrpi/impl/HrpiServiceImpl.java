/*
 * Fetches person card fields for assignment ids from IAssignmentApplicationService, splitting
 * large requests into batches and caching results in a small LRU cache keyed per request trace.
 * The single-id method reuses the bulk method, so it shares the same cache and batching path.
 */
package kd.hr.hlcm.business.infrastructure.client.hrpi.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.cache.LRUCache;
import kd.bos.context.RequestContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hlcm.business.infrastructure.client.hrpi.IHrpiService;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;

public class HrpiServiceImpl implements IHrpiService{

    private static final Log LOGGER = LogFactory.getLog(HrpiServiceImpl.class);
    /**
     * Holds at most 20 entries; keys combine the JSON id list with the current trace id, so a hit
     * only happens within the same traced request and for the same id order, e.g. [1,2] and [2,1]
     * are separate entries.
     */
    private static final LRUCache<String, Map<Long, Map<String, Object>>> CACHE = new LRUCache<>(20);
    /**
     * 每次查询的人员数量
     */
    private static final int MAX_PERSON_SIZE = 500;

    @Override
    public Map<Long, Map<String, Object>> getCardFieldsByAssignmentIds(Collection<Long> assignmentIds) {
        String erManFileJSON = JSON.toJSONString(assignmentIds);
        String key = erManFileJSON + RequestContext.get().getTraceId();
        Map<Long, Map<String, Object>> cacheResult = CACHE.get(key);
        if (Objects.nonNull(cacheResult)) {
            return cacheResult;
        }
        try {
            Map<Long, Map<String, Object>> result = new HashMap<>(16);
            IAssignmentApplicationService assignmentApplicationService = IAssignmentApplicationService.getInstance();
            if (assignmentIds.size() > MAX_PERSON_SIZE) {
                // For example, 1,200 ids become batches of 500, 500 and 200, whose maps are merged
                // into one result.
                List<List<Long>> partition = Lists.partition(new ArrayList<>(assignmentIds), MAX_PERSON_SIZE);
                for (List<Long> assignmentIdList : partition) {
                    result.putAll(assignmentApplicationService.queryCardFields(assignmentIdList));
                }
            } else {
                result.putAll(assignmentApplicationService.queryCardFields(assignmentIds));
            }
            // Empty results are cached too, so a repeat call in the same trace does not query
            // again.
            CACHE.put(key, result);
            if (CollectionUtils.isEmpty(result)) {
                LOGGER.info("call getCardFields is empty");
            }
            return result;
        } catch (Exception exp) {
            LOGGER.error("==getCardFields error.", exp);
            // Any failure, including one from a single batch, is logged and rethrown as a
            // system-error KDException; partial batch results are neither cached nor returned.
            throw new KDException(exp, BosErrorCode.systemError);
        }
    }

    @Override
    public Map<String, Object> getCardFieldsByAssignmentId(Long assignmentId) {
        Map<Long, Map<String, Object>> response = getCardFieldsByAssignmentIds(Lists.newArrayList(assignmentId));
        if (CollectionUtils.isEmpty(response)) {
            return new HashMap<>();
        }
        // Returns null, not an empty map, when the response has entries but none for this id.
        Map<String, Object> result = response.get(assignmentId);
        return result;
    }
}
