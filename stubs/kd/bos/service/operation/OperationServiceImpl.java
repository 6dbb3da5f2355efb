// Stand-in for the host platform's local operation service: save-like operations (save, confirmchange) save the
// rows to the store, delete deletes them by id; any other operation succeeds on rows that are stored. Each call is recorded.
// Rows of history-model entities (with iscurrentversion) are kept as the history model keeps them: a new business
// object's row is its current version (boid its id); a version of a stored one ends the versions it follows and,
// once in effect, is written onto the current version.
package kd.bos.service.operation;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Recorder;
import standin.Store;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] rows, OperateOption option) {
        String entity = rows.length == 0 ? "" : rows[0].getDataEntityType().getName();
        boolean success;
        if ("save".equals(operationKey) || "confirmchange".equals(operationKey)) {
            for (DynamicObject row : rows) {
                if (row.containsProperty("iscurrentversion")) {
                    version(entity, row);
                } else {
                    Store.save(row);
                }
            }
            success = true;
        } else {
            success = Arrays.stream(rows).allMatch(row -> Store.load(entity, row.getPkValue()) != null);
        }
        Recorder.record("Operation", operationKey + " " + entity + " "
            + Arrays.stream(rows).map(row -> String.valueOf(row.getPkValue())).collect(Collectors.toList()) + ": " + success);
        return result(success);
    }

    public OperationResult localInvokeOperation(String operationKey, String entity, Object[] pkValues, OperateOption option) {
        long done = "delete".equals(operationKey) ? Store.delete(entity, new QFilter("id", "in", Arrays.asList(pkValues)))
            : Arrays.stream(pkValues).filter(pk -> Store.load(entity, pk) != null).count();
        Recorder.record("Operation", operationKey + " " + entity + " " + Arrays.toString(pkValues) + ": " + done + " rows");
        return result(done == pkValues.length);
    }

    private static void version(String entity, DynamicObject row) {
        Date bsed = HRDateTimeUtils.truncateDate(row.getDate("bsed"));
        boolean effective = bsed == null || !bsed.after(HRDateTimeUtils.truncateDate(new Date()));
        row.set("datastatus", effective ? "1" : "0");
        if (row.getDate("bsled") == null) {
            row.set("bsled", HRDateTimeUtils.getSysMaxDate());
        }
        long boid = row.getLong("boid");
        DynamicObject current = boid == 0L ? null : Store.load(entity, boid);
        if (current == null || boid == row.getLong("id")) {
            Store.save(row);
            if (boid == 0L) {
                row.set("boid", row.getPkValue());
                row.set("iscurrentversion", "1");
                Store.save(row);
            }
            return;
        }
        for (DynamicObject before : Store.query(entity, new QFilter("boid", "=", boid),
            new QFilter("iscurrentversion", "!=", "1"))) {
            Date start = before.getDate("bsed");
            Date end = before.getDate("bsled");
            if (bsed != null && start != null && start.before(bsed) && (end == null || !end.before(bsed))) {
                before.set("bsled", HRDateTimeUtils.getBeforeDay(bsed));
                Store.save(before);
            }
        }
        row.set("iscurrentversion", "0");
        Store.save(row);
        if (effective) {
            toCurrent(row, current);
        }
    }

    /** Writes a version in effect onto its business object's current row (the row whose id is its boid); fields it lacks are cleared. */
    public static void toCurrent(DynamicObject version, DynamicObject current) {
        Set<String> fields = new LinkedHashSet<>(current.values().keySet());
        fields.addAll(version.values().keySet());
        fields.removeAll(Arrays.asList("id", "boid", "iscurrentversion"));
        fields.forEach(field -> current.set(field, version.values().get(field)));
        Store.save(current);
    }

    private static OperationResult result(boolean success) {
        OperationResult result = new OperationResult();
        result.setSuccess(success);
        return result;
    }
}
