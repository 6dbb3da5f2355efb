// Stand-in for the host platform's operation service: the app's operation plugins do not run here, so the
// operation is recorded and succeeds when every row it was given is stored (else fails saying so); the store is not changed.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import standin.Recorder;
import standin.Store;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkValues, OperateOption option) {
        boolean success = pkValues != null && pkValues.length > 0
                && Arrays.stream(pkValues).allMatch(pk -> Store.load(entityNumber, pk) != null);
        Recorder.record("Operation", operationKey + " " + entityNumber + " " + Arrays.toString(pkValues) + ": " + (success ? "done" : "not all rows stored"));
        OperationResult result = new OperationResult();
        result.setSuccess(success);
        if (success) {
            result.setSuccessPkIds(Arrays.asList(pkValues));
        } else {
            result.setMessage("not all rows stored");
        }
        return result;
    }
}
