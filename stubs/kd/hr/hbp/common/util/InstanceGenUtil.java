// Stand-in for the host platform's singleton factory: one instance per class, made by its no-argument constructor.
package kd.hr.hbp.common.util;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class InstanceGenUtil {
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

    public static synchronized <T> T getSingletonInstance(Class<T> type) {
        Object instance = INSTANCES.get(type);
        if (instance == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + type.getName(), e);
            }
            INSTANCES.put(type, instance);
        }
        return type.cast(instance);
    }
}
