// Stand-in for the host platform's plain field property (no default value configured).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty implements IFieldHandle {
    public Object getDefValue() {
        return null;
    }

    public FieldDefValue getDefValue2() {
        return null;
    }
}
