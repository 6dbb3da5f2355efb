// Stand-in for the host platform's ORM: id generation from the in-memory store.
package kd.bos.orm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityNumber) {
        return Store.newId();
    }

    public long genLongId(DynamicObjectType type) {
        return Store.newId();
    }
}
