// Stand-in for the host platform's operation service: the app's operation plugins do not run here, so the
// operation is recorded and succeeds when it was given rows to work on; the store is not changed.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import standin.Recorder;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkValues, OperateOption option) {
        boolean success = pkValues != null && pkValues.length > 0;
        Recorder.record("Operation", operationKey + " " + entityNumber + " " + Arrays.toString(pkValues) + ": " + (success ? "done" : "no rows"));
        OperationResult result = new OperationResult();
        result.setSuccess(success);
        return result;
    }
}
