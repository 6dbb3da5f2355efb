// Stand-in for the host platform's data entity copier: copies every field but the primary key, entry rows as new rows.
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {
    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.<String>emptySet());
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProps) {
        for (Map.Entry<String, Object> field : source.values().entrySet()) {
            String name = field.getKey();
            if ("id".equals(name) || ignoreProps.contains(name)) {
                continue;
            }
            if (field.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) field.getValue()) {
                    copy(row, rows.addNew());
                }
            } else {
                target.set(name, field.getValue());
            }
        }
    }
}
