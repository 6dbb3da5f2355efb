/*
 * Reacts to a business event by finding the employees behind its change records and handing them
 * to SyncStartStatusService to save as hire persons. handleEvent validates the event, and
 * parseJsonArrayNeedSync turns the event source into record ids, narrowing them to records that
 * pass the status and change-event filters. The resulting unique employee ids go to saveHirePerson
 * in a single call. Any failure is logged and rethrown, so the caller sees it.
 */
package kd.hr.hlcm.business.application.event;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.prewarn.SyncStartStatusService;

/**
 * 合同起始同步录用人员
 */
public class SyncHirePersonEvent implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(SyncHirePersonEvent.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;
            // Only the size of getBusinesskeys is checked here; the record ids actually used come
            // from the businesskey fields in the JSON source, not from this list.
            if (entityEvent.getBusinesskeys().size() == 0) {
                LOG.warn("SyncHirePersonEvent.handleEvent businesskeys is Empty");
                throw new KDBizException("SyncHirePersonEvent.handleEvent businesskeys is Empty");
            }
            String source = kdBizEvent.getSource();
            JSONArray jsonArray = JSON.parseArray(source);
            Set<Long> employeeIds = parseJsonArrayNeedSync(jsonArray);
            // Reached when none of the source ids match a record that passes the filters, so an
            // event made only of unrelated changes ends in an exception rather than a silent
            // no-op.
            if (CollectionUtils.isEmpty(employeeIds)) {
                LOG.warn("SyncHirePersonEvent.handleEvent employeeIds is Empty");
                throw new KDBizException("SyncHirePersonEvent.handleEvent employeeIds is Empty");
            }
            SyncStartStatusService.getInstance().saveHirePerson(new ArrayList<>(employeeIds));
            return null;
        } catch (Exception e) {
            LOG.error("Error processing KDBizEvent: {}", e.getMessage(), e);
            throw e;
        }
    }

    private Set<Long> parseJsonArrayNeedSync(JSONArray jsonArray) {
        int size = jsonArray.size();
        // A set, so several matching records for one employee yield one id: records 11 and 12 both
        // belonging to employee 5 give {5}.
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(size);
        List<Long> businessKeyList = Lists.newArrayListWithCapacity(size);
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Long businessKey = jsonObject.getLong("businesskey");
            businessKeyList.add(businessKey);
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hpfs_chgrecord");

        QFilter datastatusQFilter = new QFilter("datastatus", "=", "1");
        QFilter chgeventFilter = new QFilter("chgcategory.chgevent", "=", 1010L);
        DynamicObject[] chgRecordDys = serviceHelper
            .load("id,entryentity.chgentity,recordrevoked,employee", new QFilter[]{
                new QFilter("id", "in", businessKeyList), datastatusQFilter, chgeventFilter
        });
        for (DynamicObject chgRecordDy : chgRecordDys) {
            employeeIds.add(chgRecordDy.getLong("employee_id"));
        }
        LOG.info("parseJsonArrayNeedSync result|{}", employeeIds);
        return  employeeIds;
    }

}
