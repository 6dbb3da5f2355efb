// Stand-in for the HR file SDK's change utilities: runs an operation on bills through the operation
// service stand-in; a "save" first stores the given bills, which a save by ids cannot carry.
package kd.sdk.hr.hpfs.utils;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import standin.Store;

public class ChgUtils {

    public static OperationResult executeOperate(DynamicObject[] bills, String operateKey) {
        if ("save".equals(operateKey)) {
            Store.save(bills);
        }
        String entity = bills.length == 0 ? "" : bills[0].getDataEntityType().getName();
        Object[] pks = Arrays.stream(bills).map(DynamicObject::getPkValue).toArray();
        return OperationServiceHelper.executeOperate(operateKey, entity, pks, OperateOption.create());
    }
}
