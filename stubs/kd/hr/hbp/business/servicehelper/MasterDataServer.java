// Stand-in for the HR master-data servers (haos admin orgs, hbpm positions, hbjm jobs, hrpi employees, hpfs
// person changes): answers read from the store. A version is the row with that boid whose bsed..bsled covers the
// date; a row without versions is its own version.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Store;

class MasterDataServer {
    static Object call(String call, Object[] args) {
        switch (call) {
            case "haos.IHAOSBatchAdminOrgInfoQueryService.queryAdminOrgDetailInfoByBoidToMap": {
                Map<Long, DynamicObject> result = new LinkedHashMap<>();
                versions("haos_adminorghr", args).forEach(version -> result.put(version.getLong("boid"), version));
                return result;
            }
            case "hbpm.IStandardPositionQueryService.queryStandardPosition": {
                Map<String, Object> result = new HashMap<>();
                result.put("data", idMaps(versions("hbpm_stposition", args)));
                return result;
            }
            case "hbpm.IPositionService.queryPositionHis": {
                Map<String, Object> data = new HashMap<>();
                data.put("hisdata", versions("hbpm_positionhr", args));
                return HrApiResponse.success(data);
            }
            case "hbjm.IHBJMJobService.queryJobHisInfoByBoIdToMap":
                return HrApiResponse.success(idMaps(versions("hbjm_jobhr", args)));
            case "hrpi.IHRPIEmployeeService.queryEmployeeByUserIds": {
                List<DynamicObject> employees = Store.query("hrpi_employee", new QFilter("user.id", "in", args[0]));
                Map<String, Object> data = new HashMap<>();
                data.put("employee", employees.isEmpty() ? null : employees.get(0).getLong("id"));
                return HrApiResponse.success(employees.isEmpty() ? null : data);
            }
            case "hpfs.IHPFSPersonChgService.getCrossValidateBills": {
                // The employee's person-change bills in progress.
                Object employeeId = ((Map<?, ?>) args[0]).get("employeeId");
                List<Map<String, Object>> data = new ArrayList<>();
                for (DynamicObject bill : Store.query("hpfs_chgbill", new QFilter("employee.id", "=", Long.valueOf(employeeId.toString())))) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("chgCategoryId", bill.getLong("chgcategory.id"));
                    row.put("billNo", bill.getString("billno"));
                    data.add(row);
                }
                Map<String, Object> result = new HashMap<>();
                result.put("success", Boolean.TRUE);
                result.put("data", data);
                return result;
            }
            default:
                throw HRMServiceHelper.unsupported(call);
        }
    }

    /** The version valid at the date (args[1], else now) of each business object id in args[0], with Long id and boid. */
    private static List<DynamicObject> versions(String entity, Object[] args) {
        Date date = HRDateTimeUtils.truncateDate(args.length > 1 && args[1] != null ? (Date) args[1] : new Date());
        List<DynamicObject> result = new ArrayList<>();
        for (Object boId : (Collection<?>) args[0]) {
            DynamicObject found = null;
            for (DynamicObject row : Store.query(entity, new QFilter("boid", "=", boId))) {
                Date end = row.getDate("bsled");
                if (row.getDate("bsed") != null && !row.getDate("bsed").after(date) && (end == null || !end.before(date))) {
                    found = row;
                }
            }
            found = found != null ? found : Store.load(entity, boId);
            if (found != null) {
                found.set("id", found.getLong("id"));
                found.set("boid", ((Number) boId).longValue());
                result.add(found);
            }
        }
        return result;
    }

    private static List<Map<String, Object>> idMaps(List<DynamicObject> versions) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject version : versions) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", version.getLong("id"));
            map.put("boid", version.getLong("boid"));
            result.add(map);
        }
        return result;
    }
}
