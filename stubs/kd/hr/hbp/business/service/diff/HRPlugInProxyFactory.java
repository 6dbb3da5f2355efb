// Stand-in for the host platform's extension-point proxy factory: the plugins enabled for an extension point are
// those the store's bos_bizextplugin rows register (bizextcase.interface, enable "1", classname); with none, the
// default plugin runs.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRPlugInProxyFactory {
    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extPoint, Object pluginFilter) {
        List<T> plugins = new ArrayList<>();
        for (DynamicObject row : Store.query("bos_bizextplugin",
                new QFilter("bizextcase.interface", "=", extPoint), new QFilter("enable", "=", "1"))) {
            String className = row.getString("classname");
            try {
                plugins.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plugin " + className + " for " + extPoint, e);
            }
        }
        if (plugins.isEmpty() && defaultPlugin != null) {
            plugins.add(defaultPlugin);
        }
        return new HRPluginProxy<>(plugins);
    }
}
