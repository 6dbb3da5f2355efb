// Stand-in for the host platform's history-model service: revises stored versions in place (one in effect today is
// written onto its business object's current row) and deletes whole business objects (every version sharing a boid).
package kd.sdk.hr.hbp.business.helper.history;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisDeleteParam;
import kd.hr.hbp.common.model.history.param.HisDeleteReturnData;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Recorder;
import standin.Store;

public class HisModelServiceHelper {
    /** Writes the changed fields of each handed version onto the stored one; all or none, every version must exist. */
    public static HrApiResponse<HisReviseReturnData> reviseVersions(HisReviseParam param) {
        List<DynamicObject> stored = new ArrayList<>();
        for (DynamicObject version : param.getDataList()) {
            String entity = param.getEntityNumber() != null ? param.getEntityNumber() : version.getDataEntityType().getName();
            DynamicObject row = Store.load(entity, version.getPkValue());
            if (row == null) {
                return HrApiResponse.fail("no version " + version.getPkValue() + " of " + entity + " to revise");
            }
            stored.add(row);
        }
        Date today = HRDateTimeUtils.truncateDate(new Date());
        for (int i = 0; i < stored.size(); i++) {
            DynamicObject row = stored.get(i);
            param.getDataList().get(i).values().forEach(row::set);
            Store.save(row);
            // as for a new version: one in effect today (datastatus 1, bsed <= today <= bsled) is written onto the current row
            Date bsed = row.getDate("bsed");
            Date bsled = row.getDate("bsled");
            if (row.getLong("boid") != row.getLong("id") && "1".equals(row.getString("datastatus"))
                && bsed != null && !bsed.after(today) && bsled != null && !bsled.before(today)) {
                DynamicObject current = Store.load(row.getDataEntityType().getName(), row.getLong("boid"));
                if (current != null) {
                    OperationServiceImpl.toCurrent(row, current);
                }
            }
        }
        Recorder.record("hismodel", "reviseVersions " + stored.size() + " version(s)");
        return HrApiResponse.success(new HisReviseReturnData(stored));
    }

    /** Deletes the business objects of the handed rows: their boid, or their id when they have none. */
    public static HrApiResponse<HisDeleteReturnData> deleteBo(HisDeleteParam param) {
        List<Long> boIds = new ArrayList<>();
        for (DynamicObject row : param.getDataList()) {
            long boId = row.getLong("boid");
            boIds.add(boId != 0L ? boId : row.getLong("id"));
        }
        int count = Store.delete(param.getEntityNumber(), new QFilter("boid", "in", boIds).or(new QFilter("id", "in", boIds)));
        Recorder.record("hismodel", "deleteBo " + param.getEntityNumber() + " " + boIds + ": " + count + " row(s)");
        return HrApiResponse.success(new HisDeleteReturnData());
    }
}
