// Stand-in for the HR file SDK's personnel-change sync handler: runs the subclass's sync, sets the
// success status when the subclass leaves that to it, then saves the bills to the store.
package kd.sdk.hr.hpfs.business.internal;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.PerChgStatusUtils;
import standin.Store;

public abstract class AbstractSyncPerChgHandler {

    public abstract PerChgStatusEnum getPerChgStatusEnum();

    public boolean isSetSuccessStatus() {
        return true;
    }

    public abstract void customBizSync(List<DynamicObject> dataEntities, Object... objects);

    public void sync(List<DynamicObject> dataEntities, Object... objects) {
        customBizSync(dataEntities, objects);
        if (isSetSuccessStatus()) {
            dataEntities.forEach(bill -> PerChgStatusUtils.setStatusAndMsgByEnum(bill, getPerChgStatusEnum(), true));
        }
        Store.save(dataEntities.toArray(new DynamicObject[0]));
    }
}
