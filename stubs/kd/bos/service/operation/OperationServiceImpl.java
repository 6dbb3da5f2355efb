// Stand-in for the host platform's local operation service: save-like operations (save, confirmchange) save the
// rows to the store, delete deletes them by id; any other operation succeeds on rows that are stored. Each call is recorded.
package kd.bos.service.operation;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import standin.Recorder;
import standin.Store;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] rows, OperateOption option) {
        String entity = rows.length == 0 ? "" : rows[0].getDataEntityType().getName();
        boolean success;
        if ("save".equals(operationKey) || "confirmchange".equals(operationKey)) {
            Store.save(rows);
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

    private static OperationResult result(boolean success) {
        OperationResult result = new OperationResult();
        result.setSuccess(success);
        return result;
    }
}
